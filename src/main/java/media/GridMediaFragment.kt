/*
 * A picker page that loads MediaStore items of its type and shows them in a three-column
 * PhotoAdapter grid. The adapter's header click starts the camera through an activity-result
 * launcher. On RESULT_OK, the captured file returned by notifyMediaScanner is selected with type
 * 1, and the host activity is told if it is a SelectionListener.
 */
package media

import android.app.Activity
import android.content.Context
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import app.config.AppConfig
import app.databinding.FragmentHcPhotoPickerBinding
import app.media.Media
import app.photo.PhotoAdapter
import com.synevik.library.utils.file_picker.CameraIntentHelper
import photopicker.SelectionListener

/**
 * The gallery's images (type 1) or videos (type 3) in a grid of three columns. The images' grid
 * starts with the camera: a photo taken is picked as a file path.
 */
internal class GridMediaFragment : PickerPageFragment<FragmentHcPhotoPickerBinding, List<Media>>(
    FragmentHcPhotoPickerBinding::inflate, { it.placeholder }
) {

    private val camera by lazy { CameraIntentHelper(requireContext()) }

    // The launcher is registered as a field, so it exists before the fragment starts, which the
    // Activity Result API requires.
    private val capture = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) camera.notifyMediaScanner()?.let {
            AppConfig.select(it, 1)
            (activity as? SelectionListener)?.onSelectionChanged()
        }
    }

    override fun load(context: Context) = MediaLoader(context).loadMedia(type)

    override fun FragmentHcPhotoPickerBinding.show(items: List<Media>) {
        recyclerView.layoutManager = GridLayoutManager(requireContext(), 3)
        recyclerView.adapter = PhotoAdapter(requireContext(), ArrayList(items), arrayListOf(), type == 1, activity as? SelectionListener).apply {
            // When createCaptureIntent returns null, the header click does nothing.
            setOnHeaderClick { camera.createCaptureIntent()?.let(capture::launch) }
        }
    }

    companion object {
        fun newInstance(type: Int) = GridMediaFragment().apply { arguments = bundleOf(ARG_TYPE to type) }
    }
}
