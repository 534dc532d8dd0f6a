/*
 * Shows the paged list of chats in a RecyclerView, keeps it in step with live chat events from
 * ChatListViewModel, and passes chat opening and the close action to a host Listener.
 * setupListeners, setupViews and observeData override BaseFragment hooks; together they build the
 * toolbar and list, subscribe to the view model's LiveData and apply theme colors, after which
 * onViewCreated requests the first page. First-page results replace the list, later pages arrive
 * through the endless-scroll listener and are merged in, and single-chat events add, update or
 * remove rows. The view binding exists only between onCreateView and onDestroyView.
 */
package app.pending

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import chat.Agent
import chat.ChatState
import app.chats.ChatListAdapter
import app.databinding.FragmentHcChatsBinding
import app.decoration.SpacingItemDecoration
import app.draft.DDraftMessage
import app.extensions.addDividerItemDecoration
import app.extensions.animateGone
import app.extensions.animateVisible
import app.extensions.dpToPx
import app.extensions.dpToPxFromInt
import app.extensions.getColorCompat
import app.extensions.getContrastingTextColor
import app.extensions.getTextColorForBackground
import app.extensions.isFirstItemVisible
import app.extensions.sendEvent
import app.paging.EndlessScrollListener
import app.screen.BaseFragment
import com.synevik.library.R
import com.synevik.library.core.SyneVik
import com.synevik.library.repository.models.LoadingState
import org.koin.androidx.viewmodel.ext.android.viewModel

internal class ChatsListFragment : BaseFragment() {

    companion object {
        /**
         * True while a chats list is in the foreground; shared by all instances.
         */
        private var firstOpen = false

        /**
         * Returns the shared foreground flag that onResume sets and onPause clears, not whether
         * this is the first launch.
         */
        fun isFirstLaunch(): Boolean {
            return firstOpen
        }

        fun newInstance(): ChatsListFragment {
            return ChatsListFragment()
        }
    }

    // DI
    private val viewModel: ChatListViewModel by viewModel()

    // Views
    private var _binding: FragmentHcChatsBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so code that may run later, such
     * as delayed posts, must go through _binding instead.
     */
    private val binding: FragmentHcChatsBinding
        get() = _binding!!

    // State
    private var lastClickTime: Long = 0

    /**
     * Implemented by the host activity or parent fragment; every parameter of openChat has a
     * default, so callers pass only what differs.
     */
    interface Listener {
        fun openChat(
            chatId: Int? = null,
            agentId: Set<Int>? = null,
            isVisible: Boolean = false,
            openInNewScreen: Boolean = false,
            isPinned: Boolean = false,
            focused: Boolean = false,
            imageUri: Uri? = null,
            draftMessage: String? = null,
            isAnimated: Boolean = true,
            eng: Int = 0
        )

        fun onAction()
    }

    private var listener: Listener? = null

    /**
     * Lazy so that setupRecyclerView registers the same instance that renderLoadingState later
     * resets; the page number it reports is passed unchanged to loadNextPage.
     */
    private val scrollListener: EndlessScrollListener by lazy {
        object  : EndlessScrollListener() {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                viewModel.loadNextPage(page)
            }
        }
    }

    private val adapter: ChatListAdapter
        get() {
            // Casts each time it is read, so it works only after setupRecyclerView has installed a
            // ChatListAdapter.
            return binding.chatsList.adapter as ChatListAdapter
        }

    override fun setupListeners() {
        setupToolbar()

        // The placeholder starts in its loading state until the first page is rendered or the
        // adapter reports a count.
        binding.placeholder.setLoading(true)

        binding.apply {
            createChatButtonContainer.setOnClickListener {
                openChat()
            }

            newChatsIndicator.setOnClickListener {
                scrollToTop()
                newChatsIndicator.animateGone()
            }
        }

        setupRecyclerView()
    }

    override fun setupViews() {
        super.setupViews()

        // All observers use viewLifecycleOwner, so they stop when the view is destroyed and never
        // touch a null binding.
        viewModel.chatEvents.observe(viewLifecycleOwner, ::onChatEvent)
        viewModel.firstPageState.observe(viewLifecycleOwner, ::renderLoadingState)
        viewModel.nextPageState.observe(viewLifecycleOwner, ::onGotChatsContinues)
        viewModel.reloadTrigger.observe(viewLifecycleOwner, ::refreshAdapter)
        viewModel.draftMessages.observe(viewLifecycleOwner, ::syncBackCallback)
    }

    override fun observeData() {
        val context = context ?: return

        val theme = viewModel.options.theme

        val iconColor = context.getColorCompat(theme.mainColor).getTextColorForBackground()

        // With a custom main color the button uses it; otherwise it falls back to the theme's fab
        // background, while the icon and label color are still derived from mainColor.
        val buttonColor = if (theme.usesCustomMainColor()) theme.mainColor else theme.chatArea.fabDownBackgroundColor

        val backgroundColor = context.getColorCompat(buttonColor)

        val chatsBackgroundColor = context.getColorCompat(theme.chatArea.backgroundColor)

        // A 24 dp corner radius; updateShape is called after setting it so the new radius takes
        // effect on the card.
        binding.createChatButtonContainer.radius = context.dpToPxFromInt(24).toFloat()
        binding.createChatButtonContainer.updateShape()
        binding.createChatButtonContainer.setCardBackgroundColor(backgroundColor)

        binding.createChatIcon.setColorFilter(iconColor)
        binding.createChatText.setTextColor(iconColor)

        binding.container.setBackgroundColor(chatsBackgroundColor)

        binding.placeholder.apply {
            setProgressColor(context.getColorCompat(theme.chatArea.progressViewsColor))
            setPlaceholderColor(context.getColorCompat(theme.messageArea.backgroundColor).getContrastingTextColor())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentHcChatsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // super runs setupListeners, which installs the adapter, so it comes before loadFirstPage,
        // whose results are rendered through that adapter.
        super.onViewCreated(view, savedInstanceState)
        viewModel.loadFirstPage()
    }

    override fun onResume() {
        super.onResume()
        // Set on every resume and cleared on every pause, so the flag follows foreground state
        // across all instances.
        firstOpen = true
        // Reloads data each time the screen returns to the foreground.
        viewModel.refresh()
    }

    override fun onPause() {
        firstOpen = false
        super.onPause()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        (context as? Listener)?.let {
            this@ChatsListFragment.listener = it
        }

        (parentFragment as? Listener)?.let {
            this@ChatsListFragment.listener = it
        }
        context.sendEvent(SyneVik.Event.SCREEN_OPENED, SyneVik.Screen.CHATS_LIST)
    }

    override fun onDetach() {
        super.onDetach()
        this.listener = null
        context?.sendEvent(SyneVik.Event.SCREEN_CLOSED, SyneVik.Screen.CHATS_LIST)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references because the fragment can outlive its view; the binding getter
        // then throws until the next onCreateView.
        _binding = null
    }

    // Functions
    @Synchronized
    private fun onChatEvent(pair: Pair<Int, ChatState>) {
        // Synchronized on the fragment instance so events are handled one at a time.
        val (event, item) = pair
        when (event) {
            // Event 0 inserts the chat at the top, revealing the list with a 220 ms animation if
            // it was hidden.
            0 -> {
                binding.placeholder.hidePlaceholder()
                if (binding.chatsList.visibility != View.VISIBLE) {
                    binding.chatsList.animateVisible(220L)
                }
                adapter.addChatToTop(item)

                // A chat whose customer is the current user always scrolls to the top; any other
                // chat only does so when the list is near the top.
                when (item.customer.id) {
                    viewModel.myself?.id -> {
                        scrollToTop()
                    }
                    else -> {
                        checkScrollPosition()
                    }
                }
            }

            // Event 1 updates the row in place and scrolls to the top only for the current user's
            // own chat; event 2 removes the row, and other codes are ignored.
            1 -> {
                adapter.updateChat(item)

                if (item.customer.id == viewModel.myself?.id) {
                    scrollToTop()
                }
            }

            2 -> {
                adapter.removeChat(item)
            }
        }
    }

    private fun renderLoadingState(state: LoadingState<List<ChatState>>) {
        when (state) {
            is LoadingState.Loading -> {
                // A new first-page load clears existing rows and resets the paging listener, so
                // stale rows and page counts are not mixed with the fresh result.
                binding.placeholder.setLoading(true)
                adapter.clearChats()
                scrollListener.reset()
            }
            is LoadingState.Loaded -> {
                // An empty first page shows the no-chats placeholder instead of making the list
                // visible.
                if (state.data.isEmpty()) {
                    showEmptyPlaceholder()
                } else {
                    binding.chatsList.visibility = View.VISIBLE
                    adapter.mergeChats(state.data)
                }
            }
            is LoadingState.Error -> {
                binding.placeholder.showMessageFromRes(R.string.hc_error_handler_unknown)
            }
        }
    }

    private fun onGotChatsContinues(state: LoadingState<List<ChatState>>): Boolean {
        return when (state) {
            is LoadingState.Loading -> {
                // The progress row change is posted so it runs on a later message-loop turn,
                // outside any scroll callback or layout pass that triggered the load.
                binding.chatsList.post {
                    adapter.setShowProgress(true)
                }
            }
            is LoadingState.Loaded -> {
                adapter.mergeChats(state.data)
                binding.chatsList.visibility = View.VISIBLE
                binding.chatsList.post {
                    adapter.setShowProgress(false)
                    // Item decorations are recomputed after the progress row goes away, since the
                    // spacing decoration reads its layout from the adapter.
                    binding.chatsList.invalidateItemDecorations()
                }
            }
            is LoadingState.Error -> {
                binding.chatsList.post {
                    adapter.setShowProgress(false)
                    binding.chatsList.invalidateItemDecorations()
                }
            }
        }
    }

    private fun showEmptyPlaceholder() {
        binding.placeholder.showTitledMessageRes(
            R.string.hc_no_chats_found_title,
            R.string.hc_no_chats_found_subtitle,
            R.drawable.ic_hc_chats_placeholder
        )
    }

    private fun checkScrollPosition() = binding.apply {
        placeholder.hidePlaceholder()

        val offset = chatsList.computeVerticalScrollOffset()

        // Near-top check: on a device where 300 dp is 900 px, an offset of 500 px scrolls to the
        // top, while an offset of 2000 px keeps the position.
        if (offset < requireContext().dpToPx(300f)) {
            scrollToTop()
        } else chatsList.post {
            // Runs after the pending layout so the visibility check sees the inserted row; if the
            // first item is off screen, the indicator shows for 3 seconds and then hides.
            if (!chatsList.isFirstItemVisible(0)) {
                newChatsIndicator.animateVisible()
                newChatsIndicator.postDelayed(
                    { newChatsIndicator.animateGone() },
                    3000L
                )
            }
        }
    }

    private fun setupToolbar() {
        val teamName = viewModel.getSupportTeamName2()
        val title = getString(R.string.hc_support_team, teamName)

        with(binding.toolbarView) {
            applyTheme(viewModel.options.theme)
            setTitle(title)
            setCloseButtonListener {
                listener?.onAction()
            }
            // The toolbar shows only its close button, which reports to the listener through
            // onAction.
            isHomeButtonVisible = false
        }
    }

    private fun openChat() {
        // The create button opens a chat with only focused set and every other option left at its
        // default.
        listener?.openChat(focused = true)
    }

    private fun scrollToTop() {
        // Waits 300 ms so that newly inserted rows are laid out first; reads _binding because the
        // view may be destroyed by then.
        binding.chatsList.postDelayed({
            _binding?.chatsList?.smoothScrollToPosition(0)
        }, 300L)
    }

    private fun setupRecyclerView() {
        val context = context ?: return
        val theme = viewModel.options.theme
        val mainColor = context.getColorCompat(theme.mainColor)
        val chatBackgroundColor = context.getColorCompat(theme.messageArea.backgroundColor)
        val foreground = chatBackgroundColor.getContrastingTextColor()
        // Secondary text uses the foreground color at alpha 90 of 255, about 35 percent opacity.
        val secondaryForeground = ColorUtils.setAlphaComponent(foreground, 90)

        // Falls back to mainColor when the theme has no avatar theme or no placeholder color in
        // it.
        val avatarPlaceholderBackgroundColor = theme.chatArea.avatarTheme?.avatarPlaceholderBackgroundColor
            ?.let(context::getColorCompat) ?: mainColor

        val themeModel = ChatListAdapter.ThemeModel(
            unreadCornerRadius = context.dpToPxFromInt(60),
            unreadBackgroundColor = mainColor,
            unreadTextColor = mainColor.getContrastingTextColor(),
            titleColor = foreground,
            subtitleColor = secondaryForeground,
            timeColor = foreground,
            statusColor = secondaryForeground,
            avatarBackgroundColor = avatarPlaceholderBackgroundColor,
            progressColor = context.getColorCompat(theme.chatArea.progressViewsColor),
            badgeBorderColor = chatBackgroundColor,
        )

        binding.chatsList.apply {
            layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false)
            val chatsAdapter = ChatListAdapter(
                this.context,
                themeModel,
                messageDrawables,
                object : ChatListAdapter.Listener {

                    override fun onChatClicked(item: ChatState) {
                        openChatItem(item)
                    }

                    override val defaultContact: Agent?
                        get() = viewModel.myself

                    override fun getContact(id: Int?): Agent? {
                        return viewModel.findAgent(id)
                    }

                    override fun isOnline(agentId: Int): Boolean {
                        return viewModel.isAgentOnline(agentId)
                    }

                    override fun onChatsCountChanged(count: Int) {
                        // A count of zero shows the empty placeholder; any other count only stops
                        // the shimmer.
                        when (count) {
                            0 -> showEmptyPlaceholder()
                            else -> binding.placeholder.setShimmerActive(false)
                        }
                    }
                }
            )
            adapter = chatsAdapter

            // Dividers use the foreground color at alpha 20 of 255, about 8 percent opacity.
            val dividerColor = ColorUtils.setAlphaComponent(foreground, 20)
            addDividerItemDecoration(1, this.context.dpToPxFromInt(74), color = dividerColor)

            addOnScrollListener(scrollListener)
            addItemDecoration(
                SpacingItemDecoration(
                    listener = chatsAdapter,
                    topEnabled = false,
                    bottomEnabled = true,
                )
            )
        }
    }

    private fun refreshAdapter(refresh: Boolean) {
        // A false value is ignored, and a true one redraws every row.
        if (refresh) {
            adapter.notifyDataSetChanged()
        }
    }

    private fun syncBackCallback(draftMessage: DDraftMessage?) {
        // A null draft skips the adapter update but is still logged.
        draftMessage?.let(adapter::updateDraft)
        Log.d("onDraftMessagesChanged", draftMessage.toString())
    }

    private fun openChatItem(chat: ChatState) {
        // Ignores clicks within one second of the last accepted one: with lastClickTime 5000, a
        // click at 5800 is dropped and a click at 6100 goes through.
        if (lastClickTime > System.currentTimeMillis() - 1000) return
        this@ChatsListFragment.listener?.openChat(
            chatId = chat.chatId,
            agentId = chat.communicatedAgents,
            isVisible = true,
            openInNewScreen = false,
            isPinned = chat.isBroadcastChat,
            focused = true,
            imageUri = null,
            isAnimated = true,
            eng = viewModel.unreadChatsCount - 1
        )
        // Recorded only after an accepted click, so dropped clicks do not extend the one-second
        // window.
        lastClickTime = System.currentTimeMillis()
    }
}
