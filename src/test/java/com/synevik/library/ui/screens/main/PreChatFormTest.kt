package com.synevik.library.ui.screens.main

import android.app.ActivityThread
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.chat.ChatFragment
import app.databinding.HcChatBinding2
import app.dorveno.ui.DorveNoFormFragment
import com.google.gson.JsonPrimitive
import com.synevik.library.R
import com.synevik.library.core.Callback
import com.synevik.library.core.SyneVik
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.core.options.HCDorveNoForm
import com.synevik.library.core.options.HCOptions
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import org.robolectric.util.ReflectionHelpers
import support.StandInServer
import support.awaitUntil
import support.startSignedOutHostApp
import ui.form.FormField

/** A tall screen, so the form's rows are all laid out. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class PreChatFormTest {

    @Before
    fun start() {
        startSignedOutHostApp()
    }

    /**
     * The profile (online) asks for name, email and a department, GDPR consent is on, the host app adds an order
     * number of digits; an anonymous customer opens the chat screen, which shows the form.
     */
    private fun openForm(profile: String = PROFILE, user: HCUser? = null): Pair<ChatFragment, View> {
        // The profile is posted before initialize, so the settings the library fetches while
        // starting up come from this profile.
        StandInServer.operator("settings", profile)
        // The host app's own field is labelled "Order number" and stored under key "order". Its
        // pattern [0-9]+ rejects "12a" and accepts "42", and the value shows up as
        // custom_data["order"] on the customer.
        val options = HCOptions.Builder().setDorveNoForm(HCDorveNoForm(listOf(FormField("Order number", "order", true, 1, "[0-9]+")))).build()
        var ready = false
        // Initialization is asynchronous: onSuccess sets ready, and onError throws, so a failed
        // start fails the test instead of timing out.
        SyneVik.initialize(StandInServer.ORGANIZATION, StandInServer.APP_ID, StandInServer.SECRET, user, options, object : Callback<Any?>() {
            override fun onSuccess(result: Any?) { ready = true }
            override fun onError(message: String) = error(message)
        })
        awaitUntil { ready && SyneVik.getState() == SyneVik.State.READY }

        // showChatScreen starts the activity from the application context, and Robolectric records
        // the intent instead of launching it. The main thread's instrumentation is reached by
        // reflection and asked for that intent, so the activity is built with the library's own
        // extras.
        SyneVik.showChatScreen()
        val application = SyneVik.koinApp.koin.get<Context>() as ContextWrapper
        val thread = ReflectionHelpers.getField<ActivityThread>(application.baseContext, "mMainThread")
        val intent = ReflectionHelpers.callInstanceMethod<Intent>(shadowOf(thread.instrumentation), "getNextStartedActivity")
        val activity = Robolectric.buildActivity(SyneVikMainActivity::class.java, intent).setup().get()
        // These are lambdas rather than values because the fragments are added asynchronously.
        // Each call looks them up again and gives null until they exist.
        val chat = { activity.supportFragmentManager.findFragmentByTag("HcChatFragment") as ChatFragment? }
        val form = { chat()?.childFragmentManager?.findFragmentById(R.id.child_fragments) as DorveNoFormFragment? }
        // The departments come from the stand-in while the form opens.
        awaitUntil { form()?.view != null && StandInServer.state()["requests"].toString().contains("departments") }
        // The non-null assertions hold because the wait above only ends once the form's view
        // exists.
        return chat()!! to form()!!.requireView()
    }

    private companion object {
        /**
         * The attribute and the phrase key are both set to the name, so each generated field's
         * input hint reads as that name, for example "email".
         */
        val field = { name: String -> """{"attribute": "$name", "visible": true, "required": true, "phrase_key": "$name"}""" }
        /**
         * Every field in this profile is required and GDPR consent is on. The department ids 1 and
         * 2 are what the chat's department is compared against; "Support" is 2.
         */
        val PROFILE = """{"gdpr_acceptance": true, "chat_customer_profile": {
            "online": {"is_enabled": true, "settings": [${field("name")}, ${field("email")}, ${field("department")}]},
            "offline": {"is_enabled": false, "settings": []}},
            "departments": [{"id": 1, "name": "Sales", "agents": [1]}, {"id": 2, "name": "Support", "agents": [1]}]}"""
    }

    /** Layout passes (a dialog's, a row's rebind) wait for the next frame. */
    private fun afterFrames(done: () -> Boolean) = awaitUntil { ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); done() }

    /**
     * Collects the view and all its descendants depth-first in child order, so lists built from it
     * follow the on-screen layout order.
     */
    private fun View.all(): List<View> = if (this is ViewGroup) listOf(this) + (0 until childCount).flatMap { getChildAt(it).all() } else listOf(this)

    /**
     * single throws on no match or on several matches, so the field with that hint must be
     * attached and unique when this is called.
     */
    private fun View.input(hint: String) = all().filterIsInstance<EditText>().single { it.hint == hint }

    private fun View.click(text: String) = all().filterIsInstance<TextView>().single { it.text.toString() == text }.performClick()

    /**
     * Takes the latest toast's custom view and expects exactly one TextView in it. The result is
     * null when no toast has been shown.
     */
    private fun toast() = (ShadowToast.getLatestToast()?.view as ViewGroup?)?.all()?.filterIsInstance<TextView>()?.single()?.text?.toString()

    /** Opens the department picker, again while the departments are still loading (the picker stays shut till then). */
    private fun View.openDepartments() = awaitUntil { ShadowDialog.getLatestDialog()?.isShowing == true || click("Choose a department").let { false } }

    /** Picks a department from the bottom menu the picker opened. */
    private fun pick(department: String) {
        val menu = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.menu_list)
        // The menu's rows are only laid out on a later frame, so this waits for them before
        // searching.
        afterFrames { menu.childCount > 0 }
        (0 until menu.childCount).map { menu.getChildAt(it) }.single { row -> row.all().any { it is TextView && it.text == department } }.performClick()
        awaitUntil { !ShadowDialog.getLatestDialog().isShowing }
    }

    @Test
    fun theFormShowsTheSettingsFieldsAndStopsABadSubmitWithItsMessage() {
        val (_, form) = openForm()
        // The department field is not an EditText, so the list is the two text settings followed
        // by the host's field.
        assertEquals(listOf("name", "email", "Order number"), form.all().filterIsInstance<EditText>().map { it.hint.toString() })
        form.openDepartments()
        // The department is required, so "Any department" is not offered.
        val menu = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.menu_list)
        afterFrames { menu.childCount > 0 }
        // Blank TextViews inside the rows are dropped, which leaves only the department names.
        assertEquals(listOf("Sales", "Support"), menu.all().filterIsInstance<TextView>().map { it.text.toString() }.filter { it.isNotEmpty() })
        ShadowDialog.getLatestDialog().dismiss()

        form.click("Start chat")
        // With everything empty, the first message reported is for name.
        assertEquals("name is required", toast())
        form.input("name").setText("Ann Lee")
        form.input("email").setText("ann@example.com")
        form.input("Order number").setText("12a")
        form.click("Start chat")
        assertEquals("Order number is not valid", toast())

        form.input("Order number").setText("42")
        // The consent label is found as the only TextView next to the checkbox indicator.
        val consent = (form.findViewById<View>(R.id.checkbox_indicator).parent as View).all().filterIsInstance<TextView>().single()
        // Missing consent shows no toast, only a red label. The count is taken here so the end of
        // the test can show that neither step added a toast.
        val toasts = ShadowToast.shownToastCount()
        form.click("Start chat")
        afterFrames { consent.currentTextColor == form.context.getColor(R.color.hc_color_red_error) }

        form.findViewById<View>(R.id.checkbox_indicator).performClick()
        form.click("Start chat")
        // With no department chosen the picker opens again.
        awaitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(toasts, ShadowToast.shownToastCount())
    }

    @Test
    fun aValidSubmitUpdatesTheCustomerAndTheChatStartsInTheChosenDepartment() {
        val (chat, form) = openForm()
        form.input("name").setText("Ann Lee")
        form.input("email").setText("ann@example.com")
        form.input("Order number").setText("42")
        form.findViewById<View>(R.id.checkbox_indicator).performClick()
        form.openDepartments()
        pick("Support")
        form.click("Start chat")

        // The form fragment is removed once a submit is accepted.
        awaitUntil { chat.childFragmentManager.findFragmentById(R.id.child_fragments) == null }
        // The customer the library signed in with (anonymous) gets the form's data.
        val customer = { StandInServer.state()["customers"].asJsonArray.map { it.asJsonObject }.first { !it["name"].isJsonNull } }
        awaitUntil { StandInServer.state()["customers"].asJsonArray.any { !it.asJsonObject["name"].isJsonNull } }
        with(customer()) { assertEquals(listOf("Ann Lee", "ann@example.com", "42"), listOf(get("name").asString, get("email").asString, getAsJsonObject("custom_data")["order"].asString)) }

        val binding = HcChatBinding2.bind(chat.requireView())
        binding.edtMsg.setText("Hello Support")
        binding.sendBtn.performClick()
        awaitUntil { StandInServer.state()["chats"].asJsonArray.size() == 1 }
        val started = StandInServer.state()["chats"].asJsonArray.single().asJsonObject
        // The chat must belong to the updated customer and be in department 2, the id of
        // "Support".
        assertEquals(listOf(customer()["id"].asInt, 2), listOf(started["customer"].asInt, started["department"].asInt))
    }

    @Test
    fun aSignedInUsersSubmitUpdatesTheirCustomer() {
        // This profile has no GDPR consent and no departments, so a name and the order number are
        // enough to submit.
        val (_, form) = openForm("""{"chat_customer_profile": {"online": {"is_enabled": true, "settings": [${field("name")}]},
            "offline": {"is_enabled": false, "settings": []}}}""", HCUser.Builder().withUserId("user-7").build())
        form.input("name").setText("Ann Lee")
        form.input("Order number").setText("42")
        form.click("Start chat")
        // The customer is matched by its user_id, because a signed-in user's customer is updated
        // rather than an anonymous one.
        val customer = { StandInServer.state()["customers"].asJsonArray.map { it.asJsonObject }.single { it["user_id"] == JsonPrimitive("user-7") } }
        awaitUntil { !customer()["name"].isJsonNull }
        assertEquals(listOf("Ann Lee", "42"), listOf(customer()["name"].asString, customer().getAsJsonObject("custom_data")["order"].asString))
    }

    @Test
    fun aVisitorAfterASignedInUserLogsOutGivesTheNewCustomerTheFormsValues() {
        // Builds a callback that runs ready on success and throws on error.
        val done = { ready: () -> Unit -> object : Callback<Any?>() {
            override fun onSuccess(result: Any?) = ready()
            override fun onError(message: String) = error(message)
        } }
        var signedOut = false
        val user = HCUser.Builder().withName("Sam Hill").withUserId("sam-1").build()
        // Signs in as a named user, then logs out from inside the success callback, so the logout
        // only starts after initialization has finished.
        SyneVik.initialize(StandInServer.ORGANIZATION, StandInServer.APP_ID, StandInServer.SECRET, user, null, done { SyneVik.logout(done { signedOut = true }) })
        awaitUntil { signedOut }

        val (_, form) = openForm("""{"chat_customer_profile": {"online": {"is_enabled": true, "settings": [${field("name")}, ${field("company")}]},
            "offline": {"is_enabled": false, "settings": []}}}""")
        form.input("name").setText("Vic Tor")
        form.input("company").setText("Acme")
        form.input("Order number").setText("7")
        form.click("Start chat")
        awaitUntil { StandInServer.state()["requests"].asJsonArray.any { it.asJsonObject["method"].asString == "PATCH" } }
        val visitor = StandInServer.state()["customers"].asJsonArray.map { it.asJsonObject }.last()
        // JSON nulls become Kotlin nulls, so a field that was not sent shows up in the assertion
        // as null.
        assertEquals(listOf("Vic Tor", "Acme"), listOf(visitor["name"], visitor["company"]).map { it.takeUnless { it.isJsonNull }?.asString })
    }

    /**
     * On a short screen the form scrolls, and the list binds the row that showed the name to a later field. It signs in:
     * a visitor's submit after an earlier test can meet the device that test left with the library, which the stand-in's
     * reset forgot. It is named to run last, so that no later test meets this one's device.
     */
    @Test
    @Config(qualifiers = "h200dp")
    fun eachFieldKeepsItsOwnValueWhileTheFormScrolls() {
        // Six required fields on the short h200dp screen do not all fit, so the list has to scroll
        // and reuse rows.
        val (_, form) = openForm("""{"chat_customer_profile": {"online": {"is_enabled": true,
            "settings": ${listOf("name", "email", "phone", "company", "city", "country").map(field)}}, "offline": {"is_enabled": false, "settings": []}}}""",
            HCUser.Builder().withUserId("user-8").build())
        val list = form.findViewById<RecyclerView>(R.id.pre_chat_form)
        // Each frame checks for a TextView whose hint or text matches. If none does, the list
        // scrolls down 120 px and the check returns false, so a target above the current position
        // is never reached.
        val scrollTo = { text: String -> afterFrames { form.all().any { it is TextView && text in listOf(it.hint?.toString(), it.text.toString()) } || list.scrollBy(0, 120).let { false } } }
        // The pairs follow the form's order, because scrollTo only moves down.
        for ((hint, text) in listOf("name" to "Ann Lee", "email" to "ann@example.com", "phone" to "5550100", "company" to "Acme", "city" to "Oslo", "country" to "Norway", "Order number" to "42")) {
            scrollTo(hint)
            form.input(hint).setText(text)
        }
        scrollTo("Start chat")
        form.click("Start chat")
        val customer = { StandInServer.state()["customers"].asJsonArray.map { it.asJsonObject }.single { it["user_id"] == JsonPrimitive("user-8") } }
        awaitUntil { !customer()["name"].isJsonNull }
        assertEquals(listOf("Ann Lee", "42"), listOf(customer()["name"].asString, customer().getAsJsonObject("custom_data")["order"].asString))
    }

    @Test
    fun withTheTeamOfflineTheOfflineProfileAsks() {
        // The agent is set offline before the form opens, so the form is built from the offline
        // profile.
        StandInServer.operator("agent", """{"id": 1, "online": false}""")
        val (_, form) = openForm("""{"chat_customer_profile": {"online": {"is_enabled": false, "settings": [${field("name")}]},
            "offline": {"is_enabled": true, "settings": [${field("email")}, ${field("phone")}]}}}""")
        assertEquals(listOf("email", "phone", "Order number"), form.all().filterIsInstance<EditText>().map { it.hint.toString() })
    }
}
