/*
 * Hosts a knowledge-base flow inside a child fragment container. On first setup it pushes a
 * categories list, or an article preview when the arguments ask for one. Category, section and
 * article clicks from the child screens then push detail and article fragments on top. The toolbar
 * and branding view take their theme from the view model's options. The toolbar title is kept per
 * child fragment tag so a back step can restore it, and the More button appears once an article
 * URL loads. The binding is valid only between onCreateView and onDestroyView, and the listener
 * only between onAttach and onDetach.
 */
package app.kb.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import app.article.ArticleFragment
import app.category.CategoryDetailsFragment
import app.databinding.BaseArticleDataBinding
import app.extensions.FragmentNavigator
import app.extensions.getColorCompat
import app.extensions.openPoweredByLink
import app.kb.models.Category
import app.kb.models.KbSection
import app.kb2.CategoriesFragment
import app.screen.BaseFragment
import com.synevik.library.R
import org.koin.androidx.viewmodel.ext.android.viewModel

internal class KbBaseArticleFragment : BaseFragment(), ArticleFragment.ArticleUrlListener,
    CategoriesFragment.Listener, CategoryDetailsFragment.Listener {

    companion object {

        /**
         * Always requests the categories list and puts no article name or id in the arguments, so
         * the toolbar title starts empty and the preview branch of showContentByType is not taken.
         */
        internal fun newInstance(): KbBaseArticleFragment {
            return KbBaseArticleFragment().apply {
                arguments = bundleOf(
                    "type" to "TYPE_CATEGORIES"
                )
            }
        }
    }

    private val viewModel: ChatListViewModel by viewModel()

    /**
     * Toolbar titles keyed by child fragment tag; setArticleTitle fills it, updateTitle reads it
     * after a back step, and onLastScreenClosed empties it.
     */
    private val titles = mutableMapOf<String, String>()

    private var binding: BaseArticleDataBinding? = null
    /**
     * Throws if used before onCreateView or after onDestroyView, when binding is null.
     */
    private val bd get() = binding!!

    private var listener: Listener? = null

    /**
     * Reached only from the More button; it returns quietly when no article fragment is found
     * under its tag.
     */
    private fun syncArticle() {
        val articleFragment = FragmentNavigator.findByTag(
            childFragmentManager, "HcKbArticleFragment"
        ) as ArticleFragment? ?: return
        articleFragment.showPicker()
    }

    interface Listener : ScreenCallback

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = BaseArticleDataBinding.inflate(inflater, container, false)
        return bd.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        attachBackCallback(enabled = true)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Listener) {
            listener = context
        }
        (parentFragment as? Listener)?.let {
            listener = it
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment keeps no reference to the view hierarchy once that view is
        // destroyed.
        binding = null
    }

    override fun observeData() {
        val context = requireContext()

        val theme = viewModel.options.theme

        val backgroundColor = context.getColorCompat(theme.chatArea.backgroundColor)

        bd.fragmentContainer.setBackgroundColor(backgroundColor)

        val toolbarView = bd.toolbarView
        toolbarView.applyTheme(viewModel.options.theme)
        toolbarView.setCloseButtonListener {
            listener?.onAction()
        }
        toolbarView.setHomeButtonListener {
            activity?.onBackPressed()
        }
        // Falls back to an empty title when the argument is missing or is not a String.
        val articleName = arguments?.get("article_name") as? String ?: ""
        toolbarView.setTitle(articleName)
        // Home starts hidden; setArticleTitle and navigateBack show it again whenever
        // hasNestedScreens() returns true.
        toolbarView.setHomeButtonVisible(false)

        bd.hcBrandingView.setTheme(theme)
    }

    override fun updateBrandingVisibility(alpha: Float) {
        // Does nothing while branding is off, so the view stays GONE as set in setupListeners; an
        // alpha of 0.96 shows it, while an alpha of exactly 0.95 hides it.
        if (viewModel.isBrandingOn) {
            bd.hcBrandingView.visibility = if (alpha > 0.95f) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    override fun setupListeners() {
        // Content is added only when the container is empty, so fragments already restored in the
        // child manager do not get a second root screen stacked on them.
        if (childFragmentManager.findFragmentById(R.id.fragment_container) == null) {
            showContentByType()
        }

        val brandingView = bd.hcBrandingView
        brandingView.visibility = if (viewModel.isBrandingOn) {
            View.VISIBLE
        } else {
            View.GONE
        }
        brandingView.setOnClickListener {
            // The link opens only when the view is fully opaque, so taps made while it is partly
            // faded do nothing.
            if (it.alpha == 1f) {
                brandingView.context.openPoweredByLink()
            }
        }
    }

    private fun updateTitle() {
        val tag = FragmentNavigator.currentTag(childFragmentManager)
        // An unknown tag gives an empty title rather than null.
        val title = titles[tag].orEmpty()
        bd.toolbarView.setTitle(title)
    }

    override fun setArticleTitle(title: String) {
        bd.toolbarView.apply {
            setTitle(title)
            setHomeButtonVisible(hasNestedScreens())
        }
        val tag = FragmentNavigator.currentTag(childFragmentManager)
        // Stored under the tag that is current now, so a later back step to this screen shows the
        // same title; a repeated tag overwrites the earlier entry.
        titles[tag] = title
    }

    override fun onUrlLoaded(articleUrl: String) {
        bd.toolbarView.apply {
            // The button stays visible until navigateBack hides it, and tapping it calls
            // syncArticle.
            setMoreButtonVisible(true)
            setMoreButtonEnabled(true)
            setMoreButtonListener {
                syncArticle()
            }
        }
    }

    override fun openItem(articleId: Int) {
        showArticlePreview(articleId)
    }

    override fun navigateBack() {
        super.navigateBack()
        updateTitle()
        bd.apply {
            toolbarView.setHomeButtonVisible(hasNestedScreens())
            // Hidden on every back step and shown again only when onUrlLoaded runs.
            toolbarView.setMoreButtonVisible(false)
        }
    }

    override fun onLastScreenClosed() {
        titles.clear()
    }

    override fun onCategoryClick(category: Category) {
        showCategoryDetails(
            categoryId = category.categoryId,
            parentId = -1,
            name = category.title
        )
    }

    override fun onArticleClick(article: KbSection) {
        // Passes the section id as the parent id and a null name, whereas a category click passes
        // -1 and the category title.
        showCategoryDetails(
            categoryId = article.categoryId,
            parentId = article.sectionId,
            name = null
        )
    }


    private fun showArticlePreview(articleId: Int) {
        FragmentNavigator.addFragment(
            fragmentManager = childFragmentManager,
            containerId = R.id.fragment_container,
            fragment = ArticleFragment.newInstance(articleId),
            tag = "HcKbArticleFragment",
            anim = R.anim.anim_hc_enter_from_right,
            exitAnim = R.anim.anim_hc_exit_to_right
        )

        // Called right after every push, as in the other show methods.
        scheduleBackCallbackSync()
    }

    private fun showCategoryDetails(
        categoryId: Int, parentId: Int, name: String?
    ) {
        FragmentNavigator.addFragment(
            fragmentManager = childFragmentManager,
            containerId = R.id.fragment_container,
            fragment = CategoryDetailsFragment.newInstance(categoryId, parentId, name),
            tag = "HcKbCategoryDetailsFragment",
            anim = R.anim.anim_hc_enter_from_right,
            exitAnim = R.anim.anim_hc_exit_to_right
        )
        scheduleBackCallbackSync()
    }

    private fun showCategories() {
        // Unlike the other two pushes, this one gives no enter or exit animation.
        FragmentNavigator.addFragment(
            fragmentManager = childFragmentManager,
            containerId = R.id.fragment_container,
            fragment = CategoriesFragment.create(),
            tag = "HcKbCategoriesFragment"
        )
        scheduleBackCallbackSync()
    }

    private fun showContentByType() {
        // A missing or non-String type falls back to categories, while any string other than the
        // two checked here shows nothing.
        val type = arguments?.get("type") as? String ?: "TYPE_CATEGORIES"
        if (type == "TYPE_CATEGORIES") {
            showCategories()
        } else if (type == "TYPE_PREVIEW") {
            // A missing id becomes -1 and is still passed on to the article screen.
            val id = arguments?.get("article_id") as? Int ?: -1
            showArticlePreview(id)
        }
    }
}
