/*
 * Queries MediaStore's external files table for rows whose media type is none, newest first. Each
 * row goes to the first FileType whose extensions match the end of its path, ignoring case. Rows
 * with no path or no matching type are dropped. The listener then gets one map with a key for
 * every requested type, and a type with no hits maps to an empty list. A null cursor gives empty
 * lists for all types.
 */
package app.picker

import android.content.Context
import android.provider.MediaStore
import app.callbacks.OnGroupsLoadedListener
import models.Document
import models.FileType

/** Finds the device's documents of [fileTypes] through MediaStore. Call off the main thread. */
internal class DocumentLoader(private val context: Context, private val fileTypes: List<FileType>) {

    @Suppress("DEPRECATION")
    fun load(listener: OnGroupsLoadedListener) {
        val projection = arrayOf(
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.SIZE
        )
        val documents = mutableListOf<Document>()
        context.contentResolver.query(
            MediaStore.Files.getContentUri("external"),
            projection,
            "${MediaStore.Files.FileColumns.MEDIA_TYPE} = ?",
            arrayOf(MediaStore.Files.FileColumns.MEDIA_TYPE_NONE.toString()),
            "${MediaStore.Files.FileColumns.DATE_ADDED} DESC"
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                // Indices follow the projection order: 0 is the path, 1 the display name, 2 the
                // size.
                val path = cursor.getString(0) ?: continue
                // When two types share an extension, the one listed earlier in fileTypes takes the
                // file.
                val fileType = fileTypes.firstOrNull { type ->
                    type.extensions.any { path.endsWith(".$it", ignoreCase = true) }
                } ?: continue
                documents += Document(cursor.getString(1), path, cursor.getString(2), fileType)
            }
        }
        listener.onGroupsLoaded(fileTypes.associateWith { type -> documents.filter { it.fileType == type } })
    }
}
