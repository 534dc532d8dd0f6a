/*
 * Switches one RecyclerView between a category list and search results, pairing each adapter with
 * its own spacing decoration. Both decoration configurations are built once, when the controller
 * is created. Each show call first detaches the decorations the previous call attached and then
 * attaches its own, so switching back and forth never stacks them. Each adapter also serves as the
 * spacing provider for its own rows.
 */
package ui.categories

import adapter.CategoryAdapter
import adapter.SearchAdapter
import androidx.recyclerview.widget.RecyclerView
import app.decoration.SpacingItemDecoration
import app.extensions.getContrastingTextColor
import com.synevik.library.R
import com.synevik.library.core.options.design.HCTheme

internal class CategoryListController(
    private val recycler: RecyclerView,
    private val theme: HCTheme.CardTitleDescriptionTheme,
    private val categoriesAdapter: CategoryAdapter,
    private val searchAdapter: SearchAdapter
) {
    /**
     * Records the attached configuration so the next switch removes exactly those decorations. It
     * is null until the first show call, so the first switch removes nothing.
     */
    private var currentDecoration: DecorationConfig? = null

    private val categoriesDecoration = createCategoriesDecoration()
    private val searchDecoration = createSearchDecoration()

    fun showSearch() {
        applyDecoration(searchDecoration)
        recycler.adapter = searchAdapter
    }

    fun showCategories() {
        applyDecoration(categoriesDecoration)
        recycler.adapter = categoriesAdapter
    }

    /**
     * Passing the configuration that is already attached removes it and adds it again, leaving one
     * copy on the list.
     */
    private fun applyDecoration(config: DecorationConfig) {
        currentDecoration?.let {
            recycler.removeItemDecoration(it.itemDecoration)
            it.titleDecoration?.let { title -> recycler.removeItemDecoration(title) }
        }
        recycler.addItemDecoration(config.itemDecoration)

        // A title decoration is added only when the configuration allows titles and one is
        // present. The categories view allows titles; the search view does not.
        if (config.showTitle) {
            config.titleDecoration?.let { recycler.addItemDecoration(it) }
        }

        currentDecoration = config
    }

    private fun createCategoriesDecoration(): DecorationConfig {
        return DecorationConfig(
            recycler = recycler,
            theme = theme,
            decoratorListener = categoriesAdapter,
            showTitle = true
        )
    }

    private fun createSearchDecoration(): DecorationConfig {
        return DecorationConfig(
            recycler = recycler,
            theme = theme,
            decoratorListener = searchAdapter,
            showTitle = false
        )
    }

    class DecorationConfig(
        private val recycler: RecyclerView,
        private val theme: HCTheme.CardTitleDescriptionTheme,
        private val decoratorListener: SpacingItemDecoration.SpacingProvider,
        val showTitle: Boolean
    ) {
        init {
            // Both values are computed but their results are not used
            theme.backgroundColor.getContrastingTextColor()
            recycler.context.resources.getDimensionPixelSize(R.dimen.hckb_category_margin)
        }

        /**
         * Offsets come from the provider passed in, with top and bottom spacing switched on.
         */
        val itemDecoration: SpacingItemDecoration = SpacingItemDecoration(
            listener = decoratorListener,
            topEnabled = true,
            bottomEnabled = true
        )

        var titleDecoration: RecyclerView.ItemDecoration? = null
            private set
    }
}
