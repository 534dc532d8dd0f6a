/*
 * Lets a host set the article title and, optionally, react to branding alpha.
 */
package app.kb.base

internal interface ToolbarListener {

    fun setArticleTitle(title: String)

    fun updateBrandingVisibility(alpha: Float) {}

}
