package app.config

import androidx.annotation.DrawableRes
import com.synevik.library.R

/**
 * The FileProvider authority (set once by SyneVik.initService) and the pickers' settings and
 * current selection. The type argument tells the lists apart: 1 for media, 2 for documents.
 */
object AppConfig {

    private var authority: String? = null

    /** 1: a tap picks the item at once; otherwise taps toggle a multiple selection. */
    var selectionMode = 0

    var isImagesEnabled = true
    var isVideosEnabled = true
    var isGridMode = true

    var maxCount = Int.MAX_VALUE

    @DrawableRes
    var cameraIcon = R.drawable.ic_hc_image

    @DrawableRes
    var placeholderResId = R.drawable.hc_image_placeholder

    private val selected = mapOf(1 to mutableListOf<Any>(), 2 to mutableListOf<Any>())

    val requiredConfig: AppConfig
        get() = this

    fun setFileProviderAuthority(authority: String) {
        this.authority = authority
    }

    fun fileProviderAuthority(): String? = authority

    fun getFileProviderAuthority(): String =
        authority ?: throw IllegalStateException("The file provider authority is not set")

    fun addSelectedPath(path: Any?, type: Int) {
        val list = selected[type] ?: return
        if (path != null && path !in list) list.add(path)
    }

    fun removeSelectedPath(path: Any?, type: Int) {
        selected[type]?.remove(path)
    }

    fun select(path: Any?, type: Int) = addSelectedPath(path, type)

    fun deselect(path: Any?, type: Int) = removeSelectedPath(path, type)

    /** Takes the picked paths or uris of [type] out of the selection. */
    fun takeSelected(type: Int): List<Any> = selected[type]?.let { it.toList().also { _ -> it.clear() } }.orEmpty()

    fun canSelect(): Boolean = selected.values.sumOf { it.size } < maxCount

}
