/*
 * Builds chat message view holders and passes every user interaction on to an optional listener.
 * onCreateViewHolder sets up a layout resolver and inflater from the first parent it sees. It
 * inflates an outer layout, adds a type-specific inner layout to it, then picks the holder class
 * from the view type. setupViewPool creates and starts a prefetching pool once, then launches a
 * coroutine that asks the pool to pre-build holders through onCreateViewHolder. setThemeController
 * must be called before any holder is created, because every holder receives that lateinit field.
 */
package chat.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import app.attachment.Attachment
import app.chat.holders.DateViewHolder
import app.chat.holders.ProgressViewHolder
import app.chat.holders.TextMessageViewHolder
import app.chat.layout.MessageLayoutResolver
import app.chat.message.Message
import app.chat.message.Message.Article
import app.chat.message.Message.Broadcast.BroadcastType
import app.chat.message.MessageViewType
import app.chatstyle.MessageDrawables
import app.prefetch.ViewHolderFactory
import chat.Agent
import com.gapps.library.api.models.video.VideoPreviewModel
import com.synevik.library.R
import com.synevik.library.utils.recycler_view.PrefetchRecycledViewPool
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChatAdapter : ChatCallbacks, CoroutineScope {
    /**
     * The getter builds a new SupervisorJob on every read, so launches from this scope do not
     * share one parent job.
     */
    override val coroutineContext: CoroutineContext
        get() = SupervisorJob() + Dispatchers.Main

    /**
     * Assigned only in setupViewPool; reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewPool: PrefetchRecycledViewPool
        private set
    /**
     * Built once from the hc_ltr boolean resource of the first parent's context.
     */
    private lateinit var layoutsRtlController: MessageLayoutResolver
    private lateinit var inflater: LayoutInflater
    private var listener: ChatCallbacks? = null
    private lateinit var themeController: app.chatstyle.MessageDrawables

    /**
     * Only the first call has any effect, so later parents with other contexts leave the resolver
     * and inflater tied to the first context.
     */
    private fun init(parent: ViewGroup) {
        if (!::layoutsRtlController.isInitialized) {
            layoutsRtlController = MessageLayoutResolver(
                parent.context.resources.getBoolean(R.bool.hc_ltr)
            )
        }
        if (!::inflater.isInitialized) {
            inflater = LayoutInflater.from(parent.context)
        }
    }

    fun setListener(listener: ChatCallbacks) {
        this.listener = listener
    }

    fun clearListener() {
        this.listener = null
    }

    fun setThemeController(themeController: app.chatstyle.MessageDrawables) {
        this.themeController = themeController
    }

    /**
     * The view type is decoded back to a MessageViewType, which drives both the inflated layout
     * and the holder class.
     */
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        init(parent)

        val type = MessageViewType.forViewType(viewType)
        val view = createContentView(parent, type)
        val isCustomer = type.isCustomerMessage

        // Text, video, image, file and knowledge-base types get a TextMessageViewHolder, which is
        // told whether the message is the customer's and uses this adapter as its callbacks.
        return when {
            type.isText || type.isVideo || type.isImage || type.isFile
                    || type.isKnowledgeBase || type.isKnowledgeBaseItem -> TextMessageViewHolder(
                view,
                themeController,
                isCustomer,
                this
            )
            // Any system type not matched above, including a loading one, gets a DateViewHolder.
            // Every other type falls to a ProgressViewHolder, which gets no callbacks.
            type.isSystem -> DateViewHolder(view, themeController, this)
            else -> ProgressViewHolder(view, themeController)
        }
    }

    private fun createContentView(parent: ViewGroup, type: MessageViewType): View {
        val view = inflateLayout(parent, type)
        // A type that is both loading and system keeps only its outer layout, with no inner
        // content.
        if (type.isLoading && type.isSystem) return view
        val typeLayoutRes = layoutsRtlController.getTypeLayout(type)
        // If the outer layout has no content_container, the safe call skips the inner layout
        // without error. The inner view is inflated with attachToRoot false so the container's
        // layout params apply, then added by hand.
        view.findViewById<FrameLayout>(R.id.content_container)
            ?.let { it.addView(inflater.inflate(typeLayoutRes, it, false)) }
        return view
    }

    private fun inflateLayout(parent: ViewGroup, type: MessageViewType): View {
        return when {
            // For bubbles, getBubbleLayout receives true for agent messages and false for customer
            // messages.
            type.isAgentMessage || type.isCustomerMessage -> inflater.inflate(
                layoutsRtlController.getBubbleLayout(type.isAgentMessage),
                parent,
                false
            )
            else -> inflater.inflate(layoutsRtlController.getMessageLayout(type), parent, false)
        }
    }

    /**
     * The pool is created and started once, but startLoading runs on every call, so calling this
     * again queues another round of prefetching.
     */
    fun setupViewPool(context: Context) {
        if (!::viewPool.isInitialized) {
            viewPool = PrefetchRecycledViewPool(context, this).also {
                it.start()
            }
        }
        startLoading(viewPool)
    }

    /**
     * With no listener set, or after clearListener, this and every forwarding member below drop
     * the call or return null.
     */
    override fun onMessageTap(messageId: String?, model: Message) {
        listener?.onMessageTap(messageId, model)
    }

    override val loadState: Agent?
        get() = listener?.loadState

    override val refreshState: Agent?
        get() = listener?.refreshState

    override fun getLoadStateAt(position: Int?): Agent? {
        return listener?.getLoadStateAt(position)
    }

    override fun onMessageReply(
        messageId: String?,
        text: String?,
        attachment: Attachment?,
        message: Message
    ) {
        listener?.onMessageReply(messageId, text, attachment, message)
    }

    override fun onReactionAdded(
        messageId: String?,
        emoji: BroadcastType?,
        position: Int?
    ) {
        listener?.onReactionAdded(messageId, emoji, position)
    }

    override fun onActionSelected(article: Article) {
        listener?.onActionSelected(article)
    }

    override fun onReactionSelected(
        messageId: String?,
        reaction: BroadcastType?,
        position: Int?
    ) {
        listener?.onReactionSelected(messageId, reaction, position)
    }

    override fun onReactionRemoved(
        messageId: String?,
        reaction: BroadcastType?,
        position: Int?
    ) {
        listener?.onReactionRemoved(messageId, reaction, position)
    }

    override fun onAttachmentTap(
        url: String?,
        attachment: Attachment?,
        messageId: String?
    ) {
        listener?.onAttachmentTap(url, attachment, messageId)
    }

    override fun onDetailsAction(
        emoji: String?,
        messageId: String?,
        clientId: String?,
        sessionId: String?,
        token: String?,
        reaction: BroadcastType?,
        position: Int?
    ) {
        listener?.onDetailsAction(
            emoji,
            messageId,
            clientId,
            sessionId,
            token,
            reaction,
            position
        )
    }

    override fun onVideoPreviewLoaded(
        videoId: String?,
        callback: (VideoPreviewModel) -> Unit
    ) {
        listener?.onVideoPreviewLoaded(videoId, callback)
    }

    override fun onRetry() {
        listener?.onRetry()
    }

    override fun onActionsRequested(
        position: Int,
        callback: (Message.Article) -> Unit
    ) {
        listener?.onActionsRequested(position, callback)
    }

    // Prefetches view holders for every view type except NONE, more of them for text messages.
    private fun startLoading(loader: ViewHolderFactory) {
        // Runs on Dispatchers.Main, taken from coroutineContext.
        launch {
            MessageViewType.values()
                .filter { it != MessageViewType.NONE }
                .forEach { type ->
                    val viewType = type.viewType
                    val span = when (type) {
                        // Agent and customer text messages get 30 pre-built holders each, and
                        // every other type except NONE gets 2.
                        MessageViewType.TEXT_AGENT, MessageViewType.TEXT_CUSTOMER -> 30
                        else -> 2
                    }
                    loader.prefetchViewHolders(
                        viewType,
                        span
                    ) { parent, itemViewType ->
                        withContext(this@launch.coroutineContext) {
                            onCreateViewHolder(parent, itemViewType)
                        }
                    }
                }
        }
    }
}
