/*
 * Queues outgoing chat messages (chunked text, file attachments, bot replies) and sends them one
 * at a time through ChatApi or BotApi, reporting added, sent, failed, created-chat and canceled
 * outcomes to weakly held MessageListeners. A file message first waits for a WorkManager upload;
 * when the worker's output arrives, the file info is attached to every message waiting on that
 * file name and each is enqueued. processQueue takes the selected chat's message first, is guarded
 * by the busy flag, and calls itself again from its finally block so the queue drains. Without
 * network it puts the message back and starts a polling job that resumes sending once connected.
 * Upload progress goes to UploadListeners keyed by file name, and listener changes made during a
 * notification are applied after it.
 */
package app.message

import android.content.Context
import android.util.Log
import android.util.SparseArray
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.work.Data
import androidx.work.WorkInfo
import androidx.work.WorkManager
import api.BotApi
import api.ChatApi
import app.attachment.Attachment
import app.extensions.isNetworkConnected
import app.extensions.isPermanentError
import app.extensions.isRetryableError
import app.extensions.removeWeakReference
import app.log.Logger
import app.chat.message.Message.AnswerVariant
import app.chat.message.Message.BotParameters
import chat.message.ConversationPayload
import chat.message.KbOutModel
import chat.message.Message
import chat.message.MessageBody
import chat.message.MessageDto
import com.synevik.library.repository.models.remote.chats.chat_list_item.NChatData
import com.synevik.library.repository.models.remote.messages.NMessage
import com.synevik.library.utils.upload_download.UploadWorker
import java.lang.ref.WeakReference
import java.util.UUID
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * senderCache defaults to an in-memory queue, maxFileSize is compared with Attachment.size in
 * sendFile, and sender is written as the from field of every built message.
 */
class MessageSender(
    private val context: Context,
    private val api: ChatApi,
    private val botApi: BotApi,
    private val senderCache: MessageQueue = InMemoryMessageQueue(),
    private val maxFileSize: Int = 16194304,
    private val sender: String = "client",
) : CoroutineScope, LifecycleOwner {

    /**
     * Every callback has an empty default body, so an implementer overrides only the events it
     * needs.
     */
    interface MessageListener {
        fun onMessagesAdded(data: List<Message>) = Unit

        fun onMessageSent(message: NMessage?) = Unit

        fun onError(messageCode: String) = Unit

        fun onChatCreated(chatData: NChatData) = Unit

        fun onMessageCanceled(message: Message) = Unit
    }

    /**
     * The id keys fileNamesById, so each listener id is tied to one file name at a time.
     */
    interface UploadListener {
        val id: Int
        fun onUploadProgressChanged(fileName: String?, progress: Float)
        fun onUploadStateChanged(fileName: String?, isCanceled: Boolean)
    }

    /**
     * The network-polling retry job; while it is non-null, startRetryJob does not start a second
     * one.
     */
    private var job: Job? = null
    /**
     * The registry makes this class the LifecycleOwner for the WorkInfo LiveData observers, and
     * init moves it to STARTED so those observers receive updates.
     */
    private var lifecycleRegistry = LifecycleRegistry(this)
    /**
     * buildMessage writes this value as the message index when sender is "agent"; the agentId
     * parameters of the methods below shadow it.
     */
    private var agentId: Int = -1
    /**
     * The copy-on-write set lets listeners be added or removed while it is being iterated, and a
     * cleared weak reference is skipped because get() returns null.
     */
    private val listeners = CopyOnWriteArraySet<WeakReference<MessageListener>>()
    private val progressListeners = mutableMapOf<String, MutableList<WeakReference<UploadListener>>>()
    /**
     * Lets removeProgressListener find a listener's list from its id alone; adding a second
     * listener with the same id overwrites the earlier name.
     */
    private val fileNamesById = SparseArray<String>()
    /**
     * File messages by client id, kept from sendFile until they are sent or their upload is
     * canceled.
     */
    private val messagesByCid = mutableMapOf<String, Message>()
    /**
     * Client ids of the messages waiting on one file name, so several sends of the same name share
     * a single upload.
     */
    private val cidsByFileName = mutableMapOf<String, MutableList<String>>()
    /**
     * Presence of an entry means an upload is running for that name; it blocks a second upload and
     * drives isUploading.
     */
    private val workIds = mutableMapOf<String, UUID>()
    private val pendingProgressListeners = mutableMapOf<String, WeakReference<UploadListener>>()
    private val pendingListeners = mutableListOf<WeakReference<UploadListener>>()
    /**
     * Finished uploads by original file name, so a later sendFile with the same name reuses the
     * info instead of uploading again.
     */
    private val uploadedFiles = mutableMapOf<String, Message.FileInfo>()
    /**
     * Keyed by client id, each value is either a Pair of text and email text or an Attachment, and
     * resendPending tells them apart by type.
     */
    private val pendingFiles = mutableMapOf<String, Any>()

    // While listeners are being notified, listener changes are deferred and applied afterwards
    private var notifying = false
    /**
     * True while one send coroutine is running, which keeps the sends to one at a time.
     */
    private var busy = false
    private var idCounter: Int = 0
    private var selectedChatId: Int? = null

    /**
     * launch uses this context, so the send coroutines and the listener calls made from them run
     * on the main dispatcher.
     */
    override val coroutineContext: CoroutineContext
        get() = SupervisorJob() + Dispatchers.Main

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    init {
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
        lifecycleRegistry.currentState = Lifecycle.State.STARTED
    }

    /**
     * Returns the current value and then increments it: the first call gives 0, the next 1.
     */
    fun nextId(): Int {
        return idCounter++
    }

    /**
     * The chat is selected before processQueue runs so that the queue's take picks this chat's
     * message first; the messages the queue still holds for the chat are then reported, and
     * nothing is reported if there are none.
     */
    fun selectChat(chatId: Int) {
        selectedChatId = chatId

        processQueue()

        val messages = senderCache.listFor(chatId)
        if (messages.isNotEmpty()) {
            listeners.forEach {
                it.get()?.onMessagesAdded(messages)
            }
        }
    }

    /**
     * When both text and an attachment are given, the attachment is stored because it is written
     * last.
     */
    fun storePendingFile(
        uuid: String,
        text: String?,
        emailText: String?,
        attachment: Attachment?,
    ) {
        if (text != null) {
            pendingFiles[uuid] = text to emailText
        }
        if (attachment != null) {
            pendingFiles[uuid] = attachment
        }
    }

    /**
     * Replays a stored entry through sendText or sendFile; nothing happens if there is no entry,
     * and the entry is not removed here.
     */
    fun resendPending(order: Int?, uuid: UUID, departmentId: String? = null, isInClient: Boolean = false, agentId: Int? = null) {
        pendingFiles[uuid.toString()]?.let {
            if (it is Pair<*, *>) {
                sendText(order, it.first as String, it.second as String?, departmentId, isInClient, isBot = false, agentId, isPrivate = false)
            }
            if (it is Attachment) {
                sendFile(order, it)
            }
        }
    }

    fun sendText(
        order: Int?,
        text: String?,
        emailText: String? = null,
        departmentId: String? = null,
        isInClient: Boolean = false,
        isBot: Boolean = false,
        agentId: Int? = null,
        isPrivate: Boolean = false,
        ordinal: Int? = null,
    ) {
        // A null text returns before any listener is called.
        if (text == null) return

        // Long texts are sent as several messages of at most 5000 characters
        val now = System.currentTimeMillis()
        // For example, 12000 characters become chunks of 5000, 5000 and 2000 with timestamps now,
        // now+10 and now+20, so the parts keep their order; isBot becomes the delivered flag.
        val messages = text.chunked(5000).mapIndexed { index, chunk ->
            buildMessage(order, chunk, now + index * 10L, emailText = emailText, isDelivered = isBot, departmentId = departmentId, isInClient = isInClient, agentId = agentId, ordinal = ordinal, isPrivate = isPrivate)
        }

        // Listeners hear of the messages before they are enqueued, so the added event always comes
        // before any send result.
        listeners.forEach {
            it.get()?.onMessagesAdded(messages)
        }

        messages.forEach {
            enqueueMessage(it)
        }
    }

    fun sendFile(order: Int?, attachment: Attachment?, isBot: Boolean = false, agentId: Int? = null) {
        val file = attachment ?: return

        // An oversized file only raises onError("error_file_size"); no message is built or queued.
        if (file.size > maxFileSize) {
            listeners.forEach {
                it.get()?.onError("error_file_size")
            }
            return
        }

        val message = buildMessage(order, attachment = file, isDelivered = isBot, agentId = agentId)
        listeners.forEach {
            it.get()?.onMessagesAdded(listOf(message))
        }

        messagesByCid[message.clientId] = message
        // A null name becomes the empty key, so all nameless attachments share one upload entry.
        val fileName = file.name.orEmpty()
        cidsByFileName.getOrPut(fileName) { mutableListOf() }
        cidsByFileName[fileName]?.add(message.clientId)
        // There are three cases. If the file is already uploaded, its info is attached and the
        // message is queued. If an upload is running, the message only waits, since its id is
        // registered above. Otherwise a new upload starts.
        val uploadedInfo = uploadedFiles[fileName]
        if (uploadedInfo != null) {
            message.file = uploadedInfo
            enqueueMessage(message)
        } else if (workIds[fileName] == null) {
            val id = UploadWorker.enqueue(context, file, message.clientId, order)
            workIds[fileName] = id
            val workInfoLiveData = WorkManager.getInstance(this@MessageSender.context).getWorkInfoByIdLiveData(id)
            // The observer detaches itself once the work reaches a finished state, so each upload
            // is observed only until it ends.
            workInfoLiveData.observe(this@MessageSender) {
                onWorkInfoChanged(it)
                if (it.state.isFinished) {
                    workInfoLiveData.removeObservers(this@MessageSender)
                }
            }
        }
    }

    /**
     * The message text is the chosen answer's value, or else the free reply; buildMessage adds a
     * bot query only when botParameters and one of the two are present.
     */
    fun sendReply(order: Int?, botParameters: BotParameters? = null, answerVariant: AnswerVariant? = null, reply: String? = null, agentId: Int? = null) {
        val message = buildMessage(order, botParameters = botParameters, answer = answerVariant, reply = reply, agentId = agentId).apply {
            text = answerVariant?.value ?: reply
        }

        listeners.forEach {
            it.get()?.onMessagesAdded(listOf(message))
        }

        enqueueMessage(message)
    }

    /**
     * Called after a successful send. It stops tracking the message, clears the upload entry for
     * its file name so isUploading turns false, and drops the name's waiting list once it is
     * empty.
     */
    private fun removeMessage(message: Message) {
        val fileName = message.file?.originalFilename

        messagesByCid.remove(message.clientId)
        workIds.remove(fileName)
        cidsByFileName[fileName]
            ?.apply {
                   removeAll { it == message.clientId }
                   if (isEmpty()) cidsByFileName.remove(fileName)
            }
    }

    private fun onWorkInfoChanged(workInfo: WorkInfo) {
        val data = workInfo.outputData
        // On failure, listeners are told the upload was canceled and the work id is freed so a
        // later send of that name starts a new upload, while the waiting client ids stay
        // registered.
        if (workInfo.state == WorkInfo.State.FAILED) {
            val fileName = data.getString("fileName")
            progressListeners[fileName]?.forEach { it.get()?.onUploadStateChanged(fileName, true) }
            workIds.remove(fileName)
            return
        }

        // Empty output data means the work is still running and only reports progress
        val isProgress = data.keyValueMap.isEmpty()
        if (isProgress) {
            onUploadProgress(workInfo.progress)
        } else {
            // The finished worker's output is read under the keys originalFilename, cdnName,
            // format, bytes (0 if absent) and mimeType.
            val fileName = data.getString("originalFilename")
            val fileInfo = Message.FileInfo.Builder().let {
                it.setCdnName(data.getString("cdnName"))
                it.setExtension(data.getString("format"))
                it.setOriginalFilename(fileName)
                it.setSize(data.getLong("bytes", 0))
                it.setResourceType(data.getString("mimeType"))
                it.build()
            }
            // Every message waiting on the name gets the info and is enqueued; the ids are not
            // cleared here, because removeMessage drops each one after its own send.
            if (fileName != null && fileInfo != null) {
                uploadedFiles[fileName] = fileInfo
                cidsByFileName[fileName]?.mapNotNull { messagesByCid[it] }?.mapNotNull { message ->
                    message.apply { file = fileInfo }
                }?.forEach { message -> enqueueMessage(message) }
            }
        }
    }

    private fun onUploadProgress(data: Data) {
        val fileName = data.getString("fileName")
        val progress = data.getFloat("progress", 0f)
        // While notifying is set, adds and removes made from inside callbacks go to the pending
        // collections instead of changing the list being iterated; progress defaults to 0f.
        notifying = true
        progressListeners[fileName]?.forEach { it.get()?.onUploadProgressChanged(fileName, progress) }
        notifying = false
        notifyPending()
    }

    /**
     * Applies the deferred adds and then the deferred removes. Since notifying is false by now,
     * the calls go straight through, and listeners already collected are dropped.
     */
    private fun notifyPending() {
        pendingProgressListeners.forEach { (fileName, ref) ->
            val listener = ref.get()
            if (listener != null) {
                addProgressListener(fileName, listener)
            }
        }
        pendingProgressListeners.clear()

        pendingListeners.forEach { ref ->
            val listener = ref.get()
            if (listener != null) {
                removeProgressListener(listener)
            }
        }
        pendingListeners.clear()
    }

    private fun enqueueMessage(message: Message) {
        senderCache.add(message)

        processQueue()
    }

    private fun processQueue() {
        // The selected chat's message is taken first and any queued message after that; an empty
        // queue ends the drain.
        val queueMessage = senderCache.take(selectedChatId) ?: senderCache.takeFirst() ?: return
        if (hasNetwork() && !busy) {
            busy = true
            launch(Dispatchers.Main) {
                val message = queueMessage
                try {
                    val body = MessageDto(message)
                    val department = message.department
                    val agentId = message.agentId

                    // The first matching flag picks the call: hidden, then read, then delivered,
                    // then hasOrdinal, with a plain send as the default.
                    if (message.hidden) {
                        val params = hashMapOf<String, Any>(
                            "message" to body,
                        )
                        department?.let { params["department"] = it }

                        // A null response makes !! throw, and the catch below handles it like any
                        // other send failure.
                        val chatData = api.replyBroadcastChatAsync(message.order, params)!!.data
                        listeners.forEach {
                            it.get()?.onChatCreated(chatData)
                        }
                    } else
                        if (message.read) {
                            val payload = with(message) { ConversationPayload(body, department, agentId) }
                            val chatData = api.createChatAsync(payload)!!.data
                            listeners.forEach {
                                it.get()?.onChatCreated(chatData)
                            }
                        } else if (message.delivered) {
                            // A missing attachments value throws here and is handled in the catch
                            // as a failed send.
                            val topic = message.attachments ?: throw IllegalArgumentException("Bot answer is null")
                            val response = botApi.sendBotResponse(topic)?.data
                            // The client id is copied onto the server response so listeners can
                            // match it to the local message.
                            response?.cid = message.clientId
                            listeners.forEach {
                                it.get()?.onMessageSent(response)
                            }
                        } else if (message.hasOrdinal) {
                            val result = api.updateMessageAsync(message.order, message.ordinal ?: -1, MessageBody(message))?.data
                            listeners.forEach {
                                it.get()?.onMessageSent(result)
                            }
                        } else {
                            val response = api.sendMessageAsync(message.order, body)?.data
                            listeners.forEach {
                                it.get()?.onMessageSent(response)
                            }
                        }
                    // Tracking is cleared only when the branch above completed without an
                    // exception.
                    removeMessage(message)
                } catch (e: Exception) {
                    Logger.logException("HCMessagesSender", e)
                    // After a permanent error, a message with neither read nor hidden set gets
                    // read set and is requeued, so its next attempt goes through the createChat
                    // branch; this path raises no onError.
                    if (isPermanentError(e) && !message.read && !message.hidden) {
                        message.read = true
                        senderCache.add(message)
                    } else {
                        // A retryable error requeues the message and waits RETRY_DELAY with busy
                        // still set; any other error stores the text and attachment metadata for
                        // resendPending.
                        if (isRetryableError(e)) {
                            senderCache.add(message)
                            // The queue stays busy for a pause, so a failing server is not asked again at once.
                            delay(RETRY_DELAY)
                            resendSelected()
                        } else {
                            storePendingFile(message.clientId, message.text, message.emailText, message.file?.metadata)
                        }

                        // Both of these paths report the error, falling back to "unknown error"
                        // when it has no message.
                        listeners.forEach {
                            it.get()?.onError(e.localizedMessage ?: "unknown error")
                        }
                    }
                } finally {
                    // Every attempt, successful or not, pulls the next message, the selected chat's
                    // first. This keeps the queue draining one message at a time.
                    busy = false
                    processQueue()
                }
            }
        } else {
            // Put the message back and retry once the network is available
            senderCache.add(queueMessage)
            // Only one polling job runs however many messages are put back while offline.
            startRetryJob()
        }
    }

    private fun startRetryJob() {
        val retryJob = job
        if (retryJob != null) return

        job = launch {
            // Checks every 200 ms until a network is present, then re-enqueues the selected chat's
            // message and clears job so a later offline spell can start a new poll.
            runAfterNetworkCheck(checkingDelay = 200L) {
                resendSelected()
                job?.cancel()
                job = null
            }
        }
    }

    private fun resendSelected() {
        // Takes at most one message for the selected chat and re-enqueues it, which also restarts
        // processQueue; the labeled run only leaves the block, and nothing happens if the take
        // returns null.
        run breaking@{ senderCache.take(selectedChatId)?.also { enqueueMessage(it); return@breaking } }
    }

    /**
     * Waits delayMillis and then either runs the action at once when checkingDelay is zero or
     * less, or checks the network immediately and then every checkingDelay ms until a check
     * succeeds.
     */
    private suspend fun runAfterNetworkCheck(
        delayMillis: Long = 0,
        checkingDelay: Long = 0,
        onNetworkReady: () -> Unit,
    ) = coroutineScope {
        delay(delayMillis)
        if (checkingDelay <= 0) {
            onNetworkReady()
        } else {
            while (true) {
                val hasNetwork = hasNetwork()
                if (hasNetwork) {
                    Log.d("HCMessagesSender", "has network")
                    onNetworkReady()
                    break
                }
                delay(checkingDelay)
            }
        }
    }

    private fun hasNetwork(): Boolean = context.isNetworkConnected()

    /**
     * Only a weak reference is kept, so the caller must hold the listener strongly or it silently
     * stops receiving events.
     */
    fun addListener(listener: MessageListener) {
        listeners.add(WeakReference(listener))
    }

    fun removeListener(listener: MessageListener) {
        removeWeakReference(listeners, listener)
    }

    fun addProgressListener(fileName: String, listener: UploadListener) {
        // While a notification is in progress, only the last deferred add per file name is kept,
        // since the pending map is keyed by name.
        if (notifying) {
            pendingProgressListeners[fileName] = WeakReference(listener)
            return
        }

        fileNamesById.put(listener.id, fileName)
        progressListeners.getOrPut(fileName) { mutableListOf() }.add(WeakReference(listener))
    }

    fun removeProgressListener(listener: UploadListener) {
        if (notifying) {
            pendingListeners.add(WeakReference(listener))
            return
        }

        val fileName = fileNamesById.get(listener.id)
        progressListeners[fileName]?.let {
            // Also removes references whose listeners have been collected.
            it.removeAll { ref -> ref.get() == null || ref.get() == listener }
            if (it.isEmpty()) {
                progressListeners.remove(fileName)
            }
        }
        fileNamesById.remove(listener.id)
    }

    fun isUploading(fileName: String?): Boolean = workIds[fileName] != null

    /**
     * Cancels the work, tells the name's progress listeners the upload was canceled, and reports
     * every waiting message as canceled.
     */
    fun cancelUpload(fileName: String?) {
        val id = workIds[fileName]
        if (id != null) {
            WorkManager.getInstance(context).cancelWorkById(id)

            // The flag also covers the onMessageCanceled callbacks, so listener changes made in
            // them are deferred to notifyPending.
            notifying = true
            progressListeners[fileName]?.forEach {
                it.get()?.onUploadStateChanged(fileName, true)
            }
            workIds.remove(fileName)
            // The messages waiting on the upload go with it, so a later file of that name sends only itself.
            cidsByFileName.remove(fileName)?.mapNotNull { messagesByCid.remove(it) }?.forEach { message ->
                listeners.forEach { it.get()?.onMessageCanceled(message) }
            }
            notifying = false
            notifyPending()
        } else {
            // When no upload is running for the name, only a debug line is logged.
            Logger.debug("HCMessagesSender", "Upload worker not found")
        }
    }

    private fun buildMessage(
        order: Int?,
        text: String? = null,
        timestamp: Long = System.currentTimeMillis(),
        attachment: Attachment? = null,
        isDelivered: Boolean = false,
        departmentId: String? = null,
        isInClient: Boolean = false,
        knowledgeBase: KbOutModel? = null,
        agentId: Int? = null,
        ordinal: Int? = null,
        isPrivate: Boolean = false,
        emailText: String? = null,
        botParameters: BotParameters? = null,
        answer: AnswerVariant? = null,
        reply: String? = null,
    ): Message {
        // File info is built only when an attachment is given, and the attachment itself is stored
        // as metadata so a failed send can keep it for resendPending.
        val fileInfo = attachment?.let {
            Message.FileInfo.Builder().let { fileInfoBuilder ->
                fileInfoBuilder.setExtension(it.extension)
                fileInfoBuilder.setOriginalFilename(it.name)
                fileInfoBuilder.setSize(it.size)
                fileInfoBuilder.setMetadata(attachment)
                fileInfoBuilder.setResourceType(it.resourceType)
                fileInfoBuilder.build()
            }
        }

        // The bot query is built only when botParameters are present and either an answer or a
        // reply was given; otherwise the message has no query.
        val queryAttribute = if (botParameters != null) {
            if (answer == null && reply == null) {
                null
            } else {
                Message.BotResponseBody.QueryBuilder().let {
                    it.setQuery(BOT_QUERY)
                    it.setWorkflowId(botParameters.workflow)
                    it.setValue(reply)
                    it.setOption(answer?.id)
                    it.setReplyId(botParameters.externalId)
                    it.build()
                }
            }
        } else {
            null
        }

        return Message.Builder().let {
            it.setOrdinal(ordinal)
            it.setOrder(order)
            // A department id that does not parse as an integer is passed as null.
            it.setDepartment(departmentId?.toIntOrNull(), isInClient)
            it.setText(text)
            it.setTimestamp(timestamp)
            it.setFrom(sender)
            it.setDelivered(isDelivered)
            it.setFile(fileInfo)
            it.setQuery(queryAttribute)
            it.setPrivate(isPrivate)
            it.setAgentId(agentId)
            it.setKnowledgeBase(knowledgeBase)
            it.setEmailText(emailText)

            if (sender == "agent") {
                it.setIndex(this.agentId)
            }

            it.build()
        }
    }

    companion object {
        /**
         * Pause in milliseconds after a retryable send error before the selected chat's message is
         * retried.
         */
        private const val RETRY_DELAY = 1000L

        /**
         * GraphQL mutation text; each ${'$'} puts a literal dollar sign into the raw string.
         */
        private const val BOT_QUERY = """
      
      mutation(${'$'}reply: WorkflowOptionSelectionReply!) {
        optionSelectionReply(reply: ${'$'}reply){
          state
        }
      }
    """
    }
}
