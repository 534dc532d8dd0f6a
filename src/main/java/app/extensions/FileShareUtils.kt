package app.extensions

import android.content.Context
import android.content.Intent
import android.net.Uri

object FileShareUtils {

    /**
     * Opens the system share sheet for the content uri, with read access granted to the receiver.
     */
    fun share(context: Context, uri: Uri, mimeType: String) {
        val send = Intent(Intent.ACTION_SEND)
            .setType(mimeType)
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
