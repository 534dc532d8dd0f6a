/*
 * Drives the public facade the way an embedding app would, printing each outcome instead of
 * asserting. It makes a call before initialize, initializes, then tracks events and sends messages
 * for one user. It then logs out, initializes a second user and sends an operator reply, and
 * finally opens the chat screen and saves a PNG of it. Each facade call goes through call, which
 * blocks in awaitUntil until the callback fires, so the steps run strictly in order. A receiver
 * registered at the start prints every state broadcast along the way.
 */
package com.synevik.example

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.synevik.library.R
import com.synevik.library.core.Callback
import com.synevik.library.core.SyneVik
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.ui.screens.main.SyneVikMainActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import support.StandInServer
import support.awaitUntil
import support.startHostApp

/**
 * The example host app: what an app that embeds the library does, and no more, with Robolectric
 * playing Android. Its manifest (made by the build) carries the HOST setting `test:<port>`; run it
 * alone with `mvn -B test -Dtest=ExampleHostApp -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExampleHostApp {

    /** Makes a facade call, prints what its callback gets and waits for it. */
    private fun <T> call(name: String, request: (Callback<T>) -> Unit): Any? {
        // Either callback branch sets done, so the wait ends on success and on error alike. The
        // returned value is the result or an "error: ..." string.
        var outcome: Any? = null
        var done = false
        request(object : Callback<T>() {
            override fun onSuccess(result: T) { outcome = result; done = true }
            override fun onError(message: String) { outcome = "error: $message"; done = true }
        })
        awaitUntil { done }
        println("$name -> $outcome")
        return outcome
    }

    private fun user(id: String, name: String) =
        HCUser.Builder().withUserId(id).withName(name).withEmail("$id@example.com").build()

    private fun printState() {
        println("state=${SyneVik.getState()} initialized=${SyneVik.isInitialized()} user=${SyneVik.getUser()?.userId}" +
            " version=${SyneVik.getVersion()} chatUrl=${SyneVik.getChatUrl()}")
        // The unread count is printed with each state dump, so it can be compared across stages.
        call<Int?>("getUnreadChatsCount") { SyneVik.getUnreadChatsCount(it) }
    }

    private fun initialize(user: HCUser) = call<Any?>("initialize(${user.userId})") {
        SyneVik.initialize(StandInServer.ORGANIZATION, StandInServer.APP_ID, StandInServer.SECRET, user, null, it)
    }

    @Test
    fun run() {
        // Android starts the app: the library's init provider comes up on the host's HOST setting.
        startHostApp()
        val app = ApplicationProvider.getApplicationContext<Application>()
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { println("state broadcast: ${intent.getSerializableExtra(SyneVik.STATE_TYPE)}") }
        }, IntentFilter(SyneVik.STATE))

        // Made before initialize, so its printed outcome shows how the facade answers a call that
        // comes too early.
        call<Any?>("trackEvent before initialize") { SyneVik.trackEvent("app_opened", callback = it) }

        initialize(user("ann", "Ann Lee"))
        printState()
        call<Any?>("trackEvent(purchase)") { SyneVik.trackEvent("purchase", mapOf("item" to "Plan A", "sum" to 12), it) }
        call<String?>("sendMessage") { SyneVik.sendMessage("Hello, I have a question", false, it) }
        call<String?>("sendMessage(forceNewChat)") { SyneVik.sendMessage("Another topic", true, it) }
        printState()

        // A second user: the user id can't change in place, so the first one logs out.
        call<Any?>("logout") { SyneVik.logout(it) }
        initialize(user("bob", "Bob Stone"))
        call<String?>("sendMessage") { SyneVik.sendMessage("Hi from Bob", false, it) }
        // The operator reply follows the second user's message, so the next printState can show it
        // in the unread count.
        StandInServer.operator("reply", """{"text": "Hi Bob, Anna here"}""")
        printState()

        SyneVik.showChatScreen()
        // Under Robolectric a started activity is only recorded, so the test takes the intent and
        // builds the activity from it.
        val intent = shadowOf(app).nextStartedActivity
        println("showChatScreen started ${intent.component?.className}")
        val activity = Robolectric.buildActivity(SyneVikMainActivity::class.java, intent).setup().get()
        // Waits for the chats list to have rows and for the decor view to be measured with no
        // layout pending. Otherwise the bitmap could be empty, or have zero size, which
        // createBitmap rejects.
        awaitUntil { (activity.findViewById<RecyclerView>(R.id.chats_list)?.adapter?.itemCount ?: 0) > 0 }
        awaitUntil { activity.window.decorView.run { measuredWidth > 0 && !isLayoutRequested } }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/example-chat-screen.png").absoluteFile
        // Quality 100 has no effect for PNG, which is lossless.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: $file")
    }
}
