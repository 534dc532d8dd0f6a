package media

import android.content.ContentUris
import android.content.Context
import android.provider.MediaStore
import app.media.Media
import java.io.File

/** Reads the device gallery through MediaStore. Call off the main thread. */
internal class MediaLoader(private val context: Context) {

    /** Newest first; [type] is MediaStore's media type (1 image, 3 video). */
    @Suppress("DEPRECATION")
    fun loadMedia(type: Int): List<Media> {
        val uri = MediaStore.Files.getContentUri("external")
        val projection = arrayOf(MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA)
        val result = mutableListOf<Media>()
        context.contentResolver.query(
            uri,
            projection,
            "${MediaStore.Files.FileColumns.MEDIA_TYPE} = ?",
            arrayOf(type.toString()),
            "${MediaStore.Files.FileColumns.DATE_ADDED} DESC"
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                val id = cursor.getLong(0)
                result += Media(cursor.getString(1), ContentUris.withAppendedId(uri, id).toString(), type)
            }
        }
        return result
    }

    /** The media of [type] grouped by folder, in the order of their newest items. */
    fun loadFolders(type: Int): List<PhotoDirectory> =
        loadMedia(type).groupBy { it.path?.let { path -> File(path).parentFile?.name } }
            .map { (title, photos) -> PhotoDirectory(title, photos.first().path, photos) }
}
