/*
 * Shows photo folders as tiles, optionally preceded by a camera tile at position 0, and reports
 * taps to one listener as either a folder choice or a camera request. Adapter positions map to the
 * item list by subtracting the header when it is present. Both tile kinds share one layout and one
 * view holder, which binds either folder data or the camera icon. The item list and selection
 * state come from SelectableAdapter.
 */
package photopicker

import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.synevik.library.R
import app.config.AppConfig
import app.databinding.FolderItem
import java.io.File
import media.PhotoDirectory
import app.permissions.PermissionChecker

/**
 * Adapter for the folders list
 */
internal class FolderAdapter(
    private val context: Context,
    photos: List<PhotoDirectory>,
    selectedPaths: List<String>,
    private val hasHeader: Boolean
) : SelectableAdapter<FolderAdapter.FolderViewHolder, PhotoDirectory>(photos, selectedPaths) {

    private var listener: OnFolderClickListener? = null

    init {
        measureColumns(context, 3)
    }

    /**
     * Holders capture the listener when they bind, so a listener set after rows are bound only
     * reaches them once they are bound again.
     */
    fun setListener(onClickListener: OnFolderClickListener) {
        this.listener = onClickListener
    }

    interface OnFolderClickListener {

        fun onFolderSelected(photoDirectory: PhotoDirectory)

        fun onCameraSelected()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FolderViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_hc_folder_layout, parent, false)

        return FolderViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        // Only position 0 can be the camera tile, and only when hasHeader is set; every other
        // position is a folder.
        return if (hasHeader && position == 0) {
            CAMERA_TYPE
        } else {
            FOLDER_TYPE
        }
    }

    override fun onBindViewHolder(holder: FolderViewHolder, position: Int) {
        if (getItemViewType(position) == FOLDER_TYPE) {
            // With the header, adapter position 2 maps to items[1].
            val folderPosition = if (hasHeader) (position - 1) else position

            holder.bind(items[folderPosition], listener)
        } else {
            holder.bindCamera(listener)
        }
    }

    override fun getItemCount(): Int {
        val count = items.size

        // The extra slot is the camera tile: 3 folders with a header give 4 rows.
        return if (hasHeader) count + 1 else count
    }

    private fun measureColumns(context: Context, columns: Int) {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics()

        wm.defaultDisplay.getMetrics(displayMetrics)

        val widthPx = displayMetrics.widthPixels / columns
    }

    class FolderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val binding = FolderItem.bind(itemView)

        private fun onCameraClick(listener: OnFolderClickListener?, view: View?) {
            listener?.onCameraSelected()
        }

        private fun onPhotoClick(listener: OnFolderClickListener?, photoDirectory: PhotoDirectory, view: View) {
            listener?.onFolderSelected(photoDirectory)
        }

        fun bind(photoDirectory: PhotoDirectory, listener: OnFolderClickListener?) {
            // Without storage permission no image is loaded, so the photo view is not updated by
            // this bind.
            if (PermissionChecker.hasStoragePermission(binding.photoView.context)) {
                // A null cover path gives a null file, which still goes through load with the
                // placeholder set.
                val file = photoDirectory.coverPath?.let { File(it) }

                binding.photoView.load(file) {
                    placeholder(R.drawable.hc_image_placeholder)
                }
            }

            binding.folderTitle.text = photoDirectory.title

            binding.folderCount.text = photoDirectory.photos.size.toString()
            itemView.setOnClickListener { onPhotoClick(listener, photoDirectory, it) }
            binding.bottomOverlay.visibility = View.VISIBLE
        }

        fun bindCamera(listener: OnFolderClickListener?) {
            binding.photoView.setImageResource(AppConfig.cameraIcon)
            itemView.setOnClickListener { this.onCameraClick(listener, it) }
            binding.bottomOverlay.visibility = View.GONE
        }
    }

    private companion object {

        const val CAMERA_TYPE = 100
        const val FOLDER_TYPE = 101

    }
}
