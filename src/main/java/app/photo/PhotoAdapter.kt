/*
 * Adapts a list of media to a photo grid: an optional header cell at position 0, followed by one
 * square cell per item, each a third of the screen width. Selection is kept in two places that
 * move together. The SelectableAdapter base tracks it through toggleSelection and isSelected, and
 * the global AppConfig through select, deselect and canSelect. A tap on a cell or its checkbox
 * goes to handleMediaClick. When AppConfig.selectionMode is 1, the item is recorded directly;
 * otherwise the checkbox flips, and PhotoCheckListener updates both stores, the overlay and the
 * SelectionListener.
 */
package app.photo

import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.recyclerview.widget.RecyclerView
import app.config.AppConfig
import app.databinding.VideoItem
import app.extensions.setVisibleOrGone
import app.media.Media
import app.permissions.PermissionChecker
import coil.Coil
import coil.request.ImageRequest
import com.synevik.library.R
import com.synevik.library.utils.views.HCSmoothCheckBox
import java.io.File
import photopicker.SelectableAdapter
import photopicker.SelectionListener

internal class PhotoAdapter(
    private val context: Context,
    medias: ArrayList<Media>,
    selectedPaths: ArrayList<String>,
    private val showHeader: Boolean,
    private val selectionListener: SelectionListener?
) : SelectableAdapter<PhotoAdapter.PhotoViewHolder, Media>(medias, selectedPaths) {

    /**
     * Pixel width of one cell; only init computes it.
     */
    private var itemWidth: Int = 0
    /**
     * Set through setOnHeaderClick; while null, header taps do nothing.
     */
    private var onHeaderClick: (() -> Unit)? = null

    companion object {
        private const val TYPE_PHOTO = 101
        private const val TYPE_CAMERA = 100
    }

    init {
        // Width for three columns.
        computeItemWidth(context, 3)
    }

    private fun computeItemWidth(context: Context, columnCount: Int) {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val widthPixels = displayMetrics.widthPixels
        // Integer division drops any remainder: a 1080 px wide display gives 360 px cells.
        itemWidth = widthPixels / columnCount
    }

    /**
     * Header and photo cells share one layout; bind or bindHeader shapes it for its role.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_hc_photo_layout, parent, false)
        return PhotoViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        // With the header shown, position 0 is the header and every item moves down one position.
        return if (showHeader && position == 0) TYPE_CAMERA else TYPE_PHOTO
    }

    override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
        if (getItemViewType(position) == TYPE_PHOTO) {
            // With the header, adapter position 5 shows items[4]; without it, items[5].
            val offset = if (showHeader) 1 else 0
            holder.bind(items[position - offset], itemWidth, selectionListener)
            return
        }
        holder.bindHeader()
    }

    /**
     * One extra cell for the header when it is shown.
     */
    override fun getItemCount(): Int =
        if (showHeader) items.size + 1 else items.size

    fun setOnHeaderClick(onClickListener: () -> Unit) {
        this.onHeaderClick = onClickListener
    }

    inner class PhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val binding = VideoItem.bind(itemView)
        private val adapter = this@PhotoAdapter

        fun bind(media: Media, width: Int, selectionListener: SelectionListener?) {
            val context = binding.photoView.context
            // Thumbnails load only with storage permission; without it the image view is not
            // touched.
            if (PermissionChecker.hasStoragePermission(itemView.context)) {
                val path = media.path ?: ""
                val file = File(path)
                // Coil decodes at width x width, the square cell size, and shows the placeholder
                // until the image loads.
                Coil.imageLoader(context)
                    .enqueue(
                        ImageRequest.Builder(context)
                            .data(file)
                            .target(binding.photoView)
                            .placeholder(R.drawable.hc_image_placeholder)
                            .size(width, width)
                            .build()
                    )
            }
            binding.videoIcon.setVisibleOrGone(media.type == 3)
            binding.root.setOnClickListener { onContainerClick(media, it) }
            // The previous listener is removed before isChecked is set, so restoring this item's
            // state cannot reach a listener left from the item this recycled cell showed before.
            binding.checkBox.setVisibility(View.GONE)
            binding.checkBox.setOnCheckedChangeListener(null)
            binding.checkBox.setOnClickListener { onCheckboxClick(media, it) }
            // Selected cells show both the checkbox and the transparent overlay; unselected cells
            // hide both.
            val isSelected = adapter.isSelected(media)
            binding.checkBox.isChecked = isSelected
            binding.transparentBg.setVisibility(if (isSelected) View.VISIBLE else View.GONE)
            binding.checkBox.setVisibility(if (isSelected) View.VISIBLE else View.GONE)
            // Attached last, after the bound state is in place, so only later checked changes
            // reach it.
            binding.checkBox.setOnCheckedChangeListener(PhotoCheckListener(adapter, media, binding, selectionListener))
        }

        fun bindHeader() {
            with(binding) {
                photoView.setImageResource(AppConfig.placeholderResId)
                checkBox.setVisibility(View.GONE)
                videoIcon.setVisibility(View.GONE)
                // A header tap calls the adapter's handler, if one was set.
                itemView.setOnClickListener { onHeaderClick(it) }
            }
        }

        private fun onHeaderClick(v: View?) {
            this@PhotoAdapter.onHeaderClick?.invoke()
        }

        private fun onContainerClick(media: Media, v: View?) {
            handleMediaClick(media)
        }

        private fun onCheckboxClick(media: Media, v: View?) {
            handleMediaClick(media)
        }

        private fun handleMediaClick(media: Media) {
            // When selectionMode is 1, the item's uri is recorded in AppConfig at once and the
            // listener is told. The checkbox and the base adapter's selection stay untouched.
            if (AppConfig.selectionMode == 1) {
                AppConfig.select(media.uri, 1)
                selectionListener?.onSelectionChanged()
                return
            }
            // Unchecking is always allowed. Checking is refused once canSelect() returns
            // false.
            if (!binding.checkBox.isChecked && !AppConfig.canSelect()) return
            // The selection itself is recorded by PhotoCheckListener when the checked state
            // changes.
            binding.checkBox.setCheckedState(!binding.checkBox.isChecked, true)
        }

        /**
         * Keeps the base adapter's selection, the overlay, the checkbox visibility and AppConfig's
         * selected paths in step with the checkbox.
         */
        inner class PhotoCheckListener(
            private val adapter: PhotoAdapter,
            private val media: Media,
            private val binding: VideoItem,
            private val selectionListener: SelectionListener?
        ) : HCSmoothCheckBox.OnCheckedChangeListener {

            override fun onCheckedChanged(checkBox: HCSmoothCheckBox, isChecked: Boolean) {
                // toggleSelection flips the stored state instead of setting it from isChecked, so
                // it stays right only if this fires once per real flip; bind detaches the listener
                // while restoring isChecked for that reason.
                adapter.toggleSelection(media)
                binding.transparentBg.setVisibility(if (isChecked) View.VISIBLE else View.GONE)
                if (isChecked) {
                    binding.checkBox.setVisibility(View.VISIBLE)
                    // AppConfig records this selection by media.path.
                    AppConfig.select(media.path, 1)
                } else {
                    binding.checkBox.setVisibility(View.GONE)
                    AppConfig.deselect(media.path, 1)
                }
                selectionListener?.onSelectionChanged()
            }
        }
    }
}
