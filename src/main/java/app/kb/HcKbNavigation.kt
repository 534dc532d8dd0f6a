/*
 * Shows a knowledge-base article by replacing whatever occupies the given container in this
 * fragment's child fragment manager. The article fragment is created for the id and given a fixed
 * tag and the same animation resource for both transitions.
 */
package app.kb

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import app.article.ArticleFragment
import app.extensions.FragmentNavigator
import com.synevik.library.R

/**
 * Opens an article fragment inside the provided container id.
 */
fun Fragment.showKbArticle(@IdRes containerId: Int, articleId: Int) {
    val fragment = ArticleFragment.newInstance(articleId)
    FragmentNavigator.replaceFragment(
        fragmentManager = childFragmentManager,
        idContainer = containerId,
        fragment = fragment,
        tag = "HcKbArticleFragment",
        anim1 = R.anim.anim_hc_none,
        anim2 = R.anim.anim_hc_none
    )
}
