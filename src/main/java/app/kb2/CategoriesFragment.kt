/*
 * Shows a knowledge-base screen that lists categories and, while the user types in the search
 * field, article search results in the same RecyclerView. The view model's categories and
 * searchResults streams fill the two adapters. A lazily built CategoryListController then switches
 * the list between category mode and search mode. Clicks are passed to a Listener taken from the
 * host activity or the parent fragment. The binding and the controller belong to the view
 * lifecycle and are dropped in onDestroyView, so helpers that use requireBinding or decorator must
 * run only while the view exists.
 */
package app.kb2

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.recyclerview.widget.LinearLayoutManager
import app.databinding.HckbCategoriesBinding
import app.extensions.getColorCompat
import app.extensions.getContrastingTextColor
import app.extensions.getTextColorForBackground
import app.extensions.hideKeyboard
import app.extensions.setOnProgressChangeListener
import app.extensions.withAlpha
import app.kb.base.ToolbarListener
import app.kb.models.Category
import app.kb.models.ContentItem
import app.kb.models.KbSection
import app.screen.BaseFragment
import adapter.CategoryAdapter
import adapter.SearchAdapter
import ui.categories.CategoryListController
import com.synevik.library.R
import org.koin.androidx.viewmodel.ext.android.viewModel

internal class CategoriesFragment : BaseFragment() {

    interface Listener : ToolbarListener {

        fun onCategoryClick(category: Category)

        fun onArticleClick(article: KbSection)
    }

    companion object Factory {

        fun create(): CategoriesFragment {
            return CategoriesFragment()
        }
    }

    private val viewModel: KbViewModel by viewModel()

    private var binding: HckbCategoriesBinding? = null
    /**
     * Throws a NullPointerException if read before onCreateView or after onDestroyView.
     */
    private val requireBinding: HckbCategoriesBinding get() = binding!!

    private var listener: Listener? = null

    /**
     * The adapters outlive the view and are built once per fragment instance; their first access
     * calls requireContext, so it must happen while the fragment is attached.
     */
    private val categoriesAdapter: CategoryAdapter by lazy { createCategoriesAdapter() }
    private val articlesAdapter: SearchAdapter by lazy { createArticlesAdapter() }
    private var decoratorInstance: CategoryListController? = null
    /**
     * Built on first access after each view creation, because onDestroyView clears
     * decoratorInstance. It holds the current recyclerView and both adapters, so a stale list is
     * never reused.
     */
    private val decorator: CategoryListController
        get() = decoratorInstance ?: CategoryListController(
            requireBinding.recyclerView,
            viewModel.options.theme.createCardTitleDescriptionTheme(requireContext()),
            categoriesAdapter,
            articlesAdapter
        ).also { decoratorInstance = it }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = HckbCategoriesBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun setupViews() {
        // Scoped to viewLifecycleOwner, so these updates stop once the view is destroyed and never
        // reach a null binding.
        viewModel.categories.observe(viewLifecycleOwner) { showCategories(it) }
        viewModel.searchResults.observe(viewLifecycleOwner) { showArticles(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs each time the view is created; the loaded list comes back through the categories
        // observer, which ends the loading state.
        viewModel.loadCategories()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is Listener) {
            listener = context
        }
        // Checked after the context, so when both the activity and the parent fragment implement
        // Listener, the parent fragment is kept.
        if (parentFragment is Listener) {
            listener = parentFragment as Listener
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The controller holds the binding's recycler view, so both are cleared together to avoid
        // keeping the old view hierarchy alive.
        decoratorInstance = null
        binding = null
    }

    override fun setupListeners() {
        val context = requireContext()

        with(requireBinding) {
            with(recyclerView) {
                layoutManager = LinearLayoutManager(context)
                setHasFixedSize(true)
                // Touching the list hides the keyboard; onTouchHideKeyboard returns false, so
                // scrolling and item clicks still work.
                setOnTouchListener { v, event -> onTouchHideKeyboard(v, event) }
                setOnProgressChangeListener { visible ->
                    listener?.updateBrandingVisibility(visible)
                }
            }

            // Stays in the loading state until showCategories receives the first list.
            placeholder.setLoading(true)

            with(searchView) {
                setIconLeft(R.drawable.ic_hc_search)
                afterTextChangedListener = { query ->
                    if (!query.isBlank()) {
                        viewModel.search(query)

                        // Loading stays on until showArticles either hides the placeholder or
                        // shows the empty-results message.
                        placeholder.setLoading(true)
                    } else {
                        resetSearch()
                    }
                }
                editorActionListener = TextView.OnEditorActionListener { v, actionId, event ->
                    onEditorAction(context, v, actionId, event)
                }
                onInputClickListener = { }
                onFocusChangedListener = { }
                onClearIconClick = { resetSearch() }
                attachToRecyclerView(recyclerView)
            }

            listener?.setArticleTitle(getString(R.string.hckb_categories_title))
        }
    }

    override fun observeData() {
        val context = requireContext()

        // A contrasting color taken from the message area background. It is used for the search
        // text, for the hint at 0.6 alpha, and for the placeholder.
        val isSecondaryTextColorOngoing =
            context.getColorCompat(viewModel.options.theme.messageArea.backgroundColor).getContrastingTextColor()
        val currentTextColor =
            context.getColorCompat(viewModel.options.theme.messageArea.backgroundColor).getTextColorForBackground()
        val currentBackgroundColor = context.getColorCompat(viewModel.options.theme.chatArea.backgroundColor)
        // White when the theme uses a custom main color or has no toolbar color. Otherwise the
        // toolbar color is used, so the !! below only runs after a non-null check.
        val headerColor: Int =
            if (viewModel.options.theme.usesCustomMainColor() || viewModel.options.theme.toolbarArea.backgroundColor == null) {
                Color.WHITE
            } else {
                context.getColorCompat(viewModel.options.theme.toolbarArea.backgroundColor!!)
            }

        with(requireBinding) {
            // region Surface
            container.setBackgroundColor(currentBackgroundColor)
            // endregion

            // region Placeholder
            with(placeholder) {
                setProgressColor(context.getColorCompat(viewModel.options.theme.chatArea.progressViewsColor))
                setIconTint(context.getColorCompat(viewModel.options.theme.chatArea.progressViewsColor))
                setPlaceholderColor(isSecondaryTextColorOngoing)
            }
            // endregion

            // region SearchView
            searchView.setIconTint(currentTextColor)
            searchView.setIconClearTint(currentTextColor)
            searchView.setTextColor(isSecondaryTextColorOngoing)
            searchView.setHintColor(isSecondaryTextColorOngoing.withAlpha(0.6f))
            searchView.setInputBackgroundColor(headerColor)
            // endregion
        }
    }

    // region Helper methods
    private fun resetSearch() {
        // Also clears any loading or empty message left by an earlier search, so the category list
        // is not hidden behind it.
        decorator.showCategories()
        requireBinding.placeholder.hidePlaceholder()

        context?.hideKeyboard()
    }

    private fun showCategories(categories: List<Category>) {
        requireBinding.placeholder.setLoading(false)

        categoriesAdapter.setItems(categories)

        decorator.showCategories()
    }

    private fun showArticles(items: List<ContentItem>) {
        with(requireBinding.placeholder) {
            // An empty result shows a titled message with an icon instead of a blank list.
            if (items.isEmpty()) {
                showTitledMessageRes(
                    R.string.hckb_no_articles_title,
                    R.string.hckb_no_articles_subtitle,
                    R.drawable.ic_drive_file
                )
            } else {
                hidePlaceholder()
            }
        }

        articlesAdapter.setItems(items)

        // Switches to search mode even when the result is empty, so the empty message replaces the
        // categories.
        decorator.showSearch()
    }

    private fun onItemSelected(item: ContentItem) {
        context?.hideKeyboard()

        requireBinding.searchView.clearFocus()

        // Only three item kinds are forwarded; any other ContentItem is ignored. An ArticleItem is
        // passed on as its article's section.
        when (item) {
            is ContentItem.ArticleItem -> listener?.onArticleClick(item.article.section)
            is ContentItem.CategoryItem -> listener?.onCategoryClick(item.category)
            is ContentItem.SectionItem -> listener?.onArticleClick(item.section)
            else -> Unit
        }
    }
    // endregion

    // region Creators
    private fun createCategoriesAdapter(): CategoryAdapter {
        return CategoryAdapter(
            requireContext(),
            viewModel.isBrandingOn,
            viewModel.options.theme.createCardTitleDescriptionTheme(requireContext()),
            object : CategoryAdapter.CategoryListener {
                // Category clicks go straight to the listener, without the keyboard hiding and
                // focus clearing that onItemSelected does for search results.
                override fun onCategoryClick(category: Category) {
                    listener?.onCategoryClick(category)
                }
            }
        )
    }

    private fun createArticlesAdapter(): SearchAdapter {
        return SearchAdapter(
            requireContext(),
            viewModel.isBrandingOn,
            viewModel.options.theme.createCardTitleDescriptionTheme(requireContext()),
            object : SearchAdapter.SearchListener {
                override fun onSearchItemClick(item: ContentItem) {
                    onItemSelected(item)
                }
            }
        )
    }
    // endregion

    // region Listeners
    private fun onTouchHideKeyboard(v: View, event: MotionEvent): Boolean {
        requireContext().hideKeyboard()

        // The event is not consumed, so the RecyclerView still gets it.
        return false
    }

    private fun onEditorAction(context: Context, v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Only the Done action is consumed; any other IME action returns false and is left to the
        // default handling.
        return if (actionId == EditorInfo.IME_ACTION_DONE) {
            context.hideKeyboard()

            true
        } else {
            false
        }
    }
    // endregion
}
