/*
 * Each test signs a fresh user in, opens the chat screen through SyneVik the way the library opens
 * it, and drives the HcChatBinding2 views, while StandInServer plays the agent and reports what it
 * received through state(). The binding helpers read the adapter's message models, wait for a
 * message's row to be laid out, and read the resource behind that row's status icon. Waits poll
 * until the list, a row or the server state reaches the expected value, and they idle the main
 * looper where a delay is timed on it.
 */
package com.synevik.library.ui.screens.main

import android.app.ActivityThread
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.chat.ChatViewModel
import app.databinding.HcChatBinding2
import chat.adapter.MessageAdapter
import java.util.concurrent.TimeUnit
import com.synevik.library.R
import com.synevik.library.core.Callback
import com.synevik.library.core.SyneVik
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.repository.models.LoadingState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import support.StandInServer
import support.awaitUntil
import support.startSignedOutHostApp

/** The chat screen's messages as the main activity opens it: ticks, pages, retry, edits, typing. */
@RunWith(RobolectricTestRunner::class)
class ChatMessagesTest {

    @Before
    fun start() {
        startSignedOutHostApp()
        var done = false
        val user = HCUser.Builder().withName("Ann Lee").withUserId("user-messages").build()
        SyneVik.initialize(StandInServer.ORGANIZATION, StandInServer.APP_ID, StandInServer.SECRET, user, null, object : Callback<Any?>() {
            override fun onSuccess(result: Any?) { done = true }
            override fun onError(message: String) { done = true }
        })
        // done also follows an error, so READY is checked as well.
        awaitUntil { done && SyneVik.getState() == SyneVik.State.READY }
    }

    /** The chat screen the main activity opens (the last chat once there is one). */
    private fun openChat(): HcChatBinding2 {
        SyneVik.showChatScreen()
        val application = SyneVik.koinApp.koin.get<Context>() as ContextWrapper
        val thread = ReflectionHelpers.getField<ActivityThread>(application.baseContext, "mMainThread")
        // The intent the library started, taken from the instrumentation of the application held
        // in Koin.
        val intent = ReflectionHelpers.callInstanceMethod<Intent>(shadowOf(thread.instrumentation), "getNextStartedActivity")
        val activity = Robolectric.buildActivity(SyneVikMainActivity::class.java, intent).setup().get()
        awaitUntil { activity.supportFragmentManager.findFragmentByTag("HcChatFragment")?.view != null }
        return HcChatBinding2.bind(activity.supportFragmentManager.findFragmentByTag("HcChatFragment")!!.requireView())
    }

    private fun HcChatBinding2.shown() = (messagesList.adapter as MessageAdapter).messages

    /** Sends [text] and waits until the server has it and the chat's first page, which replaces the list, is in. */
    private fun HcChatBinding2.send(text: String) {
        edtMsg.setText(text)
        sendBtn.performClick()
        val chatViewModel = FragmentManager.findFragment<Fragment>(root).getViewModel<ChatViewModel>()
        // A positive serverId shows the server has given the message its id. Waiting for the
        // Loaded state as well keeps later lookups off the list that the first page replaces.
        awaitUntil { shown().any { it.text == text && it.serverId > 0 } && chatViewModel.messagesState.value is LoadingState.Loaded<*> }
    }

    /** The row showing [text] (laid out). */
    private fun HcChatBinding2.row(text: String): View {
        // A view holder exists only once its row is laid out; both lookups use the first message
        // with [text].
        awaitUntil { shown().any { it.text == text } && messagesList.findViewHolderForAdapterPosition(shown().indexOfFirst { it.text == text }) != null }
        return messagesList.findViewHolderForAdapterPosition(shown().indexOfFirst { it.text == text })!!.itemView
    }

    private fun HcChatBinding2.tick(text: String) =
        shadowOf(row(text).findViewById<ImageView>(R.id.hc_sent_status).drawable).createdFromResId

    private fun serverMessages() = StandInServer.state().getAsJsonArray("messages").map { it.asJsonObject }

    private fun View.texts(): List<String> = when (this) {
        is TextView -> if (isShown) listOf(text.toString()) else emptyList()
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    @Test
    fun aSentMessageShowsSentThenReadAndOpeningTheChatReadsTheAgentsMessages() {
        val chat = openChat()
        chat.send("First")
        chat.send("Second")
        // A message the server has shows hc_ic_done, and the read event below turns it into
        // hc_ic_done_all.
        assertEquals(R.drawable.hc_ic_done, chat.tick("Second"))
        StandInServer.operator("read")
        // Read receipts are gathered for 300 ms.
        awaitUntil { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); chat.tick("Second") == R.drawable.hc_ic_done_all }

        StandInServer.operator("reply", """{"text": "Answer"}""")
        // The agent's reply stays unread until the customer opens the chat again.
        assertFalse(serverMessages().single { it["text"].asString == "Answer" }["read"].asBoolean)
        openChat()
        awaitUntil { serverMessages().single { it["text"].asString == "Answer" }["read"].asBoolean }
    }

    @Test
    fun theOlderPageLoadsOnScrollUp() {
        openChat().send("Start")
        // With "Start", 35 messages now exist: the customer's one plus 34 replies.
        repeat(34) { StandInServer.operator("reply", """{"text": "Agent $it"}""") }
        val chat = openChat()
        // The first page holds 30 of them, newest first.
        awaitUntil { chat.shown().size == 30 }
        StandInServer.operator("reply", """{"text": "Live"}""")
        // A live reply adds one row without a page load, making 31.
        awaitUntil { chat.shown().size == 31 }
        chat.messagesList.scrollToPosition(30)
        // Scrolling to position 30, the oldest row, loads the remaining 35 - 30 = 5 messages,
        // giving 31 + 5 = 36.
        awaitUntil { chat.shown().size == 36 }
        assertEquals(listOf("Live") + (33 downTo 0).map { "Agent $it" } + "Start", chat.shown().map { it.text })
    }

    @Test
    fun aFailedSendIsSentAgainFromTheMessage() {
        val chat = openChat()
        chat.send("First")
        // The next send fails: a toast shows, and the message keeps the waiting icon.
        StandInServer.operator("failSend")
        chat.edtMsg.setText("Lost")
        chat.sendBtn.performClick()
        awaitUntil { ShadowToast.shownToastCount() > 0 }
        assertEquals(R.drawable.hc_ic_watch_later, chat.tick("Lost"))

        // After a long press on its bubble, the failed message is sent again.
        chat.row("Lost").findViewById<View>(R.id.hc_card_group_chat_message).performLongClick()
        awaitUntil { chat.shown().singleOrNull { it.text == "Lost" }?.serverId?.let { it > 0 } == true }
        // Exactly one "Lost" reached the server, so the failed attempt left no copy behind.
        assertEquals(1, serverMessages().count { it["text"].asString == "Lost" })
    }

    @Test
    fun editsShowOnBothSides() {
        val chat = openChat()
        chat.send("Tpyo")
        chat.row("Tpyo").findViewById<View>(R.id.hc_card_group_chat_message).performLongClick()
        val menu = ShadowDialog.getLatestDialog().findViewById<View>(R.id.menu_list)
        awaitUntil { menu.texts().contains("Edit") }
        // Climbs from the "Edit" label, itself included, to the first clickable view and clicks
        // it.
        generateSequence(menu.viewWithText("Edit")) { it.parent as? View }.first { it.isClickable }.performClick()
        assertEquals("Tpyo", chat.edtMsg.text.toString())
        chat.edtMsg.setText("Typo")
        chat.sendBtn.performClick()
        awaitUntil { serverMessages().any { it["text"].asString == "Typo" && it["edited"].asBoolean } }
        awaitUntil { chat.messagesList.texts().contains("Typo") && !chat.messagesList.texts().contains("Tpyo") }
        // The edit replaces the message in the list rather than adding one.
        assertEquals(1, chat.shown().size)

        StandInServer.operator("reply", """{"text": "Agnet here"}""")
        // Read straight after the reply is posted, when the newest server message is that reply.
        val reply = serverMessages().last()["id"].asInt
        val reopened = openChat() // the customer reads it
        awaitUntil { serverMessages().last()["read"].asBoolean && reopened.messagesList.texts().contains("Agnet here") }
        StandInServer.operator("edit", """{"message": $reply, "text": "Agent here"}""")
        awaitUntil { reopened.messagesList.texts().contains("Agent here") }
        StandInServer.operator("delete", """{"message": $reply}""")
        // A deleted message leaves both the models and the shown text.
        awaitUntil { reopened.shown().none { it.serverId == reply } && !reopened.messagesList.texts().contains("Agent here") }
    }

    @Test
    fun typingShowsBothWays() {
        val chat = openChat()
        chat.send("Hello")
        StandInServer.operator("typing")
        // The agent's typing shows in the toolbar under the agent's name.
        awaitUntil { chat.toolbarView.texts().any { it.startsWith("Anna") } }

        // Both typing sessions end. The input's stop also reads the wall clock, and re-reports typing
        // once its session is 1.5 s old by it: the wall clock goes as far as the looper's.
        Thread.sleep(2000)
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertFalse(chat.toolbarView.texts().any { it.startsWith("Anna") })
        chat.edtMsg.setText("Half a sen")
        // Typing in the input sends the text typed so far to the server.
        awaitUntil { StandInServer.state().getAsJsonArray("typing").any { it.toString().contains("Half a sen") } }
    }

    @Test
    fun anEmailIsOneLinkAndOnlyAPhoneNumberIsAPhoneLink() {
        val chat = openChat()
        chat.send("Hello")
        val reply = "Mail ann@example.com about parcel #4471 or call +1 555 010 0199"
        StandInServer.operator("reply", """{"text": "$reply"}""")
        val text = (chat.row(reply).viewWithText("parcel") as TextView).text as Spanned
        val links = text.getSpans(0, text.length, ClickableSpan::class.java).map { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) }
        // Only the phone number and the email become links; "#4471" does not. Sorting puts "+"
        // before "a".
        assertEquals(listOf("+1 555 010 0199", "ann@example.com"), links.sorted())
    }

    @Test
    fun aLinkWithoutAnImageExtensionAndATimeWithSecondsShowAsWritten() {
        val chat = openChat()
        chat.send("Hello")
        val reply = "See https://docs.example/gifs/cat at 10:30:45"
        StandInServer.operator("reply", """{"text": "$reply"}""")
        // The text shows exactly as sent, and only once: the link gets no image and the time is
        // not changed.
        assertEquals(listOf(reply), chat.row(reply).texts().filter { it.startsWith("See") })
    }

    /**
     * findViewsWithText matches text that contains [text], ignoring case; first() throws if no
     * view matches.
     */
    private fun View.viewWithText(text: String): View =
        ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.first()
}
