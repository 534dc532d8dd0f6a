/*
 * Converts an attachment to WorkManager Data and back; the reverse keeps only the URI string and
 * rebuilds the other fields through a fresh content resolver query.
 */
package app.attachment

import android.content.Context
import androidx.work.Data

fun Attachment.toData(cid: String, chatId: Int?): Data {
    return Data.Builder().apply {
        val data = mapOf(
            "name" to name,
            "path" to uri.toString(),
            "size" to size,
            "mimeType" to mimeType,
            "extension" to extension,
            "resourceType" to resourceType,
            "cid" to cid,
            "chatId" to chatId
        )

        data.forEach {
            put(it.key, it.value)
        }
    }.build()
}

/**
 * cid and chatId are not read back.
 */
fun Data.fromData(context: Context): Attachment {
    return Attachment(
        context,
        getString("path") ?: ""
    )
}
