/*
 * Drives the Repository and AuthStorage held in the SyneVik Koin container against StandInServer.
 * Setup logs out, initializes a new user and sends a first message, so each test starts with a
 * signed-in customer who has a chat. The tests check how each kind of server message maps to a
 * display model, that a draft survives the local database, and that a session which can no longer
 * be refreshed is renewed for the same customer.
 */
package com.synevik.library.repository

import app.chat.message.Message
import app.chat.message.MessageContent
import app.chat.message.MessageViewType
import auth.AuthStorage
import auth.TokenInfo
import com.synevik.library.core.Callback
import com.synevik.library.core.SyneVik
import com.synevik.library.core.models.user.HCUser
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import support.StandInServer
import support.awaitUntil
import support.startHostApp

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    /**
     * A getter rather than a stored value: Koin is asked on every use, so each use finds the
     * Repository of the container that the latest initialize set up.
     */
    private val repository get() = SyneVik.koinApp.koin.get<Repository>()

    /**
     * Turns a callback call into a blocking one: it returns the success result, or "error: " plus
     * the message on failure, so a failed call shows up as a readable mismatch in the asserts that
     * follow.
     */
    private fun <T> call(request: (Callback<T>) -> Unit): Any? {
        var outcome: Any? = null
        var done = false
        request(object : Callback<T>() {
            override fun onSuccess(result: T) { outcome = result; done = true }
            override fun onError(message: String) { outcome = "error: $message"; done = true }
        })
        // The collector runs meanwhile: what waits for an answer must be held by more than a weak reference.
        awaitUntil { System.gc(); done }
        return outcome
    }

    @Before
    fun start() {
        startHostApp()
        // Both outcomes end the wait, so a test starts the same way whether or not a session was
        // left over.
        call<Any?> { SyneVik.logout(it) }
        val user = HCUser.Builder().withName("Ann Lee").withUserId("user-data").build()
        call<Any?> { SyneVik.initialize(StandInServer.ORGANIZATION, StandInServer.APP_ID, StandInServer.SECRET, user, null, it) }
        assertEquals("Hello", call<String?> { SyneVik.sendMessage("Hello", false, it) })
    }

    @Test
    fun eachServerMessageKindMapsToTheDisplayModel() {
        StandInServer.operator("reply", """{"text": "Hi, Anna here"}""")
        StandInServer.operator("reply", """{"text": "The report", "file": {"cdn_name": "0b6e8ab4-3f0d-4c54-9d0a-2b1f7e5c9a11",
            "original_filename": "report.pdf", "extension": "pdf", "resource_type": "raw", "size": 2048}}""")
        StandInServer.operator("bot", """{"text": "Did that help?", "options": ["Yes", "No"]}""")
        StandInServer.operator("close")
        StandInServer.operator("broadcast", """{"text": "News for you", "subject": "News"}""")
        // The filter drops plain customer messages, such as the setup's "Hello", but keeps
        // customer messages that carry tech data. Sorting by serverId puts the rest in the order
        // the server got the events, and the destructuring needs at least four of them.
        val (text, file, bot, tech) = runBlocking { repository.loadMessagesPage(301, page = 0, lastMessageId = null, isBroadcastChat = false) }
            .messages.filter { it.authorRole != Message.AuthorRole.CUSTOMER || it.tech != null }.sortedBy { it.serverId }
        val broadcast = runBlocking { repository.loadMessagesPage(302, page = 0, lastMessageId = null, isBroadcastChat = true) }.messages.single()
        assertEquals(listOf("Hi, Anna here", Message.AuthorRole.AGENT, MessageViewType.TEXT_AGENT), listOf(text.text, text.authorRole, text.viewType))
        // A file message shows its file alone: name and size as the file view reads them, and a link to download it.
        val shown = (file.messageParts.single() as MessageContent.FileContent).file
        // The size of 2048 bytes reads as 2048 / 1024 = 2.0, hence "2.0KB".
        assertEquals(listOf("report.pdf", "2.0KB"), listOf(shown.url, shown.thumbnailUrl))
        assertTrue(shown.linkToFile!!.contains("0b6e8ab4-3f0d-4c54-9d0a-2b1f7e5c9a11"))
        assertEquals(listOf("Yes", "No"), bot.parameters!!.options!!.map { it.value })
        assertEquals(Message.BotParameters.FieldType.COLLECTION, bot.parameters!!.fieldType)
        assertEquals(listOf(MessageViewType.SYSTEM, 5, "agent"), listOf(tech.viewType, tech.tech!!.status, tech.tech!!.by))
        assertEquals(listOf("News for you", Message.Broadcast.BroadcastType.MANUAL_CHAT), listOf(broadcast.text, broadcast.broadcast!!.type))
    }

    @Test
    fun aDraftMakesARoundTripThroughRoom() = runBlocking {
        repository.saveDraftMessage(301, "Half")
        repository.saveDraftMessage(301, "Half typed")
        assertEquals("Half typed", repository.loadDraftMessage(301))
        repository.removeDraftMessage(301)
        assertNull(repository.loadDraftMessage(301))
    }

    @Test
    fun anExpiredTokenWithADeadRefreshTokenGetsANewSessionForTheSameCustomer() {
        val auth = SyneVik.koinApp.koin.get<AuthStorage>()
        val old = auth.getToken()!!
        // Backdates the access token by 120 000 ms and swaps in a refresh token the server never
        // issued, so the next call finds the session expired and cannot refresh it.
        auth.saveToken(old.domain!!, TokenInfo(old.domain, old.token, 60, System.currentTimeMillis() - 120_000))
        auth.saveRefreshToken(old.domain, TokenInfo(old.domain, "dead", 60))

        assertEquals(0, call<Int?> { SyneVik.getUnreadChatsCount(it) })
        // The server's issued tokens keyed by access token, so the old token and the new one can
        // each be traced to their customer.
        val tokens = StandInServer.state()["tokens"].asJsonArray.map { it.asJsonObject }.associateBy { it["access_token"].asString }
        val now = auth.getToken()!!.token
        assertNotEquals(old.token, now)
        assertEquals(tokens.getValue(old.token)["customer"], tokens.getValue(now)["customer"])
    }
}
