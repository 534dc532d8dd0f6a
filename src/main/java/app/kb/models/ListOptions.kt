package app.kb.models

/**
 * One row of the category details list. kind: 0 category header, 1 section header, 2 article,
 * 3 "show all" footer. count (headers) and pageSize (hidden articles, footers) hold the section
 * id; offset holds the article id; page is the number of hidden articles. draft and pinned mark
 * the first and last article card of a run; hidden articles wait for their footer to expand.
 */
data class ListOptions(
    val kind: Int = 0,
    val title: String? = null,
    val slug: String? = null,
    val count: Int = 0,
    val offset: Int = 0,
    val page: Int = 0,
    val pageSize: Int = 0,
    val hidden: Boolean = false,
    val draft: Boolean = false,
    val pinned: Boolean = false
)
