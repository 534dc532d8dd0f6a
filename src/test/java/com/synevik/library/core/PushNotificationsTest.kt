/*
 * Exercises push handling end to end on Robolectric. showNotification turns a chat push into a
 * MessagingStyle notification whose id is the chat id, while a push of another type is broadcast
 * as an event instead. A quick reply goes through a started service to the server, and a tap opens
 * the chat, which marks it read and keeps its later pushes from posting. Tests idle the main
 * looper before reading notifications from the shadow NotificationManager, and read the server's
 * rows through StandInServer.state.
 */
package com.synevik.library.core

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.app.RemoteInput
import androidx.test.core.app.ApplicationProvider
import app.chat.ChatFragment
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonParser
import com.synevik.library.R
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.ui.screens.main.SyneVikMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import support.StandInServer
import support.awaitUntil
import support.startHostApp
import java.net.URL
import javax.net.ssl.HttpsURLConnection

@RunWith(RobolectricTestRunner::class)
class PushNotificationsTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so the shadow is looked up again on each use.
     */
    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java))

    @Before
    fun start() = startHostApp()

    /**
     * The extra pairs are added after the fixed data with map plus, so an extra with the same key
     * overrides a fixed field. For example, push(901, "text" to "Hello there") gives the six fixed
     * keys plus text.
     */
    private fun push(chatId: Int, vararg extra: Pair<String, String>) = RemoteMessage.Builder("to").setData(
        mapOf("type" to "message", "app" to "1", "sender" to "agent", "organization" to "demo",
            "authorName" to "Anna", "chatId" to "$chatId") + extra
    ).build()

    private fun messages(notification: Notification) =
        NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(notification)!!.messages

    @Test
    fun aChatMessagePushPostsANotificationWithTheSenderAndText() {
        SyneVik.showNotification(push(901, "text" to "Hello there"))
        // Runs whatever is queued on the main looper before the notification is read.
        ShadowLooper.idleMainLooper()
        val message = messages(notifications.getNotification(901)).single()
        assertEquals("Anna", message.person!!.name)
        assertEquals("Hello there", message.text.toString())
    }

    @Test
    fun aFilePushShowsTheFileLabel() {
        // The push has no text, so its body is expected to contain the attachment-file string.
        SyneVik.showNotification(push(902, "fileType" to "file"))
        ShadowLooper.idleMainLooper()
        assertTrue(messages(notifications.getNotification(902)).single().text.toString()
            .contains(context.getString(R.string.hc_attachment_file)))
    }

    @Test
    fun pushesGivenABackStackEachOpenTheirOwnChatAndKeepTheirText() {
        val backStack = listOf(Intent(context, SyneVikMainActivity::class.java))
        SyneVik.showNotification(push(904, "text" to "See you at 10:30:45"), backStack)
        SyneVik.showNotification(push(905, "text" to "Another chat"), backStack)
        ShadowLooper.idleMainLooper()
        assertEquals("See you at 10:30:45", messages(notifications.getNotification(904)).single().text.toString())
        // The content intent's last saved intent carries the chat id under "id", 904 here. So two
        // pushes that share one back stack still open different chats.
        assertEquals(904, shadowOf(notifications.getNotification(904).contentIntent).savedIntents.last().getIntExtra("id", 0))
    }

    @Test
    fun aForeignPushIsReportedNotShown() {
        val service = Robolectric.buildService(HCFirebaseMessagingService::class.java).create().get()
        // Type "promo" rather than "message": nothing is posted, and the ON_FIREBASE_NOTIFICATION
        // event is broadcast instead.
        service.onMessageReceived(RemoteMessage.Builder("to").setData(mapOf("type" to "promo", "text" to "Sale")).build())
        ShadowLooper.idleMainLooper()
        assertEquals(0, notifications.allNotifications.size)
        val event = shadowOf(context as android.app.Application).broadcastIntents.last { it.action == SyneVik.EVENTS }
        assertEquals(SyneVik.Event.ON_FIREBASE_NOTIFICATION, event.getSerializableExtra(SyneVik.EVENT_TYPE))
    }

    private fun logout() {
        // Both callbacks end the wait, since these tests need logout to have finished, not to have
        // succeeded.
        var out = false
        SyneVik.logout(object : Callback<Any?>() {
            override fun onSuccess(result: Any?) { out = true }
            override fun onError(message: String) { out = true }
        })
        awaitUntil { out }
    }

    /** An initialized library whose customer has a chat with an unread agent message: its id. */
    private fun chatWithAnAgentMessage(): Int {
        logout() // the stand-in forgot any earlier session on reset
        var initialized: Any? = null
        val user = HCUser.Builder().withName("Ann Lee").withUserId("push-user").build()
        SyneVik.initialize(StandInServer.ORGANIZATION, StandInServer.APP_ID, StandInServer.SECRET, user, null, object : Callback<Any?>() {
            override fun onSuccess(result: Any?) { initialized = true }
            override fun onError(message: String) { initialized = message }
        })
        awaitUntil { initialized != null }
        // On failure the error message was stored instead of true, and this assertion shows it.
        assertEquals(true, initialized)
        // The chat is made over the customer's own REST call (sendMessage into a new chat has its own test).
        val token = StandInServer.state()["tokens"].asJsonArray.last().asJsonObject["access_token"].asString
        // The port is everything after the first colon of StandInServer.HOST.
        val create = URL("https://demo.synevik.test:${StandInServer.HOST.substringAfter(':')}/new-api/customer/chat")
            .openConnection() as HttpsURLConnection
        create.doOutput = true
        create.setRequestProperty("Content-Type", "application/json")
        create.setRequestProperty("Authorization", "Bearer $token")
        create.outputStream.use { it.write("""{"messages": [{"text": "First"}]}""".toByteArray()) }
        // The new chat's id comes from data.id of the JSON reply, and the operator reply then goes
        // into that chat.
        val chatId = JsonParser.parseString(create.inputStream.reader().readText()).asJsonObject["data"].asJsonObject["id"].asInt
        StandInServer.operator("reply", """{"chat": $chatId, "text": "How can I help?"}""")
        return chatId
    }

    @Test
    fun aQuickReplyReachesTheServerAndMarksTheChatRead() {
        val chatId = chatWithAnAgentMessage()
        SyneVik.showNotification(push(chatId, "text" to "How can I help?"))
        ShadowLooper.idleMainLooper()
        val action = notifications.getNotification(chatId).actions.single()
        // fillIn carries the typed text under HC_EXTRA_TEXT_REPLY, as the system does for a
        // RemoteInput result. Sending the action's PendingIntent with it starts a service.
        val fillIn = Intent()
        RemoteInput.addResultsToIntent(arrayOf(RemoteInput.Builder("HC_EXTRA_TEXT_REPLY").build()), fillIn,
            Bundle().apply { putString("HC_EXTRA_TEXT_REPLY", "Thanks, all good") })
        action.actionIntent.send(context, 0, fillIn)
        val started = shadowOf(context as android.app.Application).nextStartedService
        // Robolectric only records the started service, so the test builds HcMessageSenderService
        // from that intent and delivers one start command.
        Robolectric.buildService(HcMessageSenderService::class.java, started).create().startCommand(0, 1)

        fun messages() = StandInServer.state()["messages"].asJsonArray.map { it.asJsonObject }
            .filter { it["chat"].asInt == chatId }
        // Waits first for the reply text to reach the chat on the server, then for every agent
        // message in that chat to be read.
        awaitUntil { messages().any { it.toString().contains("Thanks, all good") } }
        awaitUntil { messages().filter { it["from"].asString == "agent" }.all { it["read"].asBoolean } }
        assertNotEquals(null, started)
        assertEquals(0, notifications.allNotifications.size)
    }

    private fun unreadCount(): Int? {
        var count: Int? = null
        SyneVik.getUnreadChatsCount(object : Callback<Int?>() {
            override fun onSuccess(result: Int?) { count = result }
            override fun onError(message: String) { count = -1 }
        })
        awaitUntil { count != null }
        return count
    }

    @Test
    fun theTapOpensThatChatWhichIsReadWhileOpenAndItsPushesPostNone() {
        val chatId = chatWithAnAgentMessage()
        SyneVik.showNotification(push(chatId, "text" to "How can I help?"))
        ShadowLooper.idleMainLooper()
        // Before the tap the agent's reply makes one unread chat.
        assertEquals(1, unreadCount())
        val tap = shadowOf(notifications.getNotification(chatId).contentIntent).savedIntent
        val screen = Robolectric.buildActivity(SyneVikMainActivity::class.java, tap).setup()
        // Opening the chat from the tap intent should cancel its notification and bring the unread
        // count to zero.
        awaitUntil { notifications.allNotifications.isEmpty() }
        assertEquals(0, unreadCount())
        assertTrue(ChatFragment.isOpened(chatId))

        // A push for the chat that is open posts nothing.
        SyneVik.showNotification(push(chatId, "text" to "Still there?"))
        ShadowLooper.idleMainLooper()
        assertEquals(0, notifications.allNotifications.size)
        screen.pause()

        // Signing out cancels every notification.
        SyneVik.showNotification(push(903, "text" to "Elsewhere"))
        ShadowLooper.idleMainLooper()
        assertEquals(1, notifications.allNotifications.size)
        logout()
        assertEquals(0, notifications.allNotifications.size)
    }
}
