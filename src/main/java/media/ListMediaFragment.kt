package media

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import app.databinding.FragmentHcMediaFolderPickerBinding
import app.extensions.requestStoragePermission
import app.permissions.PermissionChecker
import app.screen.BaseFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import photopicker.FolderAdapter

/** The gallery's folders of images (type 1) or videos (type 3); a pick goes to the host activity. */
internal class ListMediaFragment : BaseFragment() {

    private var binding: FragmentHcMediaFolderPickerBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentHcMediaFolderPickerBinding.inflate(inflater, container, false)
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
            val folders = withContext(Dispatchers.IO) { MediaLoader(context).loadFolders(type) }
            val binding = binding ?: return@launch
            binding.placeholder.setLoading(false)
            binding.recyclerView.adapter = FolderAdapter(context, folders, emptyList(), false).apply {
                (activity as? FolderAdapter.OnFolderClickListener)?.let(::setListener)
            }
        }
    }

    companion object {
        private const val ARG_TYPE = "type"
        private const val REQUEST_STORAGE = 302

        fun newInstance(type: Int) = ListMediaFragment().apply { arguments = bundleOf(ARG_TYPE to type) }
    }
}
