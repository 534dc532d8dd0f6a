/*
 * A picker page that loads its media type's folders and shows them in a three-column grid. Folder
 * clicks reach the host activity only if it implements FolderAdapter.OnFolderClickListener.
 */
package media

import android.content.Context
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import app.databinding.FragmentHcMediaFolderPickerBinding
import photopicker.FolderAdapter

/** The gallery's folders of images (type 1) or videos (type 3); a pick goes to the host activity. */
internal class ListMediaFragment : PickerPageFragment<FragmentHcMediaFolderPickerBinding, List<PhotoDirectory>>(
    FragmentHcMediaFolderPickerBinding::inflate, { it.placeholder }
) {

    override fun load(context: Context) = MediaLoader(context).loadFolders(type)

    override fun FragmentHcMediaFolderPickerBinding.show(items: List<PhotoDirectory>) {
        recyclerView.layoutManager = GridLayoutManager(requireContext(), 3)
        // If the activity does not implement the listener, none is set on the adapter.
        recyclerView.adapter = FolderAdapter(requireContext(), items, emptyList(), false).apply {
            (activity as? FolderAdapter.OnFolderClickListener)?.let(::setListener)
        }
    }

    companion object {
        /**
         * The type reaches the page only through its arguments; the base class's type reads it
         * there and falls back to 1 when no arguments are set.
         */
        fun newInstance(type: Int) = ListMediaFragment().apply { arguments = bundleOf(ARG_TYPE to type) }
    }
}
