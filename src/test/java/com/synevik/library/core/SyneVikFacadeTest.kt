/*
 * Tests the public facade against StandInServer. start runs the host app and logs out, and each
 * test initializes as it needs. Tests drive facade calls through call and check both the callback
 * results and the server's rows, read with rows and customer. The last test builds a MessageSender
 * around a ChatApi that fails once, to check the send queue's retry rules apart from the server.
 */
package com.synevik.library.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.test.core.app.ApplicationProvider
import api.ChatApi
import app.di.ServerConfig
import app.message.InMemoryMessageQueue
import app.message.MessageSender
import auth.AuthStorage
import auth.TokenInfo
import chat.message.ConversationPayload
import chat.message.MessageBody
import chat.message.MessageDto
import com.google.gson.JsonObject
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.repository.models.remote.chats.chat_list_item.NChatResponse
import com.synevik.library.repository.models.remote.messages.NSentResponse
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.qualifier.named
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import retrofit2.HttpException
import retrofit2.Response
import support.StandInServer
import support.awaitUntil
import support.startHostApp

@RunWith(RobolectricTestRunner::class)
class SyneVikFacadeTest {
    /**
     * Marks a callback that has not fired yet. Unlike null it cannot be mistaken for a null
     * success result.
     */
    private companion object { const val PENDING = "pending" }

    /** SyneVik outlives a test while the stand-in is reset: each test starts logged out. */
    @Before
    fun start() {
        startHostApp()
        call<Any?> { SyneVik.logout(it) }
    }

    /** Makes a facade call and waits for its callback: the result, or "error: <message>". */
    private fun <T> call(request: (Callback<T>) -> Unit): Any? {
        var outcome: Any? = PENDING
        request(object : Callback<T>() {
            override fun onSuccess(result: T) { outcome = result }
            override fun onError(message: String) { outcome = "error: $message" }
        })
        awaitUntil { outcome != PENDING }
        return outcome
    }

    private fun user(userId: String, name: String) = HCUser.Builder().withName(name).withEmail("$userId@example.com").withUserId(userId).build()

    private fun initialize(secret: String = StandInServer.SECRET, user: HCUser = user("user-1", "Ann Lee")): Any? =
        call<Any?> { SyneVik.initialize(StandInServer.ORGANIZATION, StandInServer.APP_ID, secret, user, null, it) }

    /**
     * Reads the server state array named kind, such as "customers" or "tokens", as JSON objects.
     */
    private fun rows(kind: String): List<JsonObject> = StandInServer.state()[kind].asJsonArray.map { it.asJsonObject }

    /**
     * Gives null both for a missing key and for a JSON null, where asString would throw.
     */
    private fun JsonObject.text(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

    /**
     * single fails the test if there is no customer row for the user id or more than one.
     */
    private fun customer(userId: String) = rows("customers").single { it.text("user_id") == userId }

    @Test
    fun androidStartsTheLibraryOnTheHostSetting() {
        // The HOST setting from the manifest must reach ServerConfig.domain unchanged.
        assertEquals(StandInServer.HOST, ServerConfig.domain)
        assertEquals("com.synevik.example.filepicker.provider", app.config.AppConfig.fileProviderAuthority())
    }

    @Test
    fun initializeReachesReadyAndRegistersTheDeviceAndCustomer() {
        val states = mutableListOf<Any?>()
        ApplicationProvider.getApplicationContext<Context>().registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { states += intent.getSerializableExtra(SyneVik.STATE_TYPE) }
        }, IntentFilter(SyneVik.STATE))

        assertFalse(initialize().toString().startsWith("error"))
        assertEquals(SyneVik.State.READY, SyneVik.getState())
        // The receiver gets exactly two state broadcasts, LOADING then READY.
        assertEquals(listOf(SyneVik.State.LOADING, SyneVik.State.READY), states)
        val customer = customer("user-1")
        assertEquals("Ann Lee", customer.text("name"))
        // Some device row must point at the new customer's id.
        assertTrue(rows("devices").any { it["customer"] == customer["id"] })
    }

    @Test
    fun stateCallsAnswer() {
        initialize()
        assertTrue(SyneVik.isInitialized())
        assertEquals("user-1", SyneVik.getUser()?.userId)
        assertEquals("3.2.3-rc-01", SyneVik.getVersion())
        assertFalse(SyneVik.isChatVisible())
        assertFalse(SyneVik.isChatsListVisible())
        // There is no chat URL before the first message. The first send creates chat 301, and the
        // URL then names it.
        assertNull(SyneVik.getChatUrl())
        call<String?> { SyneVik.sendMessage("Hello", false, it) }
        assertEquals("https://demo.synevik.com/v2/chats/301", SyneVik.getChatUrl())
    }

    @Test
    fun updateUserAndForceUpdateUserChangeTheCustomerOnTheServer() {
        initialize()
        val updated = call<HCUser?> { SyneVik.updateUser(user("user-1", "Ann Smith"), it) } as HCUser
        assertEquals("Ann Smith", updated.name)
        assertEquals("Ann Smith", customer("user-1").text("name"))

        // forceUpdateUser accepts a different user id: the server gets a user-2 customer and
        // getUser reports it.
        val forced = call<HCUser?> { SyneVik.forceUpdateUser(user("user-2", "Bob Stone"), it) } as HCUser
        assertEquals("user-2", forced.userId)
        assertEquals("Bob Stone", customer("user-2").text("name"))
        assertEquals("user-2", SyneVik.getUser()?.userId)
    }

    @Test
    fun trackEventLandsWithItsDataAndFailsBeforeInitialize() {
        // A wrong secret leaves the state at ERROR_INITIALIZATION, and trackEvent then errors with
        // "SDK is not initialized".
        assertTrue(initialize(secret = "wrong").toString().startsWith("error"))
        assertEquals(SyneVik.State.ERROR_INITIALIZATION, SyneVik.getState())
        assertEquals("error: SDK is not initialized", call<Any?> { SyneVik.trackEvent("opened", callback = it) })

        initialize()
        // Each success result is the event name. The map form and the url-and-title form both land
        // as the event's data object.
        assertEquals("purchase", call<Any?> { SyneVik.trackEvent("purchase", mapOf("sum" to 12), it) })
        assertEquals("visit", call<Any?> { SyneVik.trackEvent("visit", "https://shop.example/a", "Shop", it) })
        val events = rows("events").associateBy { it.text("name") }
        assertEquals(12, events.getValue("purchase")["data"].asJsonObject["sum"].asInt)
        assertEquals("Shop", events.getValue("visit")["data"].asJsonObject.text("title"))
    }

    @Test
    fun eventsAfterUpdateAndForceUpdateLandForTheOneCustomerOfTheUser() {
        initialize(user = user("dana-77", "Dana Ray"))
        call<HCUser?> { SyneVik.updateUser(user("dana-77", "Dana Roe"), it) }
        call<HCUser?> { SyneVik.forceUpdateUser(HCUser.Builder().withName("Dana Roe").withEmail("dana@new.example").withUserId("dana-77").build(), it) }
        assertEquals("viewed_pricing", call<Any?> { SyneVik.trackEvent("viewed_pricing", "https://shop.example/pricing", "Pricing", it) })
        assertEquals("cart", call<Any?> { SyneVik.trackEvent("cart", mapOf("items" to 2), it) })
        // Both events land after two user updates, and the forced update's new email is on the
        // customer row, which customer requires to be the only one for that user id.
        assertEquals(setOf("viewed_pricing", "cart"), rows("events").map { it.text("name") }.toSet())
        assertEquals("dana@new.example", customer("dana-77").text("email"))
    }

    @Test
    fun sendMessageCreatesAChatAndSendsIntoIt() {
        initialize()
        call<String?> { SyneVik.sendMessage("Hello", false, it) }
        // The result is the sent text. With forceNewChat false the second message joins chat 301,
        // and true opens chat 302.
        assertEquals("Again", call<String?> { SyneVik.sendMessage("Again", false, it) })
        call<String?> { SyneVik.sendMessage("Another topic", true, it) }
        val chats = rows("messages").groupBy({ it["chat"].asInt }, { it.text("text") })
        assertEquals(mapOf(301 to listOf("Hello", "Again"), 302 to listOf("Another topic")), chats)
    }

    @Test
    fun sendsInARowEachGetTheirOwnAnswerAndGoOutInOrder() {
        initialize()
        call<String?> { SyneVik.sendMessage("First", false, it) }
        val answers = mutableListOf<String?>()
        // Both sends are started without waiting. Each callback gets its own text, and the server
        // stores the messages in call order.
        for (text in listOf("Second", "Third")) SyneVik.sendMessage(text, false, object : Callback<String?>() {
            override fun onSuccess(result: String?) { answers += result }
            override fun onError(message: String) { answers += "error: $message" }
        })
        awaitUntil { answers.size == 2 }
        assertEquals(listOf("Second", "Third"), answers)
        assertEquals(listOf("First", "Second", "Third"), rows("messages").map { it.text("text") })
    }

    @Test
    fun unreadChatsCountFollowsTheServer() {
        val counts = mutableListOf<String?>()
        ApplicationProvider.getApplicationContext<Context>().registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                counts += intent.getBundleExtra(SyneVik.EVENT_DATA)?.getString(SyneVik.UNREAD_CHATS)
            }
        }, IntentFilter(SyneVik.EVENTS))
        initialize()
        call<String?> { SyneVik.sendMessage("Hello", false, it) }
        // The count is zero before any agent reply. The operator reply makes one unread chat, and
        // an EVENTS broadcast carries "1" as a string under UNREAD_CHATS.
        assertEquals(0, call<Int?> { SyneVik.getUnreadChatsCount(it) })
        StandInServer.operator("reply", """{"text": "Hi, how can I help?"}""")
        assertEquals(1, call<Int?> { SyneVik.getUnreadChatsCount(it) })
        awaitUntil { "1" in counts }
    }

    @Test
    fun logoutDeletesTheTokenAndClearsLocalData() {
        initialize()
        call<String?> { SyneVik.sendMessage("Hello", false, it) }
        // Read before logout, so the server's row for this exact token can be checked for
        // revocation.
        val token = SyneVik.koinApp.koin.get<AuthStorage>().getToken()!!.token
        call<Any?> { SyneVik.logout(it) }
        assertTrue(rows("tokens").single { it.text("access_token") == token }["revoked"].asBoolean)
        assertNull(SyneVik.koinApp.koin.get<AuthStorage>().getToken())
        assertNull(SyneVik.getUser())
        assertNull(SyneVik.getChatUrl())
    }

    @Test
    fun anExpiredTokenIsRefreshedBeforeTheRequestGoesOn() {
        initialize()
        val auth = SyneVik.koinApp.koin.get<AuthStorage>()
        val old = auth.getToken()!!
        assertEquals(customer("user-1")["id"], rows("tokens").single { it.text("access_token") == old.token }["customer"])
        StandInServer.operator("expire")
        // Re-saving the local token with its time 120 000 ms in the past makes it look expired, as
        // the server now treats it.
        auth.saveToken(old.domain!!, TokenInfo(old.domain, old.token, 60, System.currentTimeMillis() - 120_000))

        // The count call must still succeed: afterwards the old token is revoked and the token now
        // stored is live.
        assertEquals(0, call<Int?> { SyneVik.getUnreadChatsCount(it) })
        val tokens = rows("tokens").associateBy { it.text("access_token") }
        assertTrue(tokens.getValue(old.token)["revoked"].asBoolean)
        assertFalse(tokens.getValue(auth.getToken()!!.token)["revoked"].asBoolean)
    }

    /** Fails the first send with [failure], then sends. */
    private class FlakyChatApi(private val failure: Exception) : ChatApi {
        /**
         * Counts every call, the failing first one included.
         */
        var sends = 0
        override suspend fun createChatAsync(chat: ConversationPayload): NChatResponse? = null
        override suspend fun replyBroadcastChatAsync(chatId: Int, chat: HashMap<String, Any>): NChatResponse? = null
        override suspend fun updateMessageAsync(chatId: Int, messageId: Int, message: MessageBody): NSentResponse? = null
        override suspend fun sendMessageAsync(chatId: Int, message: MessageDto): NSentResponse? {
            // Post-increment: the first call sees 0 and throws, and later calls return null.
            if (sends++ == 0) throw failure
            return null
        }
    }

    @Test
    fun theSendQueueKeepsAMessageOnARetryableErrorAndDropsItOnAPermanentOne() {
        // Pairs each failure with the number of sends expected in all: an IOException is retried,
        // for 2, and an HTTP 400 is dropped, for 1.
        val permanent = HttpException(Response.error<Any>(400, ResponseBody.create(null, "bad request")))
        for ((failure, sends) in listOf(IOException("connection reset") to 2, permanent to 1)) {
            val api = FlakyChatApi(failure)
            val queue = InMemoryMessageQueue()
            // Each round gets a fresh fake api and queue, so counts from the first round cannot
            // leak into the second.
            val sender = MessageSender(ApplicationProvider.getApplicationContext(), api, SyneVik.koinApp.koin.get(named("gateway")), queue)
            sender.sendText(301, "Hello")
            awaitUntil { api.sends >= 1 }
            // A retry waits a second, not sending again at once.
            repeat(3) { ShadowLooper.idleMainLooper() }
            assertEquals(1, api.sends)
            // Moving the looper clock one second runs any pending retry. The IOException round
            // sends a second time, and the 400 round sends nothing more.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            awaitUntil { api.sends >= sends }
            repeat(3) { ShadowLooper.idleMainLooper() }
            assertEquals(sends, api.sends)
            // Either way the queue ends empty: the message was sent on the retry or dropped.
            assertTrue(queue.listFor(null).isEmpty())
        }
    }
}
