/*
 * Shows a date or system row. Each bind sets the text font, then formats the message with
 * ChatMessageFormatter using the callbacks' refresh-state id and the load state looked up by the
 * message's agentId. Finally it tints the text with the theme's system message color.
 */
package app.chat.holders

import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.chat.message.Message
import app.chat.message2.ChatMessageFormatter
import app.chatstyle.MessageDrawables
import chat.adapter.ChatCallbacks
import com.synevik.library.R

internal class DateViewHolder(view: View,
                              private val themeController: MessageDrawables,
                              private val listener: ChatCallbacks) : RecyclerView.ViewHolder(view)
 {
    private val dateText: TextView = view.findViewById(R.id.hc_date_text)

    private fun applyTextColor() {
        dateText.setTextColor(themeController.getColor("chatArea.systemMessageColor"))
    }

    fun bind(message: Message) {
        dateText.typeface = ResourcesCompat.getFont(itemView.context, R.font.open_sans_regular)
        dateText.text = ChatMessageFormatter.formatMessage(
            itemView.context,
            message,
            listener.refreshState?.id,
            listener.getLoadStateAt(message.agentId))
        // The color is reapplied on every bind, so a recycled row picks up the current theme
        // value.
        applyTextColor()
    }
}
