/*
 * Wraps a content URI with its file metadata so it can be parcelled; the context constructors
 * query the content resolver for name and size, then derive the type fields from them.
 */
package app.attachment

import android.content.Context
import android.net.Uri
import android.os.Parcelable
import android.provider.OpenableColumns
import kotlinx.parcelize.Parcelize

@Parcelize
class Attachment(
    val uri: Uri,
    var name: String? = null,
    var size: Long = 0,
    var mimeType: String = "file/*",
    var extension: String? = null,
    var resourceType: String? = null,
) : Parcelable {

    constructor(context: Context, uriPath: String) : this(context, Uri.parse(uriPath))

    constructor(context: Context, uri: Uri) : this(uri) {
        context.contentResolver.query(uri, null, null, null, null)?.use {
            val nameIndex = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            val sizeIndex = it.getColumnIndex(OpenableColumns.SIZE)
            // An empty cursor leaves name null and size zero.
            if (!it.moveToFirst()) return@use
            name = it.getString(nameIndex)
            size = it.getLong(sizeIndex)
        }

        mimeType = context.contentResolver.getType(uri) ?: mimeType
        // A name without a dot yields the whole name; "a.tar.gz" yields "gz".
        extension = name?.substringAfterLast(".")
        resourceType = mimeType.substringBefore("/")
    }
}
