/*
 * Hosts the SDK's main screen: a chats list or knowledge base fragment in one container, with a
 * chat fragment added above it in a second container. onCreate inflates the binding, themes the
 * window and shows a loading placeholder. initChat runs once the SDK state is ready, either right
 * away or when the HC_STATE broadcast reports READY, and applies the view model's home mode. That
 * mode decides whether a two-tab bottom bar is built and which fragment comes first. Tabs are
 * plain views found by their tags, with Int tag 0 for chats and 1 for the knowledge base. Intents
 * may open a chat, while back presses and the local "close" broadcast both end in onAction, which
 * records the last fragment tag and finishes.
 */
package com.synevik.library.ui.screens.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.ColorUtils
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.core.view.setMargins
import androidx.core.view.setPadding
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.synevik.library.R
import com.synevik.library.core.SyneVik
import com.synevik.library.core.options.design.HCTheme
import com.synevik.library.ui.screens.main.MainViewModel.HomeScreenMode
import com.synevik.library.ui.screens.main.MainViewModel.ScreenState

import org.koin.androidx.viewmodel.ext.android.viewModel

import base.BaseActivity
import app.chat.ChatFragment
import app.pending.ChatsListFragment
import app.databinding.HcChatBinding
import app.extensions.FragmentNavigator
import app.extensions.dpToPxFromInt
import app.extensions.getColorCompat
import app.extensions.getContrastingTextColor
import app.extensions.openPoweredByLink
import app.extensions.setStatusBarColor
import app.kb.base.KbBaseArticleFragment

import top.defaults.drawabletoolbox.DrawableBuilder

/**
 * Main screen coordinator of the SyneVik SDK
 * Handles chat list, kb, chats
 */
internal class SyneVikMainActivity : BaseActivity(), ChatsListFragment.Listener, ChatFragment.Listener, KbBaseArticleFragment.Listener {

    /**
     * Assigned in onCreate; every other member reads it, so nothing may touch it before
     * setContentView has run.
     */
    private lateinit var binding: HcChatBinding
    private val viewModel: MainViewModel by viewModel()
    /**
     * A getter, so each access reads the view model's options again instead of holding a copy.
     */
    private val hcTheme: HCTheme get() = viewModel.options.theme

    /**
     * Holds the default until initChat copies viewModel.chatViewType, so an intent handled earlier
     * through onNewIntent is judged against CHAT_ONLY.
     */
    private var mode: HomeScreenMode = HomeScreenMode.CHAT_ONLY

    private fun setLoading() {
        binding.placeholder.setLoading(true)
    }

    /**
     * Single-section modes hide the tab bar; two-tab modes rebuild it on every call. A fragment is
     * shown only when the container is empty, so a fragment restored by the system is kept.
     */
    private fun applyMode(mode: HomeScreenMode) {
        when (mode) {
            HomeScreenMode.CHAT_ONLY, HomeScreenMode.KB_ONLY -> {
                binding.bottomOutline.visibility = View.GONE
                binding.navigationChatKb.visibility = View.GONE

                // Maps the mode to the Int used by showFragment and the tab tags: 0 for chats, 1
                // for the knowledge base.
                val mode = if (mode == HomeScreenMode.CHAT_ONLY) 0 else 1

                if (supportFragmentManager.findFragmentById(R.id.fragment_container) == null) showFragment(mode)
            }
            HomeScreenMode.CHAT_FIRST, HomeScreenMode.KB_FIRST -> {
                binding.bottomOutline.visibility = View.VISIBLE

                binding.navigationChatKb.apply {
                    visibility = View.VISIBLE

                    // initChat can run again on a later READY broadcast, so old tabs are cleared
                    // first to avoid a bar with four items.
                    removeAllViews()
                    addView(createNavItem(0))
                    addView(createNavItem(1))

                    // Each tab carries its Int type as its tag, which onNavTabClick passes on to
                    // markSelectedTab and showFragment.
                    for (view in children) {
                        view.setOnClickListener { onNavTabClick(binding, it) }
                    }
                }

                val mode = if (mode == HomeScreenMode.CHAT_FIRST) 0 else 1
                val current = supportFragmentManager.findFragmentById(R.id.fragment_container)

                if (current == null) {
                    showFragment(mode)
                    markSelectedTab(binding.navigationChatKb, mode)
                } else {
                    // With a restored fragment the highlight follows what is on screen, not the
                    // mode: in KB_FIRST with a restored chats list, tab 0 is marked.
                    markSelectedTab(binding.navigationChatKb, if (current is KbBaseArticleFragment) 1 else 0)
                }
            }
        }
    }

    /**
     * 0 shows the chats list, any other value shows the knowledge base; both replace the
     * container's content with no animation either way.
     */
    private fun showFragment(type: Int) {
        if (type == 0) {
            FragmentNavigator.replaceFragment(
                supportFragmentManager,
                R.id.fragment_container,
                ChatsListFragment.newInstance(),
                "HcBaseChatsFragment",
                R.anim.anim_hc_none,
                R.anim.anim_hc_none
            )
        } else {
            FragmentNavigator.replaceFragment(
                supportFragmentManager,
                R.id.fragment_container,
                KbBaseArticleFragment.newInstance(),
                "HcKbBaseArticleFragment",
                R.anim.anim_hc_none,
                R.anim.anim_hc_none
            )
        }
    }

    /**
     * Only the chats tab has an unread dot: a count of 3 shows it, 0 hides it. Before the bar is
     * built it has no children, so nothing changes.
     */
    private fun updateNavigation(unreadCount: Int) {
        binding.navigationChatKb.setTabIndicator(0, unreadCount > 0)
    }

    /**
     * Width 0 with weight 1 lets the two tabs split the bar evenly. The Int tag is what
     * markSelectedTab and setTabIndicator match on, and any type other than 0 or 1 throws
     * IllegalStateException.
     */
    private fun createNavItem(type: Int): View {
        val backgroundColor = getColorCompat(viewModel.options.theme.chatArea.backgroundColor)

        val navigation = when (type) {
            0 -> R.drawable.ic_hc_message_circle to R.string.hc_type_chat
            1 -> R.drawable.ic_hc_search_large to R.string.hc_type_kb
            else -> error("Unknown view type")
        }

        val (icon, title) = navigation

        val item = LinearLayout(this).apply {
            tag = type

            val padding = dpToPxFromInt(6)

            layoutParams = LinearLayout.LayoutParams(0, MATCH_PARENT, 1f)
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(padding)

            addView(FrameLayout(context).apply {
                val imageSize = dpToPxFromInt(32)

                layoutParams = LinearLayout.LayoutParams(imageSize, imageSize, 1f)

                addView(AppCompatImageView(context).apply {
                    layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
                    setImageResource(icon)

                    tag = "icon"
                })

                // The unread dot sits in the icon frame's top-end corner and stays hidden until
                // updateNavigation shows it. Its stroke uses the chat background color, so a ring
                // sets it apart from the icon.
                addView(AppCompatImageView(context).apply {
                    val indicatorSize = dpToPxFromInt(12)
                    val indicatorMargin = dpToPxFromInt(1)

                    layoutParams = FrameLayout.LayoutParams(indicatorSize, indicatorSize).apply {
                        gravity = Gravity.END
                        setMargins(indicatorMargin)
                    }

                    tag = "indicator"
                    visibility = View.GONE

                    setImageDrawable(Color.parseColor("#ff6464").createCircleDrawable(backgroundColor))
                })
            })

            addView(TextView(context).apply {
                tag = "text"
                layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
                    setMargins(0, context.dpToPxFromInt(2), 0, 0)
                }

                gravity = Gravity.CENTER
                textSize = 10f
                typeface = ResourcesCompat.getFont(context, R.font.open_sans_medium)
                isAllCaps = false
                setText(title)
            })
        }

        return item
    }

    /**
     * Tags are boxed Ints compared with equals, so an Int mode such as 1 matches the tab created
     * with type 1. Every other tab is redrawn as inactive.
     */
    private fun markSelectedTab(container: LinearLayout, tag: Any) {
        for (view in container.children) {
            val isActive = view.tag == tag
            view.updateNavTabColors(isActive)
        }
    }

    /**
     * findViewWithTag searches the tab's descendants, which reaches the indicator nested in the
     * FrameLayout. The loop stops at the first tab whose tag matches.
     */
    private fun LinearLayout.setTabIndicator(tag: Any, isVisible: Boolean) {
        for (view in children) {
            if (view.tag == tag) {
                val indicator = view.findViewWithTag<AppCompatImageView>("indicator")
                indicator.visibility = if (isVisible) View.VISIBLE else View.GONE

                break
            }
        }
    }

    /**
     * The active tab takes the theme's main color. An inactive tab takes the text color that
     * contrasts with the background, at alpha 100 of 255. SRC_IN keeps the icon's shape and swaps
     * its color.
     */
    private fun View.updateNavTabColors(isActive: Boolean) {
        val backgroundColor = getColorCompat(hcTheme.chatArea.backgroundColor)

        val color = if (isActive) {
            getColorCompat(hcTheme.mainColor)
        } else {
            ColorUtils.setAlphaComponent(backgroundColor.getContrastingTextColor(), 100)
        }

        findViewWithTag<AppCompatImageView>("icon").apply {
            colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        }

        findViewWithTag<TextView>("text").apply { setTextColor(color) }
    }

    /**
     * The receiver Int is the fill color and the argument the 2dp ring; for the unread dot that is
     * a red fill ringed in the chat background color.
     */
    private fun @receiver:ColorInt Int.createCircleDrawable(@ColorInt strokeColor: Int): Drawable {
        return DrawableBuilder()
            .oval()
            .strokeWidth(dpToPxFromInt(2))
            .strokeColor(strokeColor)
            .solidColor(this)
            .build()
    }

    //region Chat configuration
    /**
     * When chat activity is initialized chat fragments may already exist
     * Sets the proper view mode and keeps fragments that are already present
     *
     * The intent is handled only when no fragments were present
     */
    private fun initChat() {
        // Read before applyMode, because applyMode may add a fragment itself and would then make
        // every start look restored.
        val isRestored = supportFragmentManager.fragments.isNotEmpty()
        mode = viewModel.chatViewType

        binding.placeholder.setLoading(false)
        applyMode(mode)
        // The tabs were just rebuilt with hidden indicators, so the latest unread count is applied
        // to them at once.
        viewModel.unreadCount.value?.let(::updateNavigation)

        // A recreated activity keeps its fragments and skips the launch intent, so an open chat is
        // not stacked a second time.
        if (isRestored) return
        handleIntent(intent)
    }

    /**
     * Handles the intent event
     * Requests to open chat with the data that is retrieved from the intent extras
     *
     * If chat view mode is kb only it ignores the request
     */
    private fun handleIntent(intent: Intent?) {
        // A missing id reads as 0 and a negative one is dropped too, so both become null. isAgent
        // is null only when there is no intent or extras, and false when the key is absent.
        val chatId = intent?.extras?.getInt("id")?.takeIf { it > 0 }
        val isAgent = intent?.extras?.getBoolean("isBroadcast")

        // A KB_ONLY screen has no chat container to open into, so the request stops here.
        if (mode == HomeScreenMode.KB_ONLY) return

        val screenState = viewModel.buildScreenState(chatId, isAgent = isAgent)
        openChat(screenState)
    }

    /**
     * Configures the proper chat state after handling an intent or initializing the activity
     */
    private fun openChat(screenState: ScreenState) {
        val isLastChatAvailable = screenState.isChatAvailable
        // In CHAT_ONLY with no available chat there is no list to fall back on, so a chat opens
        // anyway. In CHAT_FIRST with no valid id nothing opens and the list stays.
        val isOnlyListDisabled = mode == HomeScreenMode.CHAT_ONLY && !isLastChatAvailable
        val isOpenNewChat = isOnlyListDisabled || screenState.hasValidChatId

        val fragment = FragmentNavigator.getFragmentByTag<ChatFragment>(supportFragmentManager, "HcChatFragment")

        // An existing chat fragment makes the back stack pop before the new chat is added, and it
        // also switches the entry animation to slide in from the right.
        if (fragment != null) {
            supportFragmentManager.popBackStack()
        }

        if (isOpenNewChat) {
            openChat(
                screenState.lastChatId,
                animateFromRight = fragment != null,
                isAgent = screenState.isLastChatIsBroadcast,
                isChatSaved = isLastChatAvailable
            )
        }
    }
    //endregion

    //region Helpers
    override fun openChat(
        chatId: Int?,
        messageIds: Set<Int>?,
        changeToolbarScreen: Boolean,
        fromNotification: Boolean,
        isAgent: Boolean,
        isChatSaved: Boolean,
        fileUri: Uri?,
        text: String?,
        animateFromRight: Boolean,
        position: Int
    ) {
        // A null chat id reaches the fragment as -1.
        val fragment = ChatFragment.newInstance(
            chatId ?: -1,
            messageIds,
            changeToolbarScreen,
            isAgentChat = isAgent,
            isChatSaved = isChatSaved,
            position = position
        )

        // The chat is added in its own container above the list instead of replacing it, so the
        // list stays underneath. Its exit always slides to the right.
        FragmentNavigator.addFragment(
            supportFragmentManager,
            R.id.chat_fragment_container,
            fragment,
            "HcChatFragment",
            if (animateFromRight) R.anim.anim_hc_enter_from_right else R.anim.anim_hc_fade_in,
            R.anim.anim_hc_exit_to_right
        )
    }

    /**
     * Colors the window background and the status bar, the latter only when the theme sets one. On
     * API 21 and up it also colors the navigation bar.
     */
    fun applyTheme(theme: HCTheme) {
        val currentTheme = hcTheme

        window.decorView.setBackgroundColor(getColorCompat(currentTheme.chatArea.backgroundColor))
        currentTheme.toolbarArea.statusBarColor?.let { setStatusBarColor(getColorCompat(it)) }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = getColorCompat(currentTheme.messageArea.backgroundColor)
        }

        binding.placeholder.apply {
            setProgressColor(getColorCompat(currentTheme.chatArea.progressViewsColor))
            // The placeholder text takes the color that contrasts with the message area
            // background.
            setPlaceholderColor(getColorCompat(currentTheme.messageArea.backgroundColor).getContrastingTextColor())
        }

        binding.brandingView.apply {
            setTheme(hcTheme)
            // Visibility follows the view model flag; onBrandingClick opens the link only when the
            // view is fully opaque.
            isVisible = viewModel.isBrandingOn

            setOnClickListener { onBrandingClick(it) }
        }

        binding.bottomOutline.setBackgroundColor(getColorCompat(currentTheme.messageArea.outlineColor))
    }
    //endregion

    override fun hideChat() {
        // Does nothing when no chat fragment is tagged "HcChatFragment".
        FragmentNavigator.getFragmentByTag<ChatFragment>(supportFragmentManager, "HcChatFragment")?.let {
            FragmentNavigator.removeFragment(supportFragmentManager, it, R.anim.anim_hc_enter_from_right, R.anim.anim_hc_exit_to_right)
        }
    }

    override fun onAction() {
        // Falls back to "HCChatsListFragment" when the manager reports no last tag; the tag is
        // recorded before the activity closes.
        val tag = FragmentNavigator.getLastFragmentTag(supportFragmentManager) ?: "HCChatsListFragment"
        viewModel.recordScreenTag(tag)
        finish()
    }

    //region Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = HcChatBinding.inflate(layoutInflater)
        setContentView(binding.root)
        getService().updateTheme(hcTheme)

        // The placeholder spins until initChat turns it off, which happens only once the SDK is
        // ready.
        setLoading()
        applyTheme(theme = hcTheme)

        // When not ready, the screen stays loading until stateReceiver gets READY in onResume's
        // registration window.
        if (SyneVik.getState().isReady()) {
            initChat()
        }
    }

    override fun onSetupViews() {
        // Bound to the activity lifecycle, so unread updates arrive only while it is active and
        // set the dot on tab 0.
        viewModel.unreadCount.observe(this, ::updateNavigation)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    override fun onBackPressed() {
        try {
            val fragments = supportFragmentManager.fragments

            // The last entry in the manager's list is the one on top, since a chat is added after
            // the list. A chat or a knowledge base screen with nested screens goes to the
            // dispatcher, and anything else closes the activity.
            when (val fragment = fragments.lastOrNull()) {
                is ChatFragment -> {
                    onBackPressedDispatcher.onBackPressed()
                }
                is KbBaseArticleFragment -> {
                    if (fragment.hasNestedScreens()) {
                        onBackPressedDispatcher.onBackPressed()
                    } else {
                        onAction()
                    }
                }
                else -> {
                    onAction()
                }
            }
        } catch (e: Exception) {}
    }

    override fun onPause() {
        super.onPause()

        // Pairs with onResume: both receivers listen only while the activity is resumed, so READY
        // or close broadcasts sent while paused are not seen here.
        unregisterReceiver(stateReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver)
    }

    override fun onResume() {
        super.onResume()

        viewModel.onActivityResumed()

        viewModel.refreshState()

        // From API 33 a receiver registered at runtime needs an export flag, and
        // RECEIVER_NOT_EXPORTED keeps HC_STATE to this app.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(stateReceiver, IntentFilter("HC_STATE"), Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(stateReceiver, IntentFilter("HC_STATE"))
        }
        // Close requests come through the local broadcast manager, apart from the state broadcast.
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, IntentFilter("HC_BROADCAST"))
    }

    override fun finish() {
        super.finish()

        // Runs after super.finish on every close, so the screen slides out toward the bottom.
        overridePendingTransition(R.anim.anim_hc_none, R.anim.anim_hc_slide_out_bottom)
    }
    //endregion

    private val stateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing or non-READY state is ignored. Each READY reruns initChat, where the
            // container check and the restore check keep fragments and chats from being
            // duplicated.
            val state = intent.getSerializableExtra("HC_STATE_TYPE") as SyneVik.State?

            if (state == SyneVik.State.READY) {
                initChat()
            }
        }
    }

    private val closeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only the "close" type acts; any other value or a missing type is ignored.
            when (intent.getStringExtra("type")) {
                "close" -> onAction()
            }
        }
    }

    companion object {
        /**
         * Carries no extras; callers that want a chat opened add "id" and "isBroadcast", which
         * handleIntent reads.
         */
        fun newIntent(context: Context): Intent {
            return Intent(context, SyneVikMainActivity::class.java)
        }

        private fun SyneVikMainActivity.onBrandingClick(view: View) {
            // Only a fully opaque branding view opens the link, so a faded one ignores taps.
            if (view.alpha == 1f) {
                openPoweredByLink()
            }
        }

        /**
         * Tapping the tab that is already active still replaces the container with a new fragment
         * instance.
         */
        private fun SyneVikMainActivity.onNavTabClick(binding: HcChatBinding, view: View) {
            with(binding.navigationChatKb) {
                markSelectedTab(this, view.tag)
                showFragment(view.tag as Int)
            }
        }
    }
}
