package app.chat.layout

import androidx.annotation.LayoutRes
import app.chat.message.MessageViewType
import com.synevik.library.R

/**
 * agentSide decides which bubble counts as "me". ChatAdapter passes hc_ltr (true), and then
 * customer messages use the "me" layout and agent messages the "other" one. False swaps them.
 */
class MessageLayoutResolver(private val agentSide: Boolean) {

    @LayoutRes
    fun getTypeLayout(type: MessageViewType) = when {
        type.isLoading -> R.layout.item_hc_progress
        type.isSystem -> R.layout.item_hc_msg_system
        else -> R.layout.layout_hc_msg_text
    }

    @LayoutRes
    fun getMessageLayout(type: MessageViewType) = when {
        type.isLoading -> R.layout.item_hc_progress
        type.isAgentMessage -> getBubbleLayout(true)
        type.isCustomerMessage -> getBubbleLayout(false)
        else -> R.layout.item_hc_msg_system
    }

    @LayoutRes
    fun getBubbleLayout(isAgentMessage: Boolean) = if (isAgentMessage)
        if (agentSide) R.layout.item_hc_msg_othr
        else R.layout.item_hc_msg_me
    else
        if (agentSide) R.layout.item_hc_msg_me
        else R.layout.item_hc_msg_othr
}
