/*
 * Renders a text message through HcMessageView on top of the shared base holder. In bind, the base
 * class binds first, then this holder reapplies the theme, attaches a per-message event listener,
 * copies typeface and width settings, sets the message parts and handles the system-message case.
 * The anonymous TextListener forwards the view's taps, replies and preview loads to ChatCallbacks,
 * adding the bound message or its broadcast type and id. Emoji-only content changes the bubble
 * color through getBubbleColor.
 */
package app.chat.holders

import android.view.View
import app.attachment.Attachment
import app.chat.message.Message
import app.chat.message.MessagePosition
import app.chatstyle.MessageDrawables
import app.extensions.copyToClipboard
import chat.adapter.ChatCallbacks
import chat.ui.holder.BaseMessageViewHolder
import com.gapps.library.api.models.video.VideoPreviewModel
import com.synevik.library.R
import com.synevik.library.utils.views.messages.HcMessageView

internal class TextMessageViewHolder(view: View, themeController: MessageDrawables, outgoing: Boolean, listener: ChatCallbacks)
    : BaseMessageViewHolder(view, themeController, outgoing, listener) {
    private val messageView: HcMessageView = view.findViewById(R.id.hc_text_group_chat_message)

    override fun bind(message: Message, newDay: Boolean, position: MessagePosition) {
        // This runs first because typeface, replyId and author used below belong to the base
        // holder.
        super.bind(message, newDay, position)
        onThemeChanged(themeController)
        // A new listener per bind captures this message, so taps on a recycled row refer to the
        // row's current message.
        messageView.setTextListener(createTextListener(message))
        messageView.typeface = typeface
        messageView.maxWidth = replyId ?: 0
        messageView.maxWidthPercent = 0.7f
        messageView.setParts(message.messageParts)
        bindSystemMessage(message)
        // Long press copies the message text
        itemView.setOnLongClickListener {
            message.text?.let { text ->
                itemView.context.copyToClipboard(text)
            }
            // Returning true consumes the long press even when the text is null and nothing is
            // copied.
            true
        }
    }

    /**
     * The author side is set before the theme is passed on to the view.
     */
    override fun onThemeChanged(themeController: MessageDrawables) {
        messageView.setAuthor(isOutgoing)
        messageView.onThemeChanged(themeController)
    }

    /**
     * Does nothing and returns Unit for any message, including null.
     */
    fun bindExtras(message: Message?) = Unit

    /**
     * Emoji-only messages get no bubble (color 0) instead of the base bubble color.
     */
    override fun getBubbleColor(message: Message) = if (messageView.isOnlyEmoji()) {
        0
    } else {
        super.getBubbleColor(message)
    }

    /**
     * A null message hands null parts to the view.
     */
    override fun bindMessage(message: Message?) = messageView.setParts(message?.messageParts)

    private fun createTextListener(message: Message): HcMessageView.TextListener {
        return object : HcMessageView.TextListener {
            override fun onResendClicked() {
                resend()
            }

            override fun onReply(text: String?, attachment: Attachment?) {
                listener.onMessageReply(author?.userId, text, attachment, message)
            }

            override fun onVideoClicked(model: VideoPreviewModel?) {
                // A tap without a loaded preview model is ignored.
                if (model == null) return
                with(listener) {
                    onDetailsAction(
                        model.url,
                        model.thumbnailUrl,
                        model.videoTitle,
                        model.videoHosting,
                        model.linkToPlay,
                        message.broadcast?.type,
                        message.broadcast?.id
                    )
                }
            }

            override fun onEmailClicked(email: String) {
                listener.onReactionSelected(email, message.broadcast?.type, message.broadcast?.id)
            }

            override fun onLinkClicked(link: String) {
                listener.onReactionAdded(link, message.broadcast?.type, message.broadcast?.id)
            }

            override fun onPhoneClicked(phone: String) {
                listener.onReactionRemoved(phone, message.broadcast?.type, message.broadcast?.id)
            }

            /**
             * The callback is handed through unchanged, and ChatCallbacks decides when it runs.
             */
            override fun loadVideoPreview(text: String?, callback: (VideoPreviewModel) -> Unit) {
                listener.onVideoPreviewLoaded(text, callback)
            }

            override fun onFileClicked(file: Message.Attachment) {
                listener.onAttachmentTap(file.linkToFile, file.uri, file.url)
            }

            override fun loadArticle(i: Int, callback: (Message.Article) -> Unit) {
                listener.onActionsRequested(i, callback)
            }

            override fun onArticleClicked(article: Message.Article) {
                listener.onActionSelected(article)
            }
        }
    }
}
