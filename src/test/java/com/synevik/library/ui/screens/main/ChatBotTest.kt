/*
 * Each test signs a fresh user in and opens the chat screen the way the library opens it. SyneVik
 * starts the activity, and the test takes the intent recorded by the application's
 * instrumentation, builds the activity from it and binds HcChatBinding2 to the tagged chat
 * fragment. StandInServer plays the other side. What reached it is read from the named lists in
 * its state(), and what the screen shows is found by walking the view tree for shown views. Most
 * steps poll with awaitUntil until the server or the screen reaches the expected value.
 */
package com.synevik.library.ui.screens.main

import android.app.Activity
import android.app.ActivityThread
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.SystemClock
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.ChatViewModel
import app.chat.view.ArticleMessageView
import app.chat.view.VideoPreviewView
import app.databinding.HcChatBinding2
import app.rating2.RatingView2
import chat.adapter.MessageAdapter
import com.gapps.library.api.VideoService
import com.google.gson.JsonObject
import com.synevik.library.R
import com.synevik.library.core.Callback
import com.synevik.library.core.SyneVik
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.repository.Repository
import com.synevik.library.repository.models.LoadingState
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import support.StandInServer
import support.awaitUntil
import support.startSignedOutHostApp
import ui.input.AnswerOptionsView

/** Bot questions, rating and ending a chat, broadcasts and rich links on the chat screen. */
@RunWith(RobolectricTestRunner::class)
class ChatBotTest {

    @Before
    fun start() {
        startSignedOutHostApp()
        var ready = false
        val user = HCUser.Builder().withName("Ann Lee").withEmail("ann@example.com").withUserId("user-bot").build()
        SyneVik.initialize(StandInServer.ORGANIZATION, StandInServer.APP_ID, StandInServer.SECRET, user, null, object : Callback<Any?>() {
            override fun onSuccess(result: Any?) { ready = true }
            override fun onError(message: String) { ready = true }
        })
        // The callback also fires on error, so the wait holds out for READY as well.
        awaitUntil { ready && SyneVik.getState() == SyneVik.State.READY }
    }

    /** The library starts its screens from the Application it holds: that one's instrumentation records them. */
    private fun nextStartedActivity(): Intent {
        val application = SyneVik.koinApp.koin.get<Context>() as ContextWrapper
        val thread = ReflectionHelpers.getField<ActivityThread>(application.baseContext, "mMainThread")
        return ReflectionHelpers.callInstanceMethod(shadowOf(thread.instrumentation), "getNextStartedActivity")
    }

    private fun openMainScreen(): SyneVikMainActivity {
        SyneVik.showChatScreen()
        return Robolectric.buildActivity(SyneVikMainActivity::class.java, nextStartedActivity()).setup().get()
    }

    private fun SyneVikMainActivity.chatScreen(): HcChatBinding2 {
        // Waits until the fragment tagged HcChatFragment exists and has a view, then binds the
        // layout to that view.
        awaitUntil { supportFragmentManager.findFragmentByTag("HcChatFragment")?.view != null }
        return HcChatBinding2.bind(supportFragmentManager.findFragmentByTag("HcChatFragment")!!.requireView())
    }

    /** Opens the chat screen and starts a chat with [text]. */
    private fun chatWith(text: String): HcChatBinding2 {
        val chat = openMainScreen().chatScreen()
        chat.edtMsg.setText(text)
        chat.sendBtn.performClick()
        // The server's messages list shows when the sent text has arrived.
        awaitUntil { list("messages").any { it["text"]?.asString == text } }
        // The new chat's first page replaces the list once it is in.
        val chatViewModel = FragmentManager.findFragment<Fragment>(chat.root).getViewModel<ChatViewModel>()
        awaitUntil { chatViewModel.messagesState.value is LoadingState.Loaded<*> }
        return chat
    }

    /**
     * Each entry of the named array in the server state, as a JsonObject.
     */
    private fun list(name: String) = StandInServer.state().getAsJsonArray(name).map { it.asJsonObject as JsonObject }

    /**
     * This view and all of its descendants in pre-order, built lazily.
     */
    private fun View.all(): Sequence<View> =
        sequenceOf(this) + if (this is ViewGroup) (0 until childCount).asSequence().flatMap { getChildAt(it).all() } else emptySequence()

    /**
     * isShown needs the view and every ancestor to be visible and attached, so hidden views are
     * skipped.
     */
    private inline fun <reified T : View> View.find(): T? = all().filterIsInstance<T>().firstOrNull { it.isShown }

    /**
     * The texts of shown TextViews in child order; the children of a hidden group drop out through
     * their own isShown.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> if (isShown) listOf(text.toString()) else emptyList()
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    @Test
    fun aBotQuestionsOptionOrTypedAnswerReachesTheGateway() {
        val chat = chatWith("I need help")
        StandInServer.operator("bot", """{"text": "Is it about billing?", "options": ["Yes", "No"]}""")
        // The question's options appear in the extra widgets container once the bot message
        // arrives.
        awaitUntil { chat.hcAdditionalWidgetsContainer.find<AnswerOptionsView>() != null }
        val options = chat.hcAdditionalWidgetsContainer.find<AnswerOptionsView>()!!
        assertEquals(listOf("Yes", "No"), options.texts())
        // Child 1 is the second option, "No".
        options.getChildAt(1).performClick()
        awaitUntil { list("botReplies").any { it["resolvedValue"].asString == "No" } }
        // The answer shows once, with the id of the message the gateway added: the list holds the server's messages.
        val ids = list("messages").map { it["id"].asInt }
        // The sorted adapter ids must equal the server's ids, so the screen holds one row per
        // server message and no separate local copy of the answer.
        awaitUntil { (chat.messagesList.adapter as MessageAdapter).messages.map { it.serverId }.sorted() == ids }

        // A question without options takes the typed text as its answer.
        StandInServer.operator("bot", """{"text": "Your order number?", "fieldType": "string"}""")
        awaitUntil { (chat.messagesList.adapter as MessageAdapter).messages.any { it.text == "Your order number?" } }
        chat.edtMsg.setText("A-1042")
        chat.sendBtn.performClick()
        // The typed text reaches botReplies as its value.
        awaitUntil { list("botReplies").any { it["value"]?.asString == "A-1042" } }
    }

    @Test
    fun ratingAndEndingAChatReachTheServer() {
        val chat = chatWith("Thanks")
        StandInServer.operator("requestRating")
        // The container expands in a 300 ms animation.
        awaitUntil { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); chat.hcAdditionalWidgetsContainer.find<RatingView2>()?.height ?: 0 > 0 }
        // The label's parent is the tappable option, and its grandparent is the row that gets the
        // touches.
        val great = chat.hcAdditionalWidgetsContainer.all().first { it is TextView && it.text.toString() == "Great" }.parent as View
        val buttons = great.parent as ViewGroup
        val x = (great.left + great.right) / 2f
        val y = (great.top + great.bottom) / 2f
        // A down and then an up at the option's centre, each stamped with the current uptime, make
        // one tap.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val now = SystemClock.uptimeMillis()
            buttons.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
        }
        // The server records the option "Great" as rating 3.
        awaitUntil { list("chatRatings").any { it["rating"].asInt == 3 } }

        // The end-chat action follows the application's setting.
        val more = chat.toolbarView.findViewById<View>(R.id.action_more)
        awaitUntil { more.isShown }
        // Changes the server setting, waits until the Repository has taken it in, then opens the
        // more menu and returns its item list.
        val endChatItems = { disabled: Boolean ->
            StandInServer.operator("settings", """{"disable_end_chat_option": $disabled}""")
            awaitUntil { SyneVik.koinApp.koin.get<Repository>().isEndChatEnabled != disabled }
            more.performClick()
            ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.menu_list)
        }
        // With end chat disabled, the menu list has zero items.
        assertEquals(0, endChatItems(true).adapter!!.itemCount)
        // Closes the empty menu before it is opened again.
        ShadowDialog.getLatestDialog().dismiss()
        val menu = endChatItems(false)
        // Waits for the single end-chat row to be laid out before clicking it.
        awaitUntil { menu.childCount == 1 }
        menu.getChildAt(0).performClick()
        // Ending the chat leaves the server's one chat with status 5.
        awaitUntil { list("chats").single()["status"].asInt == 5 }
    }

    @Test
    fun aBroadcastIsReportedOpenedWhenShownClickedAndReplied() {
        // The broadcast is sent before the main screen opens, so it is in the chat list that the
        // screen loads.
        StandInServer.operator("broadcast", """{"text": "Our new plan is out: https://example.com/plan", "sendingType": 2}""")
        val activity = openMainScreen()
        // A lambda, so each call searches the rows laid out at that moment.
        val row = { activity.findViewById<RecyclerView>(R.id.chats_list).let { l -> (0 until l.childCount).map(l::getChildAt) }
            .firstOrNull { row -> row.texts().any { it.startsWith("Our new plan is out") } } }
        awaitUntil { row() != null }
        row()!!.performClick()
        awaitUntil { list("broadcastEvents").any { it["kind"]?.asString == "manual" && it["action"].asString == "opened" } }
        val chat = activity.chatScreen()
        val link = { chat.messagesList.all().filterIsInstance<TextView>().firstOrNull { it.text.contains("example.com/plan") } }
        awaitUntil { link() != null }
        val text = link()!!
        (text.text as Spanned).getSpans(0, text.text.length, ClickableSpan::class.java).single().onClick(text)
        assertEquals("https://example.com/plan", shadowOf(activity).nextStartedActivity.dataString)
        awaitUntil { list("broadcastEvents").any { it["kind"]?.asString == "manual" && it["action"].asString == "clicked" } }
        chat.edtMsg.setText("Tell me more")
        chat.sendBtn.performClick()
        awaitUntil { list("broadcastEvents").any { it["kind"]?.asString == "manual" && it["action"].asString == "replied" } }
        // The reply has gone out (a send still under way when the test ends would hold back the next tests' sends).
        awaitUntil { (chat.messagesList.adapter as MessageAdapter).messages.any { it.text == "Tell me more" && it.serverId > 0 } }
    }

    @Test
    fun aVideoLinkShowsItsPreviewAndAnArticleLinkItsTitleAndOpensItsScreen() {
        // Video previews fetch their oEmbed data from StandInServer, on the same port as HOST.
        VideoService.oembedEndpoint = "https://demo.synevik.test:${StandInServer.HOST.substringAfter(':')}/oembed"
        val chat = chatWith("Any guides?")
        StandInServer.operator("reply", """{"text": "Watch https://www.youtube.com/watch?v=abcdefghijk"}""")
        // The preview's text names the video by the id taken from its link.
        awaitUntil { chat.messagesList.find<VideoPreviewView>()?.texts()?.contains("Youtube video abcdefghijk") == true }
        StandInServer.operator("reply", """{"text": "See the guide", "content": [{"type": "knowledgeBase", "id": "101"}]}""")
        awaitUntil { chat.messagesList.find<ArticleMessageView>()?.texts()?.any { it == "Create an account" } == true }
        // Clicks the first view inside the article message that has a click listener.
        chat.messagesList.find<ArticleMessageView>()!!.all().first { it.hasOnClickListeners() }.performClick()
        val started = shadowOf(chat.root.context as Activity).nextStartedActivity
        // The id arrives as the string "101" in the message content and leaves as the Int extra
        // articleId.
        assertEquals(101, started.getIntExtra("articleId", -1))
    }
}
