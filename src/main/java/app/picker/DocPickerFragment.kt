/*
 * Shows the device's documents in tabs, one per FILE_TYPES entry, each a list whose taps go to the
 * host activity's SelectionListener. load passes this fragment to the loader as its listener and
 * then returns groups as it stands, so it holds the documents only if onGroupsLoaded ran before
 * the loader's load call returned. Each Page reads its own type's list from the parent's groups,
 * so show must not build pages before groups is filled.
 */
package app.picker

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapters.TabPagerAdapter
import app.callbacks.OnGroupsLoadedListener
import app.databinding.FragmentHcDocPickerBinding
import app.sort.SortOrder
import com.synevik.library.R
import media.PickerPageFragment
import models.Document
import models.FileType
import photopicker.SelectionListener

/** The device's documents, a tab for each file type, sorted by name; a pick goes to the host activity. */
internal class DocPickerFragment : PickerPageFragment<FragmentHcDocPickerBinding, Map<FileType, List<Document>>>(
    FragmentHcDocPickerBinding::inflate, { it.placeholder }
), OnGroupsLoadedListener {

    var groups: Map<FileType, List<Document>> = emptyMap()

    override fun onGroupsLoaded(groups: Map<FileType, List<Document>>) {
        // Sorts each type's documents by name; the !! throws if BY_NAME has no comparator.
        this.groups = groups.mapValues { (_, documents) -> documents.sortedWith(SortOrder.BY_NAME.comparator!!) }
    }

    override fun load(context: Context) = DocumentLoader(context, FILE_TYPES).load(this).let { groups }

    override fun FragmentHcDocPickerBinding.show(items: Map<FileType, List<Document>>) {
        // A new adapter on every show; tab i gets ARG_TYPE i, its index into FILE_TYPES, and the
        // type's label as title.
        viewPager.adapter = TabPagerAdapter(childFragmentManager).apply {
            FILE_TYPES.forEachIndexed { index, type -> addFragment(Page().apply { arguments = bundleOf(PickerPageFragment.ARG_TYPE to index) }, type.label) }
        }
        // Links the tabs to the pager so each tab shows its page's title.
        tabs.setupWithViewPager(viewPager)
    }

    /** One file type's documents, as the picker loaded them. */
    class Page : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            // The index from the arguments picks the FileType, and an index outside FILE_TYPES
            // throws.
            val type = FILE_TYPES[requireArguments().getInt(PickerPageFragment.ARG_TYPE)]
            return RecyclerView(inflater.context).apply {
                layoutManager = LinearLayoutManager(context)
                // parentFragment must be a DocPickerFragment or the cast throws; a type with no
                // documents shows an empty list, and a host activity that is no SelectionListener
                // gets null.
                adapter = DocumentAdapter(context, (parentFragment as DocPickerFragment).groups[type].orEmpty(), emptyList(), activity as? SelectionListener)
            }
        }
    }

    companion object {
        /**
         * Tab order; each type groups the lowercase extensions listed, and only PDF has its own
         * icon.
         */
        val FILE_TYPES = listOf(
            FileType("PDF", R.drawable.ic_hc_file_pdf, listOf("pdf")),
            FileType("DOC", R.drawable.ic_hc_file_unknown, listOf("doc", "docx", "odt", "rtf", "txt")),
            FileType("XLS", R.drawable.ic_hc_file_unknown, listOf("xls", "xlsx", "ods", "csv")),
            FileType("PPT", R.drawable.ic_hc_file_unknown, listOf("ppt", "pptx", "odp"))
        )
    }
}
