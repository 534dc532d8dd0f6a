/*
 * Runs one chat screen. setupViews opens the chat in ChatViewModel, builds a reversed message list
 * with paging and a scroll-down button, and may cover the screen with a pre-chat form.
 * setupListeners wires the toolbar, the input and the widget containers. observeData feeds the
 * view model's LiveData into the adapter, placeholder, toolbar and containers. User actions (send,
 * edit, bot replies, rating, ending the chat, resending) go back through the view model, while row
 * callbacks open links, articles, image previews or downloads. A static reference to the resumed
 * instance lets other code ask which chat is in front.
 */
package app.chat

import android.content.ComponentCallbacks
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.attachment.Attachment
import app.bottommenu.ActionMenuItem
import app.bottommenu.BottomMenu
import app.chat.dialog.showMenu
import app.chat.event.ChatEvent
import app.chat.event.MessageBatch
import app.chat.message.Message
import app.chat.message.endChatActions
import app.chat.message.messageActions
import app.chat.message.pickerActions
import app.databinding.HcChatBinding2
import app.dorveno.ui.DorveNoFormFragment
import app.decoration.SpacingItemDecoration
import app.extensions.copyToClipboard
import app.extensions.dialPhone
import app.extensions.getColorCompat
import app.extensions.hideKeyboard
import app.extensions.openUrl
import com.synevik.library.ui.screens.knowledge_base.article.HcKbArticleActivity
import app.extensions.sendEmail
import app.extensions.showToast
import app.filepicker.FilePickerActivity
import app.paging.EndlessScrollListener
import app.screen.BaseFragment
import app.text.DebouncedTextWatcher2
import app.text.TypingIndicator
import chat.Agent
import chat.adapter.ChatAdapter
import chat.adapter.ChatCallbacks
import chat.adapter.MessageAdapter
import com.gapps.library.api.VideoService
import com.synevik.library.R
import com.synevik.library.core.SyneVik
import com.synevik.library.core.models.user.HCUser
import com.gapps.library.api.models.video.VideoPreviewModel
import com.synevik.library.repository.models.LoadingState
import com.synevik.library.ui.screens.previewer_image.HCImagePreviewerActivity
import com.synevik.library.utils.views.additional_chat_container.AdditionalChatContainer
import com.synevik.library.utils.views.additional_chat_container.UnderKeyboardAdditionalChatContainer
import com.synevik.library.utils.views.toolbar.HCToolbarView
import download.FileDownloader
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.inject
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * The chat screen: the message list (newest at the bottom), the input with typing reports, the
 * bot answer and rating containers and the toolbar. Rows report taps through ChatCallbacks.
 */
internal class ChatFragment : BaseFragment(), ChatCallbacks, DebouncedTextWatcher2.Listener, TypingIndicator.Listener,
    AdditionalChatContainer.AdditionalChatContainerListener, UnderKeyboardAdditionalChatContainer.UnderKeyboardListener,
    DorveNoFormFragment.DorveNoFormListener {

    /** The host activity: closes the SDK (onAction) or the chat (hideChat). */
    interface Listener : ScreenCallback {
        /**
         * Called when the chat is dismissed or the last screen closes; whenever a Listener host
         * exists it takes precedence over the navigator.
         */
        fun hideChat()
    }

    /** A parent that shows chats inside itself. */
    interface ChatNavigator {
        /**
         * Fallback used only when the host is not a Listener, both for ChatEvent.Dismiss and for
         * onLastScreenClosed.
         */
        fun onBack()
        /**
         * Fallback for the toolbar close button when the host activity is not a Listener.
         */
        fun onAction()
    }

    /**
     * Non-null only between onCreateView and onDestroyView; binding throws outside that window, so
     * code that can run later reads _binding with null checks instead.
     */
    private var _binding: HcChatBinding2? = null
    private val binding get() = _binding!!
    /**
     * Resolved lazily through Koin, with this fragment as the ViewModelStoreOwner, so the view
     * model is scoped to this fragment's ViewModelStore.
     */
    private val chatViewModel: ChatViewModel by lazy(ViewModelLazyProvider(this, null, ViewModelOwnerProvider(this), null))
    /**
     * A different ChatViewModel type, read here only to ask whether the pre-chat form is required.
     */
    private val preChatViewModel: app.ui.ChatViewModel by viewModel()
    private val videoService: VideoService by inject()
    private var listener: Listener? = null
    private var navigator: ChatNavigator? = null
    /**
     * Created with the fragment rather than the view; its listener is set in setupViews and
     * cleared in onDestroyView.
     */
    private val chatAdapter = ChatAdapter()
    /**
     * Assigned in setupViews; any use before that throws UninitializedPropertyAccessException,
     * including the agent getters below.
     */
    private lateinit var messageAdapter: MessageAdapter
    private var typingIndicator: TypingIndicator? = null
    /**
     * The bot question from the last ParametersEvent. send() answers it with typed text while the
     * under-keyboard input is visible, and it is cleared once answered by text or by option.
     */
    private var botParameters: Message.BotParameters? = null
    /**
     * Set by the EDIT menu action; the next send() edits this message by server id instead of
     * posting a new one, and the field is cleared after any send.
     */
    private var editedMessage: Message? = null
    /**
     * Messages that arrived while the user was scrolled up into history; shown on fabDown and
     * reset to 0 when the list reaches the bottom.
     */
    private var unseenCount = 0
    /** The department the pre-chat form chose: a new chat's first message goes to it. */
    private var departmentId: String? = null

    /**
     * Registered in a field initializer because the Activity Result API needs registration before
     * the fragment is created. A cancelled pick yields a null uri and sends nothing.
     */
    private val filePicker = registerForActivityResult(FilePickerActivity.Pick()) { uri: Uri? ->
        uri?.let { chatViewModel.sendFile(Attachment(requireContext(), it)) }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Both casts may fail quietly; with neither host, dismissal and the close button do
        // nothing.
        listener = context as? Listener
        navigator = parentFragment as? ChatNavigator
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToParent is false because the fragment manager adds the returned view to the
        // container itself.
        _binding = HcChatBinding2.inflate(inflater, container, false)
        return binding.root
    }

    /** Files other than images are downloaded, then opened in the system's viewer. */
    private val downloader by lazy {
        // Built on first use in onResume, which also registers it. A ready file opens through an
        // ACTION_VIEW intent that grants read access to its URI; silent completion and failure are
        // ignored.
        FileDownloader(requireContext()).apply {
            listener = object : FileDownloader.DownloadListener {
                override fun onFileReady(uri: Uri, mimeType: String) =
                    startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, mimeType).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))

                override fun onSilentComplete() = Unit

                override fun onFailed() = Unit
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Marks this instance as the foreground chat for isOpened; onPause clears it again.
        opened = this
        downloader.register()
    }

    override fun onPause() {
        opened = null
        // The current input is saved as the chat's draft on every pause, and setupViews puts it
        // back into the input.
        chatViewModel.saveDraft(binding.edtMsg.text?.toString())
        // Undoes the register call made in onResume.
        downloader.unregister()
        super.onPause()
    }

    override fun onDestroyView() {
        // The typing indicator and the adapter's listener are released before the binding is
        // dropped.
        typingIndicator?.clear()
        chatAdapter.clearListener()
        _binding = null
        super.onDestroyView()
    }

    override fun setupViews() {
        val args = requireArguments()
        // A missing chat id argument becomes -1. A negative chatId means no chat exists yet: it
        // hides the more button and allows the pre-chat form.
        chatViewModel.openChat(args.getInt(ARG_CHAT_ID, -1), args.getBoolean(ARG_AGENT_CHAT))
        // The chat's draft (kept when the screen paused) goes back into the input.
        chatViewModel.launch { chatViewModel.chatRepository.loadDraftMessage(chatViewModel.chatId)?.let { _binding?.edtMsg?.setText(it) } }
        val theme = messageDrawables.theme
        val context = requireContext()
        with(binding) {
            container.setBackgroundColor(context.getColorCompat(theme.chatArea.backgroundColor))
            toolbarView.applyTheme(theme)
            toolbarView.setTitle(getString(R.string.hc_support_team, chatViewModel.chatRepository.supportTeamName))
            // The home button shows unless the caller passed changeToolbarScreen = false.
            toolbarView.setHomeButtonVisible(args.getBoolean(ARG_CHANGE_TOOLBAR, true))
            // The end-chat menu only applies to an existing chat; onNewMessages re-evaluates this
            // once the chat has an id.
            toolbarView.setMoreButtonVisible(chatViewModel.chatId >= 0)
            hcBrandingView.setTheme(theme)
            hcBrandingView.isVisible = chatViewModel.isBrandingOn
            messageAreaContainer.expand()
            fabDown.applyTheme(theme)
            // Stays hidden until the user scrolls away from the bottom.
            fabDown.isVisible = false
            hcAdditionalWidgetsContainer.onThemeChanged(messageDrawables)
            hcUnderKeyboardAdditionalWidgetsContainer.onThemeChanged(messageDrawables)
            placeholder.setProgressColor(context.getColorCompat(theme.chatArea.progressViewsColor))
        }
        typingIndicator = TypingIndicator(context, this)
        chatAdapter.setListener(this)
        chatAdapter.setThemeController(messageDrawables)
        chatAdapter.setupViewPool(context)
        messageAdapter = MessageAdapter(binding.messagesList, false, chatAdapter)
        with(binding.messagesList) {
            // reverseLayout = true puts position 0 at the bottom. So the newest message is item 0,
            // scrolling to 0 reaches the bottom, and canScrollVertically(1) is true only while the
            // user is up in history.
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, true)
            // Rows draw from the adapter's pool, which setupViewPool prepared above.
            setRecycledViewPool(chatAdapter.viewPool)
            adapter = messageAdapter
            addItemDecoration(SpacingItemDecoration(messageAdapter))
            addOnScrollListener(object : EndlessScrollListener() {
                override fun onLoadMore(page: Int, totalItemCount: Int, view: RecyclerView) {
                    // Passes the number of messages loaded so far as the offset and the server id
                    // of the last item as the anchor. In the reversed list that item is the
                    // topmost and oldest one shown. With 40 loaded messages the offset is 40.
                    chatViewModel.loadPage(messageAdapter.messages.size, messageAdapter.messages.lastOrNull()?.serverId?.toLong())
                }
            })
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // In the reversed list, being unable to scroll down means the newest message
                    // is in view.
                    val atBottom = !recyclerView.canScrollVertically(1)
                    if (atBottom) unseenCount = 0
                    binding.fabDown.setCount(unseenCount)
                    binding.fabDown.isVisible = !atBottom
                }
            })
        }
        // Loads the first page from offset 0, with no anchor message.
        chatViewModel.loadPage(0)
        // Only a chat not yet created can show the pre-chat form. It sits in child_fragments until
        // onDepartmentSelected removes it.
        if (chatViewModel.chatId < 0 && preChatViewModel.isFormRequired) {
            childFragmentManager.beginTransaction().replace(R.id.child_fragments, DorveNoFormFragment.newInstance()).commit()
        }
    }

    override fun setupListeners() {
        with(binding) {
            // Home hides the keyboard and calls navigateBack; close hides it and asks the host
            // (Listener, then navigator) to close.
            toolbarView.setHomeButtonListener(ToolbarHomeAction(toolbarView, this@ChatFragment))
            toolbarView.setCloseButtonListener { ToolbarBackAction(toolbarView, this@ChatFragment)() }
            // The items offered depend on the repository's end-chat setting.
            toolbarView.setMoreButtonListener { showActions(endChatActions(chatViewModel.chatRepository.isEndChatEnabled)) }
            buttonAttachments.setOnClickListener { showActions(pickerActions()) }
            sendIcon.setOnClickListener { send() }
            sendBtn.setOnClickListener { send() }
            // Position 0 is the newest message, at the bottom of the reversed list.
            fabDown.setOnFabClickListener { messagesList.smoothScrollToPosition(0) }
            // The watcher reports typing and text presence back to this fragment's listener
            // methods.
            edtMsg.addTextChangedListener(DebouncedTextWatcher2(listener = this@ChatFragment))
            hcAdditionalWidgetsContainer.setListener(this@ChatFragment)
            hcUnderKeyboardAdditionalWidgetsContainer.setListener(this@ChatFragment)
        }
        attachBackCallback(true)
    }

    override fun observeData() {
        val owner = viewLifecycleOwner
        chatViewModel.messagesState.observe(owner) { state ->
            binding.placeholder.setLoading(state is LoadingState.Loading)
            // A full load replaces every row: the adapter is cleared before the new list is set.
            // onGotMessagesContinues calls setMessages without clearing.
            if (state is LoadingState.Loaded) {
                binding.placeholder.hidePlaceholder()
                messageAdapter.clearMessages()
                messageAdapter.setMessages(state.data.toMutableList())
            }
            // A load error only shows a generic toast; the rows already shown stay.
            if (state is LoadingState.Error) context?.showToast(messageId = R.string.hc_error_handler_unknown)
        }
        // FunctionObserver hands values over untyped, and MessagesContinuesRef casts each one to a
        // loading state of messages. A value that is not a LoadingState would throw
        // ClassCastException.
        chatViewModel.moreMessagesState.observe(owner, FunctionObserver { MessagesContinuesRef(this)(it as LoadingState<out List<Message>>) })
        chatViewModel.newMessageEvent.observe(owner) { onNewMessages(it) }
        chatViewModel.viewState.observe(owner) { onChatEvent(it) }
        // true adds the rating view; false collapses the container.
        chatViewModel.ratingRequested.observe(owner) { requested ->
            if (requested) binding.hcAdditionalWidgetsContainer.addActionView() else binding.hcAdditionalWidgetsContainer.collapse()
        }
        // The first agent answer removes the empty-chat placeholder.
        chatViewModel.agentAnswered.observe(owner) { binding.placeholder.hidePlaceholder() }
        chatViewModel.readMessages.observe(owner) { messageAdapter.markAsRead(it) }
        // Removal uses a stub Message carrying only one id: the server id for deletions, and the
        // local id for cancelled unsent messages.
        chatViewModel.deletedMessage.observe(owner) { messageAdapter.removeMessage(Message(serverId = it)) }
        chatViewModel.canceledMessage.observe(owner) { messageAdapter.removeMessage(Message(id = it)) }
        chatViewModel.typingAgent.observe(owner) { typingIndicator?.showUser(it) }
    }

    /**
     * While a page is being fetched the adapter shows its loading state; a loaded page goes to
     * setMessages without clearing existing rows.
     */
    private fun onGotMessagesContinues(state: LoadingState<out List<Message>>) {
        messageAdapter.setLoading(state is LoadingState.Loading)
        if (state is LoadingState.Loaded) messageAdapter.setMessages(state.data.toMutableList())
    }

    private fun onNewMessages(batch: MessageBatch) {
        messageAdapter.upsertMessages(batch.getMessages())
        // A chat started on this screen has its id by now: it can be ended.
        binding.toolbarView.setMoreButtonVisible(chatViewModel.chatId >= 0)
        // While the user reads history, new messages only raise the count on fabDown: 3 unseen
        // plus a batch of 2 shows 5. At the bottom, the list jumps to the newest message instead.
        if (binding.messagesList.canScrollVertically(1)) {
            unseenCount += batch.getMessages().size
            binding.fabDown.setCount(unseenCount)
        } else {
            binding.messagesList.scrollToPosition(0)
        }
    }

    private fun onChatEvent(event: ChatEvent) {
        // Dismiss prefers the host's hideChat and falls back to the navigator; every other event
        // type is ignored here.
        when (event) {
            is ChatEvent.Dismiss -> listener?.hideChat() ?: navigator?.onBack()
            is ChatEvent.ErrorMessage -> context?.showToast(message = event.message)
            is ChatEvent.ParametersEvent -> {
                // Kept so send() can answer a typed-input question; showInput picks the
                // under-keyboard input from the question's field type.
                botParameters = event.parameters
                binding.hcAdditionalWidgetsContainer.setParameters(event.parameters)
                binding.hcUnderKeyboardAdditionalWidgetsContainer.showInput(event.parameters.fieldType)
            }
            else -> Unit
        }
    }

    /** A pending INT/FLOAT/DATE bot question takes the typed text as its answer. */
    private fun send() {
        // Input made only of whitespace counts as empty and sends nothing.
        val text = binding.edtMsg.text?.toString()?.trim().orEmpty()
        if (text.isEmpty()) return
        val parameters = botParameters
        // Typed text answers a bot question only while its under-keyboard input is visible;
        // otherwise it goes out as a new or edited message.
        if (parameters != null && binding.hcUnderKeyboardAdditionalWidgetsContainer.isContentVisible) {
            chatViewModel.sendReply(parameters, null, text)
            botParameters = null
            binding.hcUnderKeyboardAdditionalWidgetsContainer.hide()
        } else {
            // With an edit pending, the text replaces that message by server id. Otherwise it is
            // sent as new, together with the department chosen in the pre-chat form, which is null
            // if no form was used.
            editedMessage?.let { chatViewModel.editText(it.serverId, text) } ?: chatViewModel.sendText(text, departmentId)
        }
        // Edit mode is dropped after every send, including a bot reply.
        editedMessage = null
        binding.edtMsg.text = null
    }

    private fun showActions(items: List<ActionMenuItem>, message: Message? = null) {
        val menu = BottomMenu.Menu.Builder().setItems(items).build()
        // A message is passed only for the long-press menu; COPY and EDIT read it, while the
        // toolbar and attachment menus pass null.
        showMenu(context, menu, messageDrawables.theme, object : BottomMenu.MenuCallback() {
            override fun onAction(actionId: Int, action: ActionMenuItem.ActionType) {
                when (action) {
                    ActionMenuItem.ActionType.COPY -> message?.text?.let { requireContext().copyToClipboard(it) }
                    ActionMenuItem.ActionType.EDIT -> {
                        // The message text goes into the input, so the next send() edits that
                        // message instead of posting a new one.
                        editedMessage = message
                        binding.edtMsg.setText(message?.text)
                    }
                    ActionMenuItem.ActionType.OPEN_FILE_PICKER -> filePicker.launch(2)
                    ActionMenuItem.ActionType.OPEN_IMAGE_PICKER -> filePicker.launch(1)
                    ActionMenuItem.ActionType.END_CHAT -> chatViewModel.endChat()
                    else -> Unit
                }
            }
        })
    }

    // DorveNoFormFragment.DorveNoFormListener: the pre-chat form reports here.

    override fun onUserInfoSubmitted(user: HCUser, departmentId: String?) {
        // The submitted user is merged into a copy of the current SDK user before updating it;
        // then the department is handled as below.
        SyneVik.updateUser(HCUser.Builder(SyneVik.getUser()).build().merge(user))
        onDepartmentSelected(departmentId)
    }

    /** The form goes and the chat it covered takes the input. */
    override fun onDepartmentSelected(departmentId: String?) {
        // Stored for the first message of the new chat.
        this.departmentId = departmentId
        // findFragmentById returns null when no form was shown, so nothing is removed then.
        childFragmentManager.findFragmentById(R.id.child_fragments)?.let {
            childFragmentManager.beginTransaction().remove(it).commit()
        }
    }

    override fun onLinkOpened(url: String?) {
        // A null url is ignored, and so is a call while detached, when context is null.
        url?.let { context?.openUrl(it) }
    }

    override fun onLastScreenClosed() {
        // Same close order as ChatEvent.Dismiss: the host's hideChat first, then the navigator.
        listener?.hideChat() ?: navigator?.onBack()
    }

    // ChatCallbacks: rows report here.

    /** The author shown for messages without an agent: the support team. */
    override val loadState: Agent? get() = chatViewModel.findAgent(null)

    /** The agent who answers this chat: the author of the newest agent message. */
    override val refreshState: Agent?
        get() = messageAdapter.messages.firstOrNull { it.agentId != null }?.let { chatViewModel.findAgent(it.agentId) }

    override fun getLoadStateAt(position: Int?): Agent? = chatViewModel.findAgent(position)

    /** Long press on a bubble: a message not yet sent is sent again, others get the message menu. */
    override fun onMessageTap(messageId: String?, message: Message) {
        // Messages not yet on the server carry a UUID as their local id; an id that is not a UUID
        // gives null here and leads to the menu.
        val uuid = runCatching { UUID.fromString(message.id) }.getOrNull()
        // A message with no positive server id and a UUID id is resent: its row is removed first,
        // then the pending message is resent by that UUID.
        if (message.serverId <= 0 && uuid != null) {
            messageAdapter.removeMessage(message)
            chatViewModel.messageSender.resendPending(chatViewModel.chatId, uuid)
        } else {
            // The menu depends on the row type and on whether the customer wrote the message; the
            // third argument is always false here.
            showActions(messageActions(message.viewType, message.isFromCustomer(), false), message)
        }
    }

    override fun onMessageReply(messageId: String?, messageDateTime: String?, messageAttachment: Attachment?, message: Message) {
        // Only reports the reply to the view model's listener; the screen does not change.
        chatViewModel.listener?.reportReplied()
    }

    override fun onReactionAdded(messageId: String?, reaction: Message.Broadcast.BroadcastType?, count: Int?) {
        // After reporting the click, messageId is opened as a URL when present.
        chatViewModel.listener?.reportClicked(reaction, count)
        messageId?.let { context?.openUrl(it) }
    }

    override fun onActionSelected(action: Message.Article) {
        // The article's id opens the knowledge-base article activity.
        startActivity(HcKbArticleActivity.newIntent(requireContext(), action.id))
    }

    override fun onReactionSelected(messageId: String?, reaction: Message.Broadcast.BroadcastType?, count: Int?) {
        context?.sendEmail(messageId)
    }

    override fun onReactionRemoved(messageId: String?, reaction: Message.Broadcast.BroadcastType?, count: Int?) {
        context?.dialPhone(messageId)
    }

    /** Images open in the previewer, other files download (as named by [agentId]) and open. */
    override fun onAttachmentTap(messageId: String?, attachment: Attachment?, agentId: String?) {
        // Does nothing once the fragment is detached.
        val context = context ?: return
        // The link is messageId, falling back to agentId. An image part that passes the same URL
        // in both gets that URL and counts as an image through the equality check.
        val link = messageId ?: agentId
        // Image parts report their link twice, file parts their link and name.
        val isImage = attachment?.mimeType?.startsWith("image") == true || messageId == agentId ||
            Message.Attachment.AttachmentType.detectType(link, null) == Message.Attachment.AttachmentType.IMAGE
        // Non-images go to the downloader under the name in agentId, and its listener opens the
        // file once ready. A null link does nothing.
        if (!isImage) return link?.let { downloader.download(it, agentId, visible = true) } ?: Unit
        // The previewer shows the title as the sender and the file size as the date: the message's author and time.
        val message = messageAdapter.messages.firstOrNull { m -> m.files?.any { link == it.linkToFile || link == it.url } == true }
        // Title and time come from the loaded message whose files match this link by linkToFile or
        // url; without such a message, the attachment's name and 0 are used. setExternal is true
        // whenever a link exists.
        HCImagePreviewerActivity.start(context, attachments.Attachment.Builder().apply {
            setTitle(message?.let { chatViewModel.findAgent(it.agentId)?.name } ?: attachment?.name)
            setFileSize(message?.timeMilliseconds ?: 0)
            setExternal(link != null)
            setUrl(link)
            setThumbnail(attachment?.uri)
        }.build())
    }

    override fun onDetailsAction(
        messageId: String?, replyId: String?, replyText: String?, replyDate: String?, agentId: String?,
        reaction: Message.Broadcast.BroadcastType?, index: Int?
    ) {
        // Reports the click, then opens agentId as a URL, or messageId when agentId is null.
        chatViewModel.listener?.reportClicked(reaction, index)
        (agentId ?: messageId)?.let { context?.openUrl(it) }
    }

    override fun onRetry() {
        // Retries only the first page, and only when no message has loaded; with rows shown it
        // does nothing.
        if (messageAdapter.messages.isEmpty()) chatViewModel.loadPage(0)
    }

    override fun onVideoPreviewLoaded(messageId: String?, callback: (model: VideoPreviewModel) -> Unit) {
        // messageId is passed to the video service as what to preview; with no id, nothing is
        // requested.
        messageId ?: return
        // Posting to the view runs the callback on the main thread; once the view is gone, view is
        // null and the result is dropped.
        videoService.loadVideoPreview(messageId) { model -> view?.post { callback(model) } }
    }

    override fun onActionsRequested(count: Int, onActionsRequested: (action: Message.Article) -> Unit) {
        // count goes to getKbArticlePreview; a failing fetch is swallowed by runCatching and the
        // callback is not called.
        chatViewModel.launch {
            runCatching { chatViewModel.chatRepository.getKbArticlePreview(count) }.onSuccess(onActionsRequested)
        }
    }

    // Input, typing and containers.

    override fun onTypingChanged(typing: Boolean) {
        // Only the start of typing is reported, with the current text; stopping sends nothing.
        if (typing) chatViewModel.sendTyping(binding.edtMsg.text?.toString())
    }

    override fun onTextPresenceChanged(isPresence: Boolean) {
        // Reads _binding, so a call after the view is destroyed does nothing.
        _binding?.sendIcon?.isEnabled = isPresence
    }

    override fun onTypingTextChanged(text: SpannableString?) {
        _binding?.toolbarView?.setInfoText(text)
    }

    override fun onOptionSelected(parameter: Message.BotParameters, answer: Message.AnswerVariant) {
        // A tapped answer variant settles the question: the pending parameters are cleared so a
        // later send() posts a plain message.
        botParameters = null
        chatViewModel.sendReply(parameter, answer)
    }

    /**
     * The rating container's action value is passed unchanged to rateChat.
     */
    override fun onActionClicked(action: Int) = chatViewModel.rateChat(action)

    override fun onValueEntered(value: String) {
        // Keypad characters are appended at the end of the input, not at the cursor.
        binding.edtMsg.append(value)
    }

    /** Sent by the keypad's delete key: drops the last character. */
    override fun onSubmit() {
        // Removes one character from the end, so "12.5" becomes "12."; empty input is left as it
        // is.
        binding.edtMsg.text?.let { if (it.isNotEmpty()) it.delete(it.length - 1, it.length) }
    }

    override fun onDateSelected(year: Int, month: Int, dayOfMonth: Int) {
        // Calendar months are 0-based and the month arrives 1-based here, hence month - 1: month 3
        // sets Calendar month 2, which formats as 03.
        val date = Calendar.getInstance().apply { set(year, month - 1, dayOfMonth) }.time
        // Locale.US keeps ASCII digits in the yyyy-MM-dd text whatever the device locale.
        binding.edtMsg.setText(SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date))
    }

    /**
     * Supplies the ViewModelStoreOwner for ViewModelLazyProvider; here that is the fragment
     * itself.
     */
    private class ViewModelOwnerProvider(private val component: ComponentCallbacks) : () -> ViewModelStoreOwner {
        override fun invoke(): ViewModelStoreOwner {
            // Throws ClassCastException unless the component is a ViewModelStoreOwner.
            return component as ViewModelStoreOwner
        }

    }

    /**
     * Wraps Koin's getViewModel as an initializer for lazy, so chatViewModel is resolved on first
     * access, with no qualifier and no parameters.
     */
    private class ViewModelLazyProvider(
        private val koinOwner: Fragment,
        private val qualifier: Qualifier?,
        private val owner: () -> ViewModelStoreOwner,
        private val parameters: ParametersDefinition?
    ) : () -> ChatViewModel {
        override fun invoke(): ChatViewModel {
            return koinOwner.getViewModel(
                qualifier = qualifier,
                owner = owner,
                parameters = parameters
            )
        }

    }

    /**
     * A callable that holds the fragment and forwards page states to onGotMessagesContinues; it
     * lives as long as the observer tied to viewLifecycleOwner.
     */
    private class MessagesContinuesRef(private val ref: ChatFragment) : (LoadingState<out List<Message>>) -> Unit {
        fun onLoadingState(loadingState: LoadingState<out List<Message>>) {
            ref.onGotMessagesContinues(loadingState)
        }

        override operator fun invoke(p1: LoadingState<out List<Message>>) {
            onLoadingState(p1)
        }
    }

    /**
     * The close-button lambda in setupListeners discards this Unit? result.
     */
    private class ToolbarBackAction(private val toolbar: HCToolbarView, private val fragment: ChatFragment) :
        () -> Unit? {
        /**
         * The keyboard is hidden first. The result is null when there is no host to close.
         */
        override operator fun invoke(): Unit? {
            toolbar.context.hideKeyboard()
            return fragment.listener?.onAction() ?: fragment.navigator?.onAction()
        }

    }

    private class ToolbarHomeAction(private val toolbar: HCToolbarView, private val fragment: ChatFragment) :
        () -> Unit {
        override operator fun invoke() {
            toolbar.context.hideKeyboard()
            fragment.navigateBack()
        }

    }

    /**
     * Adapts a plain function to Observer.
     */
    class FunctionObserver(private val action: (t: Any?) -> Unit) : Observer<Any> {
        /**
         * LiveData hands a non-null value here; the action receives it untyped and must cast it
         * itself.
         */
        override fun onChanged(any: Any) {
            action.invoke(any)
        }
    }

    companion object {
        private const val ARG_CHAT_ID = "chat_id"
        private const val ARG_MESSAGE_IDS = "message_ids"
        private const val ARG_CHANGE_TOOLBAR = "change_toolbar"
        private const val ARG_AGENT_CHAT = "agent_chat"
        private const val ARG_CHAT_SAVED = "chat_saved"
        private const val ARG_POSITION = "position"
        /**
         * Static reference to the resumed chat, set in onResume and cleared in onPause.
         */
        private var opened: ChatFragment? = null

        /** True while a chat screen is in the foreground. */
        fun isOpened() = opened != null

        /** True while the chat [chatId] is on screen: its pushes post no notification. */
        fun isOpened(chatId: Int) = opened?.chatViewModel?.chatId == chatId

        /**
         * A negative chatId means no chat exists yet, which allows the pre-chat form and hides the
         * end-chat menu; a null messageIds is stored as a null list.
         */
        fun newInstance(
            chatId: Int,
            messageIds: Set<Int>? = null,
            changeToolbarScreen: Boolean = true,
            isAgentChat: Boolean = false,
            isChatSaved: Boolean = false,
            position: Int = 0
        ) = ChatFragment().apply {
            arguments = Bundle().apply {
                putInt(ARG_CHAT_ID, chatId)
                putIntegerArrayList(ARG_MESSAGE_IDS, messageIds?.let { ArrayList(it) })
                putBoolean(ARG_CHANGE_TOOLBAR, changeToolbarScreen)
                putBoolean(ARG_AGENT_CHAT, isAgentChat)
                putBoolean(ARG_CHAT_SAVED, isChatSaved)
                putInt(ARG_POSITION, position)
            }
        }
    }
}
