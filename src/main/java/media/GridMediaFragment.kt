package media

import android.content.Context
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import app.databinding.FragmentHcPhotoPickerBinding
import app.media.Media
import app.photo.PhotoAdapter
import photopicker.SelectionListener

/** The gallery's images (type 1) or videos (type 3) in a grid of three columns. */
internal class GridMediaFragment : PickerPageFragment<FragmentHcPhotoPickerBinding, List<Media>>(
    FragmentHcPhotoPickerBinding::inflate, { it.placeholder }
) {

    override fun load(context: Context) = MediaLoader(context).loadMedia(type)

    override fun FragmentHcPhotoPickerBinding.show(items: List<Media>) {
        recyclerView.layoutManager = GridLayoutManager(requireContext(), 3)
        recyclerView.adapter = PhotoAdapter(requireContext(), ArrayList(items), arrayListOf(), false, activity as? SelectionListener)
    }

    companion object {
        fun newInstance(type: Int) = GridMediaFragment().apply { arguments = bundleOf(ARG_TYPE to type) }
    }
}
