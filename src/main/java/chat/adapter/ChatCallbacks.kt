/*
 * Declares the hooks that chat rows use to report taps, replies, reaction changes, attachment
 * opens, detail actions, retries and lazy loads, alongside the loading states read from the host.
 * Most ids arrive nullable, so an implementation has to cope with missing values.
 */
package chat.adapter

import app.attachment.Attachment
import app.chat.message.Message
import chat.Agent
import com.gapps.library.api.models.video.VideoPreviewModel

interface ChatCallbacks {

    val loadState: Agent?

    fun getLoadStateAt(position: Int?): Agent?

    val refreshState: Agent?

    fun onMessageTap(messageId: String?, message: Message)

    fun onMessageReply(
        messageId: String?,
        messageDateTime: String?,
        messageAttachment: Attachment?,
        message: Message
    )

    fun onReactionAdded(messageId: String?, reaction: Message.Broadcast.BroadcastType?, count: Int?)

    fun onActionSelected(action: Message.Article)

    fun onReactionSelected(
        messageId: String?,
        reaction: Message.Broadcast.BroadcastType?,
        count: Int?
    )

    fun onReactionRemoved(messageId: String?, reaction: Message.Broadcast.BroadcastType?, count: Int?)

    fun onAttachmentTap(messageId: String?, attachment: Attachment?, agentId: String?)

    fun onDetailsAction(
        messageId: String?,
        replyId: String?,
        replyText: String?,
        replyDate: String?,
        agentId: String?,
        reaction: Message.Broadcast.BroadcastType?,
        index: Int?
    )

    fun onRetry()

    /**
     * The preview comes back through callback rather than a return value, so an implementation can
     * deliver it later.
     */
    fun onVideoPreviewLoaded(messageId: String?, callback: (model: VideoPreviewModel) -> Unit)

    /**
     * Chosen articles are reported through the passed lambda, not returned.
     */
    fun onActionsRequested(count: Int, onActionsRequested: (action: Message.Article) -> Unit)
}
