package com.synevik.library.ui.screens.main

import android.Manifest
import android.app.Activity
import android.app.ActivityThread
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.utils.ProcessUtils
import app.databinding.HcChatBinding2
import app.filepicker.FilePickerActivity
import chat.adapter.MessageAdapter
import com.synevik.library.R
import com.synevik.library.core.Callback
import com.synevik.library.core.SyneVik
import com.synevik.library.core.models.user.HCUser
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import support.StandInServer
import support.awaitUntil
import support.startHostApp

@RunWith(RobolectricTestRunner::class)
class FilesTest {

    /** Plays the device's MediaStore (authority "media"): files on disk by media type; an item's uri gives its name, size, type and bytes. */
    class Gallery : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?) =
            MatrixCursor(projection ?: arrayOf("_display_name", "_size")).apply {
                files.forEachIndexed { id, (file, type) ->
                    if (if (uri.pathSegments.size > 2) uri.lastPathSegment == "$id" else args?.first() == "$type") {
                        addRow(columnNames.map { mapOf("_id" to id, "_data" to file.path, "_display_name" to file.name, "_size" to file.length())[it] })
                    }
                }
            }
        override fun getType(uri: Uri) = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file(uri).extension)
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY)
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
        private fun file(uri: Uri) = files[uri.lastPathSegment!!.toInt()].first

        companion object {
            val files = mutableListOf<Pair<File, Int>>()

            fun add(path: String, type: Int, bytes: ByteArray = path.toByteArray()) = File(Environment.getExternalStorageDirectory(), path)
                .apply { parentFile!!.mkdirs(); writeBytes(bytes); files += this to type }
        }
    }

    private val app get() = SyneVik.koinApp.koin.get<Context>() as Application

    @Before
    fun start() {
        if (SyneVik.isInitialized()) {
            var done = false
            SyneVik.logout(object : Callback<Any?>() {
                override fun onSuccess(result: Any?) { done = true }
                override fun onError(message: String) { done = true }
            })
            awaitUntil { done }
        }
        startHostApp()
        var outcome = false
        val user = HCUser.Builder().withName("Ann Lee").withEmail("ann@example.com").withUserId("user-files").build()
        SyneVik.initialize(StandInServer.ORGANIZATION, StandInServer.APP_ID, StandInServer.SECRET, user, null, object : Callback<Any?>() {
            override fun onSuccess(result: Any?) { outcome = true }
            override fun onError(message: String) { outcome = true }
        })
        awaitUntil { outcome && SyneVik.getState() != SyneVik.State.LOADING }
        // As the host's merged manifest would: WorkManager's initializer (this JVM's process taken as the app's) and the MediaStore.
        if (runCatching { WorkManager.getInstance(app) }.isFailure) {
            WorkManager.initialize(app, Configuration.Builder().setDefaultProcessName(ProcessUtils.getProcessName(app)!!).build())
        }
        Robolectric.setupContentProvider(Gallery::class.java, "media")
        shadowOf(MimeTypeMap.getSingleton()).apply {
            addExtensionMimeTypeMapping("png", "image/png")
            addExtensionMimeTypeMapping("pdf", "application/pdf")
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    private fun openChat(): Pair<SyneVikMainActivity, HcChatBinding2> {
        SyneVik.showChatScreen()
        val thread = ReflectionHelpers.getField<ActivityThread>((app as ContextWrapper).baseContext, "mMainThread")
        val intent = ReflectionHelpers.callInstanceMethod<Intent>(shadowOf(thread.instrumentation), "getNextStartedActivity")
        val main = Robolectric.buildActivity(SyneVikMainActivity::class.java, intent).setup().get()
        awaitUntil { main.supportFragmentManager.findFragmentByTag("HcChatFragment")?.view != null }
        return main to HcChatBinding2.bind(main.supportFragmentManager.findFragmentByTag("HcChatFragment")!!.requireView())
    }

    private fun View.find(text: String): View? =
        if (this is TextView && this.text.toString() == text) this else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find(text) } }

    private fun View.tap(text: String) {
        awaitUntil { find(text) != null }
        var v = find(text)
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
    }

    /** Attach menu → the picker (as the chat started it) → [choose] on the picker → the picked file back to the chat. */
    private fun pick(main: SyneVikMainActivity, chat: HcChatBinding2, menuItem: String, choose: (FilePickerActivity) -> Unit) {
        chat.buttonAttachments.performClick()
        ShadowDialog.getLatestDialog().window!!.decorView.tap(menuItem)
        val started = shadowOf(main).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(FilePickerActivity::class.java, started.intent).setup().get()
        choose(picker)
        awaitUntil { picker.isFinishing }
        shadowOf(main).receiveResult(started.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    private fun Activity.firstRow(): View {
        lateinit var row: View
        awaitUntil {
            fun lists(v: View): List<RecyclerView> = if (v is RecyclerView) listOf(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { lists(g.getChildAt(it)) } }.orEmpty()
            val list = lists(window.decorView).firstOrNull { it.isShown && (it.adapter?.itemCount ?: 0) > 0 }
            list?.measure(0, 0); list?.layout(0, 0, 1080, 1920)
            list?.getChildAt(0)?.also { row = it } != null
        }
        return row
    }

    private fun sentFiles() = StandInServer.state().getAsJsonArray("messages").map { it.asJsonObject }
        .filter { it["from"].asString == "customer" && it.has("file") }.map { it["file"].asJsonObject }

    @Test
    fun aPickedImageAndDocumentAreUploadedAndShownAsSent() {
        Gallery.add("Pictures/cat.png", 1)
        Gallery.add("Documents/report.pdf", 0)
        val (main, chat) = openChat()
        pick(main, chat, main.getString(R.string.hc_menu_item_photo)) { it.firstRow().performClick() }
        awaitUntil { sentFiles().size == 1 }
        pick(main, chat, main.getString(R.string.hc_menu_item_file)) { it.firstRow().performClick() }
        awaitUntil { sentFiles().size == 2 }
        assertEquals(listOf("cat.png", "report.pdf"), sentFiles().map { it["original_filename"].asString })
        val uploads = StandInServer.state().getAsJsonArray("uploads").map { it.asJsonObject }
        assertEquals(listOf("image/png", "application/pdf"), uploads.map { it["mime"].asString })
        val shown = { (chat.messagesList.adapter as MessageAdapter).messages.filter { it.serverId > 0 && it.files != null } }
        awaitUntil { shown().size == 2 }
    }
}
