/*
 * Room row holding one chat's unsent draft text, keyed by chat id.
 */
package app.draft

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class DDraftMessage(
    @PrimaryKey
    val chatId: Int,
    val text: String?,
    val timestamp: Long = System.currentTimeMillis()
)
