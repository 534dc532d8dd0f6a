/*
 * Drives the library's main screen end to end under Robolectric against StandInServer. Each test
 * initializes SyneVik with a user, sometimes after pushing settings to the server. It then asks
 * the library to show the chat screen, takes the Intent that request started off the library's own
 * Application, and builds SyneVikMainActivity from it. Helpers reach the chat fragment's binding
 * or the chats list RecyclerView and poll with awaitUntil until the server state or the views
 * match. Server-side events, such as agent replies and chats created over the REST API, are
 * injected through StandInServer. List updates that arrive in batches are pumped by idling the
 * main looper inside the poll.
 */
package com.synevik.library.ui.screens.main

import android.app.ActivityThread
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.chat.ChatFragment
import app.databinding.HcChatBinding2
import app.kb.base.KbBaseArticleFragment
import app.pending.ChatsListFragment
import chat.adapter.MessageAdapter
import com.synevik.library.R
import com.synevik.library.core.Callback
import com.synevik.library.core.SyneVik
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.utils.views.HCBrandingView
import java.net.URL
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import support.StandInServer
import support.awaitUntil
import support.startSignedOutHostApp

@RunWith(RobolectricTestRunner::class)
class ChatScreensTest {

    /** The library outlives a test; the stand-in's reset forgets its session, so it signs out first. */
    @Before
    fun start() {
        startSignedOutHostApp()
    }

    /**
     * A non-null settings JSON goes to StandInServer before SyneVik.initialize, so this
     * initialization runs against those settings; null leaves the server's settings unchanged.
     */
    private fun initialize(settings: String? = null) {
        settings?.let { StandInServer.operator("settings", it) }
        // The PENDING sentinel separates "no callback yet" from a success whose result is null:
        // onSuccess(null) sets outcome to null, which differs from PENDING and ends the wait.
        var outcome: Any? = PENDING
        val user = HCUser.Builder().withName("Ann Lee").withEmail("ann@example.com").withUserId("user-chat").build()
        SyneVik.initialize(StandInServer.ORGANIZATION, StandInServer.APP_ID, StandInServer.SECRET, user, null, object : Callback<Any?>() {
            override fun onSuccess(result: Any?) { outcome = result }
            override fun onError(message: String) { outcome = message }
        })
        // The wait ends on either callback, once the state has also left LOADING. An onError
        // therefore stops the wait too, and the assertion below turns it into a failure.
        awaitUntil { outcome != PENDING && SyneVik.getState() != SyneVik.State.LOADING }
        assertEquals(SyneVik.State.READY, SyneVik.getState())
    }

    /**
     * setup() runs the activity through create, start and resume, so its fragments are attached
     * before the helpers look for them.
     */
    private fun openMainScreen(): SyneVikMainActivity = mainScreen().get()

    private fun mainScreen(): ActivityController<SyneVikMainActivity> {
        // The library starts the activity from its own context, so the Intent is read from the
        // instrumentation of that Application's main thread rather than from a test activity.
        SyneVik.showChatScreen()
        // The library keeps the Application it started with (a process has one; Robolectric makes one per test).
        val application = SyneVik.koinApp.koin.get<Context>() as ContextWrapper
        // Reflection reads the base context's ActivityThread; the shadow of its instrumentation
        // records each activity start made through that context.
        val thread = ReflectionHelpers.getField<ActivityThread>(application.baseContext, "mMainThread")
        val intent = ReflectionHelpers.callInstanceMethod<Intent>(shadowOf(thread.instrumentation), "getNextStartedActivity")
        // Building the activity from the very Intent the library sent means its extras reach
        // onCreate as they would on a device.
        assertEquals(SyneVikMainActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(SyneVikMainActivity::class.java, intent).setup()
    }

    /**
     * Waits until the fragment tagged "HcChatFragment" has a view; binding that view exposes
     * edtMsg, sendBtn, messagesList and toolbarView.
     */
    private fun SyneVikMainActivity.chatScreen(): HcChatBinding2 {
        awaitUntil { supportFragmentManager.findFragmentByTag("HcChatFragment")?.view != null }
        return HcChatBinding2.bind(supportFragmentManager.findFragmentByTag("HcChatFragment")!!.requireView())
    }

    /**
     * single() fails the test if there is not exactly one ChatsListFragment attached.
     */
    private fun SyneVikMainActivity.chatsList(): RecyclerView =
        supportFragmentManager.fragments.filterIsInstance<ChatsListFragment>().single().requireView().findViewById(R.id.chats_list)

    /**
     * Reads the adapter's message models rather than row views, so messages that are not laid out
     * on screen still count.
     */
    private fun HcChatBinding2.shown() = (messagesList.adapter as MessageAdapter).messages

    /**
     * Each element of the server's "messages" array as a JSON object, re-read from
     * StandInServer.state() on every call so polls see new messages.
     */
    private fun serverMessages() = StandInServer.state().getAsJsonArray("messages").map { it.asJsonObject }

    /** The texts a view shows, in layout order. */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> if (isShown) listOf(text.toString()) else emptyList()
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /** A chat the customer started elsewhere, over the customer's REST API. */
    private fun chatStartedElsewhere(text: String) {
        // The last issued access token, which belongs to the session the library opened in
        // initialize.
        val token = StandInServer.state()["tokens"].asJsonArray.last().asJsonObject["access_token"].asString
        // The request goes to the port taken from StandInServer.HOST, the part after ':'; for
        // example, "host:8443" gives 8443.
        val create = URL("https://demo.synevik.test:${StandInServer.HOST.substringAfter(':')}/new-api/customer/chat")
            .openConnection() as HttpsURLConnection
        create.doOutput = true
        create.setRequestProperty("Content-Type", "application/json")
        create.setRequestProperty("Authorization", "Bearer $token")
        // The text is placed into the JSON body unescaped, so callers pass plain words with no
        // quote or backslash.
        create.outputStream.use { it.write("""{"messages": [{"text": "$text"}]}""".toByteArray()) }
        // Reading responseCode sends the request and waits for the answer; anything other than 200
        // fails the test.
        assertEquals(200, create.responseCode)
    }

    @Test
    fun showChatScreenOpensTheMainScreenAndCloseChatFinishesIt() {
        initialize()
        val activity = openMainScreen()
        // Waiting for the chat fragment first means closeChat acts on a fully shown screen rather
        // than on one still being built.
        activity.chatScreen()
        SyneVik.closeChat()
        // Finishing happens asynchronously, so the test polls instead of asserting at once.
        awaitUntil { activity.isFinishing }
    }

    @Test
    fun aMessageSentFromTheChatScreenReachesTheServerAndAnAgentReplyAppearsLive() {
        initialize()
        val chat = openMainScreen().chatScreen()
        chat.edtMsg.setText("Hello from the app")
        chat.sendBtn.performClick()
        // The first wait checks the server side; ?. lets messages without a "text" field pass
        // without throwing.
        awaitUntil { serverMessages().any { it["text"]?.asString == "Hello from the app" && it["from"].asString == "customer" } }
        awaitUntil { chat.shown().any { it.text == "Hello from the app" } }

        // The reply is triggered on the server only; no user action follows, so the message can
        // reach the adapter only through the library's live connection.
        StandInServer.operator("reply", """{"text": "Hi, Anna here"}""")
        awaitUntil { chat.shown().any { it.text == "Hi, Anna here" } }
    }

    @Test
    fun theChatsListShowsTheServersChatsNewestFirstAndFollowsChanges() {
        initialize()
        // Two chats are created one after the other, so the server holds them in that order; the
        // reply then goes to the chat the server picks by default.
        chatStartedElsewhere("Older chat")
        chatStartedElsewhere("Newer chat")
        StandInServer.operator("reply", """{"text": "Agent answer"}""")
        val activity = openMainScreen()
        val list = { activity.chatsList() }
        awaitUntil { list().texts().containsAll(listOf("Agent answer", "Older chat")) }
        val texts = list().texts()
        // texts lists visible TextViews in layout order, so a smaller index means the row that
        // shows "Agent answer" sits above the one showing "Older chat".
        assertTrue(texts.toString(), texts.indexOf("Agent answer") < texts.indexOf("Older chat"))
        // The entry right after "Agent answer" is the next visible text in that row, which must
        // read "1": one unread agent message.
        assertEquals(texts.toString(), "1", texts[texts.indexOf("Agent answer") + 1])

        // The first entry of the server's "chats" array is the chat created first, "Older chat",
        // so the next reply targets that chat explicitly.
        val older = StandInServer.state().getAsJsonArray("chats").first().asJsonObject["id"].asInt
        StandInServer.operator("reply", """{"chat": $older, "text": "Live answer"}""")
        // Changes reach the list in batches, 500 ms after the socket tells them.
        awaitUntil { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); list().texts().contains("Live answer") }
        chatStartedElsewhere("A chat added live")
        awaitUntil { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); list().texts().contains("A chat added live") }
    }

    @Test
    fun theChatsListLoadsTheNextPageOnScroll() {
        initialize()
        // Creates chats "Chat 0" to "Chat 24"; with newest first, "Chat 0" ends up last in the
        // list.
        repeat(25) { chatStartedElsewhere("Chat $it") }
        val list = openMainScreen().chatsList()
        // The first page holds 20 chats; scrolling to index 19, the last loaded row, must fetch
        // the remaining 5.
        awaitUntil { list.adapter!!.itemCount == 20 }
        list.scrollToPosition(19)
        awaitUntil { list.adapter!!.itemCount == 25 }
        // Scrolling to index 24 lays out the oldest row, whose text proves the second page was
        // rendered and not only counted.
        list.scrollToPosition(24)
        awaitUntil { list.texts().contains("Chat 0") }
    }

    @Test
    fun aDraftTypedInAChatShowsInTheChatsListAndBackInItsInput() {
        // With the tabs the list shows alone; chat only would open a new chat over it (the chat below is unknown at start).
        initialize("""{"tabs_option": 3}""")
        chatStartedElsewhere("Question")
        val activity = openMainScreen()
        awaitUntil { activity.chatsList().texts().contains("Question") }
        // Index 0 is the only row, the chat created above.
        activity.chatsList().getChildAt(0).performClick()
        assertTrue(activity.chatScreen().toolbarView.isHomeButtonVisible) // a chat opened from the list has its back button
        activity.chatScreen().edtMsg.setText("Half a thought")
        // Back returns to the list, which must then show the unsent draft as the ending of that
        // row's text.
        activity.onBackPressed()
        awaitUntil { activity.chatsList().texts().any { it.endsWith("Half a thought") } }
        Thread.sleep(1000) // the list takes one tap a second
        activity.chatsList().getChildAt(0).performClick()
        // Matches any attached ChatFragment whose input holds the draft, so it finds the reopened
        // chat whatever its tag.
        awaitUntil { activity.supportFragmentManager.fragments.any { it is ChatFragment && it.view?.let { v -> HcChatBinding2.bind(v).edtMsg.text.toString() } == "Half a thought" } }
    }

    @Test
    fun aChatReadFromTheChatsListLosesItsUnreadBadgeThere() {
        initialize("""{"tabs_option": 3}""")
        chatStartedElsewhere("Question")
        StandInServer.operator("reply", """{"text": "Agent answer"}""")
        val activity = openMainScreen()
        // Reads the first row's badge on each call; it returns null while the list has no rows
        // yet.
        val badge = { activity.chatsList().getChildAt(0)?.findViewById<TextView>(R.id.unread) }
        // The agent's reply is unread at start, so the badge must show before the chat is opened.
        awaitUntil { badge()?.isVisible == true }
        activity.chatsList().getChildAt(0).performClick()
        // Opening the chat must mark the server's last message, the agent reply, as read.
        awaitUntil { StandInServer.state().getAsJsonArray("messages").last().asJsonObject["read"].asBoolean }
        activity.onBackPressed()
        awaitUntil { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); badge()?.isVisible == false }
    }

    @Test
    fun thePoweredByViewOpensItsLinkUnlessTheAppIsWhiteLabelled() {
        // The branding view is found among the siblings of the tab bar; single() requires exactly
        // one.
        val branding = { activity: SyneVikMainActivity ->
            (activity.findViewById<View>(R.id.navigationChatKb).parent as ViewGroup).children.filterIsInstance<HCBrandingView>().single() }
        // A second initialize in the same test reinitializes with the new settings; every main
        // screen is built after the settings it checks.
        initialize("""{"white_label": true}""")
        assertFalse(branding(openMainScreen()).isVisible)
        initialize("""{"white_label": false}""")
        val activity = openMainScreen()
        branding(activity).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The opened link must end with the campaign query parameter for the chat's powered-by
        // link.
        assertTrue(intent.dataString, intent.dataString!!.endsWith("utm_campaign=powered_by_link_in_chat"))
    }

    @Test
    fun theMainScreenOpensInTheHomeModeTheSettingsGive() {
        // Each triple holds the settings, whether the home fragment is the knowledge base, and
        // whether the tabs are visible. For example, tabs_option 2 gives KbBaseArticleFragment
        // with no tabs.
        for ((settings, kbShown, tabsShown) in listOf(
            Triple("""{"tabs_option": 1}""", false, false),
            Triple("""{"tabs_option": 2}""", true, false),
            Triple("""{"tabs_option": 3, "show_default": 1}""", false, true),
            Triple("""{"tabs_option": 3, "show_default": 2}""", true, true),
        )) {
            initialize(settings)
            val activity = openMainScreen()
            val home = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)
            // findFragmentById returns the fragment currently in the container, so its class tells
            // which home mode opened.
            assertEquals(settings, if (kbShown) KbBaseArticleFragment::class else ChatsListFragment::class, home!!::class)
            assertEquals(settings, tabsShown, activity.findViewById<View>(R.id.navigationChatKb).visibility == View.VISIBLE)
            // Finishing each activity keeps the next round's main screen from stacking on this
            // one.
            activity.finish()
        }
    }

    @Test
    fun aMainScreenRecreatedOnTheKnowledgeBaseTabKeepsItsTabsAndOneCategoriesScreen() {
        initialize("""{"tabs_option": 3, "show_default": 2}""")
        val screen = mainScreen()
        // The lambda reads screen.get() on every call, so after recreate it sees the new activity
        // and its restored fragments.
        val kb = { screen.get().supportFragmentManager.findFragmentById(R.id.fragment_container) as KbBaseArticleFragment }
        awaitUntil { kb().childFragmentManager.fragments.isNotEmpty() }
        // recreate() destroys the activity and rebuilds it from its saved state, as a
        // configuration change would.
        screen.recreate()
        awaitUntil { kb().childFragmentManager.fragments.isNotEmpty() }
        // The tab bar must still hold exactly two children after restoration.
        assertEquals(2, screen.get().findViewById<ViewGroup>(R.id.navigationChatKb).childCount)
        // Exactly one child fragment means restoring the state did not add a second categories
        // screen on top of the restored one.
        assertEquals(1, kb().childFragmentManager.fragments.size)
    }

    private companion object { const val PENDING = "pending" }
}
