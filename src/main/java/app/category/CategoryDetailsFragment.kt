/*
 * Shows the articles of one category in a list and keeps the host's toolbar in step with it. Its
 * arguments come from newInstance: the category id feeds CategoryDetailViewModel.loadBlocks, and
 * the section id and title shape the first display. The view model's blocks LiveData delivers the
 * list to showItems, which fills the adapter built in setupListeners, replaces the title and
 * scrolls to the requested section. The Listener callbacks come from the host activity or the
 * parent fragment, and the parent wins when both implement it.
 */
package app.category

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import app.articles.list.CategoryArticleAdapter
import app.databinding.HckbCategoryBinding
import app.decoration.SpacingItemDecoration
import app.extensions.addDividerItemDecoration
import app.extensions.getColorCompat
import app.extensions.getContrastingTextColor
import app.extensions.setOnProgressChangeListener
import app.kb.base.ToolbarListener
import app.kb.models.ListOptions
import app.screen.BaseFragment
import com.synevik.library.R
import org.koin.androidx.viewmodel.ext.android.viewModel

internal class CategoryDetailsFragment : BaseFragment() {

    /**
     * Koin resolves the view model lazily, scoped to this fragment.
     */
    private val viewModel by viewModel<CategoryDetailViewModel>()
    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private var binding: HckbCategoryBinding? = null
    private var listener: Listener? = null

    /**
     * -1 means no section; showItems scrolls only for values above zero, so 0 never scrolls
     * either.
     */
    private var sectionId = -1

    @JvmName("viewModelOf")
    private fun getViewModel() = viewModel
    /**
     * The !! throws if the binding is used before onCreateView or after onDestroyView.
     */
    private fun getBinding() = binding!!

    /**
     * Every branch is empty, so state changes alter nothing on screen; only showItems hides the
     * loading placeholder.
     */
    private fun handleState(state: CategoryDetailState) {
        when (state) {
            CategoryDetailState.Loading -> {
                // Do nothing
            }
            CategoryDetailState.Content -> {
                // Do nothing
            }
            CategoryDetailState.Empty -> {
                // Do nothing
            }
            CategoryDetailState.Error -> {
                // Do nothing
            }
        }
    }

    /**
     * The title comes from the first item, or is empty for an empty list. With section_id 7 the
     * adapter's header position for 7 becomes the scroll target.
     */
    private fun showItems(items: List<ListOptions>) {
        getBinding().placeholder.setLoading(false)
        listener?.setArticleTitle(items.firstOrNull()?.title.orEmpty())
        // The cast relies on setupListeners having installed a CategoryArticleAdapter, and throws
        // otherwise.
        val adapter = getBinding().categoryData.adapter as CategoryArticleAdapter
        adapter.setItems(items)
        if (sectionId > 0) {
            val pos = adapter.findHeaderPosition(sectionId)
            getBinding().categoryData.scrollToPosition(pos)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The safe cast keeps -1 when the argument is missing or not an Int.
        sectionId = arguments?.get("section_id") as? Int ?: sectionId
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = HckbCategoryBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun setupViews() {
        // Observers tied to the view lifecycle stop with the view and are registered again for a
        // new one.
        getViewModel().blocks.observe(viewLifecycleOwner) { showItems(it) }
        getViewModel().state.observe(viewLifecycleOwner) { handleState(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing id still reaches loadBlocks as -1.
        val categoryId = arguments?.get("category_id") as? Int ?: -1
        getViewModel().loadBlocks(categoryId)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The activity is checked first, so a Listener parent fragment overrides it.
        when (context) {
            is Listener -> listener = context
        }
        when {
            parentFragment is Listener -> listener = parentFragment as Listener
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that later listener?. calls do nothing.
        listener = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun setupListeners() {
        val context = requireContext()
        val theme = getViewModel().options.theme
        val recyclerView = getBinding().categoryData
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(context)
        val adapter = CategoryArticleAdapter(
            context,
            getViewModel().isBrandingOn,
            getViewModel().options.theme.createCardTitleDescriptionTheme(requireContext()),
            object : CategoryArticleAdapter.OnItemClickListener {
                // The item's offset is what the host receives as the id to open.
                override fun onItemClick(item: ListOptions) {
                    listener?.openItem(item.offset)
                }
            })
        recyclerView.adapter = adapter
        val margin = context.resources.getDimensionPixelSize(R.dimen.hckb_category_margin)
        recyclerView.addItemDecoration(SpacingItemDecoration(adapter, true, true))
        // Scroll progress is forwarded so the host can show or hide branding.
        recyclerView.setOnProgressChangeListener {
            listener?.updateBrandingVisibility(it)
        }
        recyclerView.addDividerItemDecoration(
            marginTop = margin,
            marginBottom = margin,
            color = Color.parseColor("#dcdcdc"),
            filter = adapter
        )
        val background = context.getColorCompat(theme.chatArea.backgroundColor)
        getBinding().container.setBackgroundColor(background)
        // The placeholder stays in its loading state until showItems runs, and the argument title
        // shows until the items supply their own.
        getBinding().placeholder.setLoading(true)
        listener?.setArticleTitle(arguments?.getString("category_title").orEmpty())
    }

    /**
     * Colours the placeholder: a progress colour from the chat-area theme, and a text colour that
     * contrasts with the message-area background.
     */
    override fun observeData() {
        val context = requireContext()
        val theme = getViewModel().options.theme
        val placeholderColor = context.getColorCompat(theme.messageArea.backgroundColor).getContrastingTextColor()
        val progressBar = getBinding().placeholder
        progressBar.setProgressColor(context.getColorCompat(theme.chatArea.progressViewsColor))
        progressBar.setPlaceholderColor(placeholderColor)
    }

    companion object Factory {

        fun newInstance(
            categoryId: Int,
            sectionId: Int,
            categoryTitle: String?
        ): CategoryDetailsFragment {
            return CategoryDetailsFragment().apply {
                // A null title is stored as null and read back as empty through orEmpty.
                arguments = bundleOf(
                    "category_id" to categoryId,
                    "section_id" to sectionId,
                    "category_title" to categoryTitle
                )
            }
        }
    }

    /**
     * setArticleTitle and updateBrandingVisibility, which are called on the listener, come from
     * ToolbarListener.
     */
    interface Listener : ToolbarListener {
        fun openItem(id: Int)
    }

}
