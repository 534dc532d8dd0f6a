package media

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import app.databinding.FragmentHcPhotoPickerBinding
import app.extensions.requestStoragePermission
import app.permissions.PermissionChecker
import app.photo.PhotoAdapter
import app.screen.BaseFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import photopicker.SelectionListener

/** The gallery's images (type 1) or videos (type 3) in a grid of three columns. */
internal class GridMediaFragment : BaseFragment() {

    private var binding: FragmentHcPhotoPickerBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentHcPhotoPickerBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun setupListeners() {
        binding?.recyclerView?.layoutManager = GridLayoutManager(requireContext(), 3)
        if (PermissionChecker.hasStoragePermission(requireContext())) load() else requestStoragePermission(REQUEST_STORAGE)
    }

    override fun observeData() {}

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == REQUEST_STORAGE && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) load()
    }

    private fun load() {
        val context = requireContext()
        val type = arguments?.getInt(ARG_TYPE) ?: 1
        binding?.placeholder?.setLoading(true)
        viewLifecycleOwner.lifecycleScope.launch {
            val media = withContext(Dispatchers.IO) { MediaLoader(context).loadMedia(type) }
            val binding = binding ?: return@launch
            binding.placeholder.setLoading(false)
            binding.recyclerView.adapter =
                PhotoAdapter(context, ArrayList(media), arrayListOf(), false, activity as? SelectionListener)
        }
    }

    companion object {
        private const val ARG_TYPE = "type"
        private const val REQUEST_STORAGE = 301

        fun newInstance(type: Int) = GridMediaFragment().apply { arguments = bundleOf(ARG_TYPE to type) }
    }
}
