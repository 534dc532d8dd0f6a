package app.extensions

import android.webkit.MimeTypeMap

object MimeTypes {

    /**
     * The MIME type registered for the file name's extension, or application/octet-stream.
     */
    fun getMimeType(fileName: String): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substringAfterLast('.', "").lowercase())
            ?: "application/octet-stream"
}
