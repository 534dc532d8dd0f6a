package media

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import app.extensions.requestStoragePermission
import app.permissions.PermissionChecker
import app.screen.BaseFragment
import com.synevik.library.utils.views.placeholder.PlaceholderView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A picker page: once storage may be read (asked for first if not), its items are loaded off the
 * main thread and shown; without the permission the page stays empty.
 */
internal abstract class PickerPageFragment<B : ViewBinding, T>(
    private val inflate: (LayoutInflater, ViewGroup?, Boolean) -> B,
    private val placeholderOf: (B) -> PlaceholderView
) : BaseFragment() {

    protected var binding: B? = null

    /** Media pages: MediaStore's media type (1 image, 3 video). */
    protected val type get() = arguments?.getInt(ARG_TYPE) ?: 1

    protected abstract fun load(context: Context): T

    protected abstract fun B.show(items: T)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflate(inflater, container, false).also { binding = it }.root

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun setupListeners() {
        if (PermissionChecker.hasStoragePermission(requireContext())) fill() else requestStoragePermission(REQUEST_STORAGE)
    }

    override fun observeData() {}

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // A request made while another is asked is answered at once with no results: the permission itself tells.
        if (requestCode == REQUEST_STORAGE && PermissionChecker.hasStoragePermission(requireContext())) fill()
    }

    private fun fill() {
        val context = requireContext()
        binding?.let(placeholderOf)?.setLoading(true)
        viewLifecycleOwner.lifecycleScope.launch {
            val items = withContext(Dispatchers.IO) { load(context) }
            val binding = binding ?: return@launch
            placeholderOf(binding).setLoading(false)
            binding.show(items)
        }
    }

    companion object {
        const val ARG_TYPE = "type"
        private const val REQUEST_STORAGE = 301
    }
}
