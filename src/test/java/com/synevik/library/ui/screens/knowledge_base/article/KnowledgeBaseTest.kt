/*
 * Opens knowledge base screens the way a host app would, through SyneVik calls, and checks what
 * they show against StandInServer's articles and categories. Setup logs out, sets the server's
 * settings and initializes a new user, waiting on each callback. The library starts activities by
 * itself, so started() takes the intent it recorded and builds the activity from that intent. The
 * view helpers read visible text depth first and act as a user would: typing into the search
 * field, tapping the clickable parent of a label, or touching a rating icon.
 */
package com.synevik.library.ui.screens.knowledge_base.article

import android.app.Activity
import android.app.Application
import android.app.Instrumentation
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.isVisible
import app.rating2.RatingView
import com.synevik.library.R
import com.synevik.library.core.Callback
import com.synevik.library.core.SyneVik
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.ui.screens.main.SyneVikMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import support.StandInServer
import support.awaitUntil
import support.startHostApp
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class KnowledgeBaseTest {

    @Before
    fun start() {
        startHostApp()
        StandInServer.operator("settings", """{"tabs_option": 2}""")
        var out = false
        SyneVik.logout(object : Callback<Any?>() {
            override fun onSuccess(result: Any?) { out = true }
            override fun onError(message: String) { out = true }
        })
        awaitUntil { out }
        var done = false
        val user = HCUser.Builder().withName("Ann Lee").withEmail("ann@example.com").withUserId("user-kb").build()
        SyneVik.initialize(StandInServer.ORGANIZATION, StandInServer.APP_ID, StandInServer.SECRET, user, null, object : Callback<Any?>() {
            override fun onSuccess(result: Any?) { done = true }
            override fun onError(message: String) { done = true }
        })
        awaitUntil { done }
        // The callback also fires on error, so this state check is what proves the sign-in worked.
        assertEquals(SyneVik.State.READY, SyneVik.getState())
    }

    private fun <T : Activity> started(type: Class<T>): T {
        // SyneVik outlives a test: it starts activities through the application of the test that made it.
        val thread = ReflectionHelpers.getField<Any>(SyneVik.koinApp.koin.get<Application>().baseContext, "mMainThread")
        // The Instrumentation of that application's main thread; its Robolectric shadow records
        // every activity start.
        val instrumentation = shadowOf(ReflectionHelpers.callInstanceMethod<Instrumentation>(thread, "getInstrumentation"))
        // Takes the next recorded start; the assert fails if it names another activity class.
        val intent = ReflectionHelpers.callInstanceMethod<Intent>(instrumentation, "getNextStartedActivity")
        assertEquals(type.name, intent.component?.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun openArticle(id: Int): HcKbArticleActivity {
        SyneVik.KB.openArticle(id)
        return started(HcKbArticleActivity::class.java)
    }

    /**
     * Visible text in child order, depth first. A hidden view drops its whole subtree, even a
     * child that is itself marked visible.
     */
    private fun texts(view: View): List<String> = when {
        !view.isVisible -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> view.children.flatMap { texts(it) }.toList()
        else -> emptyList()
    }

    private fun showsInOrder(root: View, vararg expected: String) {
        awaitUntil { texts(root).containsAll(expected.toList()) }
        val shown = texts(root)
        // Filtering to the expected strings keeps their on-screen order. An expected string shown
        // twice would make the lists differ, so each one must appear exactly once.
        assertEquals(expected.toList(), shown.filter { it in expected })
    }

    /** The search field acts once typing pauses: 500 ms on the looper's clock, and a later wall-clock time. */
    private fun type(activity: Activity, text: String) {
        activity.findViewById<EditText>(R.id.text)!!.setText(text)
        Thread.sleep(5)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    private fun tap(root: View, text: String) {
        // Depth-first search for the first TextView whose text is exactly [text]. The !! below
        // makes a missing label fail at this point.
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? ViewGroup)?.children?.firstNotNullOfOrNull { find(it) }
        var v: View? = find(root)!!
        // A label often has no listener, so the tap goes to the nearest ancestor that has one; if
        // there is none, v ends as null and the next line throws.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
    }

    private fun rate(view: RatingView, value: Int) {
        // Child 1 of the RatingView holds one icon per value, so a value of 3 taps the icon at
        // index 2.
        val buttons = view.getChildAt(1) as ViewGroup
        val icon = buttons.getChildAt(value - 1)
        val x = (icon.left + icon.right) / 2f
        val y = (icon.top + icon.bottom) / 2f
        val t = SystemClock.uptimeMillis()
        // A down and then an up at the icon's centre, both stamped t, make one tap on the group
        // that holds the icons.
        buttons.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        buttons.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0))
    }

    private fun ratingOf(activity: Activity): RatingView {
        val title = activity.findViewById<TextView>(R.id.articleTitle)!!
        // The title fills in once the article has loaded, and the rating view is looked up only
        // after that.
        awaitUntil { title.text.isNotEmpty() }
        return activity.findViewById<ViewGroup>(R.id.ratingView)!!.getChildAt(0) as RatingView
    }

    @Test
    fun openArticleShowsTheArticle() {
        val activity = openArticle(101)
        val title = activity.findViewById<TextView>(R.id.articleTitle)!!
        awaitUntil { title.text.isNotEmpty() }
        assertEquals("Create an account", title.text.toString())
        val web = activity.findViewById<ArticleWebView>(R.id.webview)
        // The body is loaded into the web view as HTML data, so its markup appears in the string.
        assertTrue(shadowOf(web).lastLoadData.data.contains("tap <b>Sign up</b>"))
    }

    @Test
    fun theArticleScreenShowsItsAuthorCoversWhatIsBelowAndRatesTheArticle() {
        // Article 102 is at position 2 and by agent 1.
        val activity = openArticle(102)
        val writtenBy = activity.findViewById<TextView>(R.id.writtenBy)!!
        awaitUntil { writtenBy.text.isNotEmpty() }
        assertTrue(writtenBy.text.toString(), writtenBy.text.contains("Anna"))
        // In the KB tab the article lies over the category list.
        val root = activity.findViewById<View>(R.id.scroll_content_container).parent as View
        // An alpha of 255 means the background colour is fully opaque.
        assertEquals(255, (root.background as? ColorDrawable)?.alpha)
        // The rating view's own text refers to the article; the first argument prints that text if
        // the check fails.
        assertTrue(texts(ratingOf(activity)).toString(), texts(ratingOf(activity)).any { "article" in it })
    }

    @Test
    fun anUnknownArticleShowsTheError() {
        val activity = openArticle(999)
        val message = activity.findViewById<TextView>(R.id.placeholders_title)!!
        awaitUntil { message.isVisible && message.text.isNotEmpty() }
        assertEquals(activity.getString(R.string.hckb_error_cant_open_article), message.text.toString())
    }

    @Test
    fun aRatingReachesTheServerAndIsShownAfterReopening() {
        rate(ratingOf(openArticle(102)), 3)
        fun ratings() = StandInServer.state().getAsJsonArray("kbRatings")
        awaitUntil { ratings().size() == 1 }
        assertEquals(102, ratings()[0].asJsonObject["article"].asInt)
        assertEquals(3, ratings()[0].asJsonObject["type"].asInt)

        val again = ratingOf(openArticle(102))
        // The tap went to the icon at index 2, yet selectedIndex reads 3, because it holds the
        // rating value and not the child index.
        assertEquals(3, again.selectedIndex)
        // The earlier rating is changed, not made anew.
        rate(again, 1)
        awaitUntil { ratings()[0].asJsonObject["type"].asInt == 1 }
        // A second rating of the same article leaves the server with one entry, now of type 1.
        assertEquals(1, ratings().size())
    }

    /**
     * The h1500dp qualifier gives a screen 1500 dp tall, so the whole list can be laid out and
     * read at once.
     */
    @Test
    @Config(qualifiers = "h1500dp")
    fun theKbTabListsSearchesAndOpensCategories() {
        SyneVik.showChatScreen()
        val activity = started(SyneVikMainActivity::class.java)
        val root = activity.findViewById<View>(android.R.id.content)
        showsInOrder(root, "Getting started", "Billing")

        // Searching "payment" shows the matching category, section and article, in that order.
        type(activity, "payment")
        showsInOrder(root, "Billing", "Payments", "Payment methods")

        type(activity, "")
        showsInOrder(root, "Getting started", "Billing")
        tap(root, "Getting started")
        showsInOrder(root, "Account", "Create an account", "Reset your password", "Chat", "Send a file in chat", "What is the demo app?")
        tap(root, "Send a file in chat")
        // The article opens in this activity's web view, and the wait ends once its body is
        // loaded.
        awaitUntil { activity.findViewById<ArticleWebView>(R.id.webview)?.let { shadowOf(it).lastLoadData?.data }?.contains("clip icon") == true }
    }

    /**
     * Billing's first section holds five articles: three are shown, and the footer counts the
     * other two.
     */
    @Test
    @Config(qualifiers = "h1500dp")
    fun aSectionShowsThreeArticlesAndItsFooterTheRest() {
        SyneVik.showChatScreen()
        val activity = started(SyneVikMainActivity::class.java)
        val root = activity.findViewById<View>(android.R.id.content)
        showsInOrder(root, "Getting started", "Billing")
        tap(root, "Billing")
        showsInOrder(root, "Payments", "Payment methods", "Request a refund", "Download an invoice", "See all 2 articles")
        assertTrue(texts(root).none { it == "Cancel a subscription" })
        tap(root, "See all 2 articles")
        // Expanding the section lists the last two articles after the first three and swaps the
        // footer for "Hide articles".
        showsInOrder(root, "Download an invoice", "Change your billing address", "Cancel a subscription", "Hide articles")
    }

    @Test
    fun theArticleMenuOffersTheLinkActionsAndSharesTheLink() {
        val activity = openArticle(101)
        awaitUntil { activity.findViewById<View>(R.id.action_more).isVisible }
        activity.findViewById<View>(R.id.action_more).performClick()
        // Runs the posted work that shows the menu dialog, so getLatestDialog finds it.
        ShadowLooper.idleMainLooper()
        val menu = ShadowDialog.getLatestDialog().window!!.decorView
        showsInOrder(menu, "Copy link", "Open", "Share")
        tap(menu, "Share")
        // Share goes through a chooser that wraps the send intent, so the link is read from its
        // EXTRA_INTENT.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The port is the part of StandInServer.HOST after its colon, so the expected link follows
        // whatever port the server uses.
        val url = "https://demo.crunch.test:${StandInServer.HOST.substringAfter(':')}/getting-started/create-an-account"
        assertEquals(url, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }
}
