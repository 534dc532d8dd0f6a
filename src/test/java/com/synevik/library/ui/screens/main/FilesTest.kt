/*
 * Exercises file attachments in the chat under Robolectric: picking from the device gallery,
 * taking a photo, cancelling an upload, downloading an incoming file, and sharing from the image
 * previewer. Gallery answers the "media" content provider from files written to external storage.
 * Tasks gates WorkManager's executor, so uploads can queue before any of them runs. @Before logs
 * out, restarts the host app, points ServerConfig.filesUrl at StandInServer, initializes a user,
 * and registers both. A pick flows from the chat's attach button to a dialog item, then to a
 * FilePickerActivity built from the Intent the chat started, then to a row tap, and finally to
 * that picker's result delivered back to the main activity. Downloads are completed by hand from
 * ShadowDownloadManager's latest request plus the completion broadcast.
 */
package com.synevik.library.ui.screens.main

import android.Manifest
import android.app.Activity
import android.app.ActivityThread
import android.app.Application
import android.app.DownloadManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.utils.ProcessUtils
import app.config.AppConfig
import app.di.ServerConfig
import app.databinding.HcChatBinding2
import app.filepicker.FilePickerActivity
import chat.adapter.MessageAdapter
import com.google.gson.JsonParser
import com.synevik.library.R
import com.synevik.library.core.Callback
import com.synevik.library.core.SyneVik
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.ui.screens.previewer_image.HCImagePreviewerActivity
import com.synevik.library.utils.upload_download.UploadWorker
import java.io.File
import java.net.URL
import java.time.Year
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import javax.net.ssl.HttpsURLConnection
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.util.ReflectionHelpers
import support.StandInServer
import support.awaitUntil
import support.startHostApp

@RunWith(RobolectricTestRunner::class)
class FilesTest {

    /** Plays the device's MediaStore (authority "media"): files on disk by media type; an item's uri gives its name, size, type and bytes. */
    class Gallery : ContentProvider() {
        override fun onCreate() = true
        /**
         * With no projection, the cursor has only the display name and size columns.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?) =
            MatrixCursor(projection ?: arrayOf("_display_name", "_size")).apply {
                files.forEachIndexed { id, (file, type) ->
                    if (if (uri.pathSegments.size > 2) uri.lastPathSegment == "$id" else args?.first() == "$type") {
                        // Each requested column is filled from the file, keyed by index, path,
                        // name or byte length; any other column gets null.
                        addRow(columnNames.map { mapOf("_id" to id, "_data" to file.path, "_display_name" to file.name, "_size" to file.length())[it] })
                    }
                }
            }
        /**
         * The MIME type comes from the file's extension, so report.pdf answers application/pdf.
         */
        override fun getType(uri: Uri) = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file(uri).extension)
        /**
         * The file is opened read-only whatever mode the caller asks for.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY)
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
        /**
         * The uri's last segment is read as an index into files.
         */
        private fun file(uri: Uri) = files[uri.lastPathSegment!!.toInt()].first

        companion object {
            /**
             * Lives in a companion object, so it persists across tests; start() clears it before
             * each one.
             */
            val files = mutableListOf<Pair<File, Int>>()
            /**
             * Each file's content is its own path text, so every file is non-empty and distinct;
             * the File is returned after being recorded with its type.
             */
            fun add(path: String, type: Int) = File(Environment.getExternalStorageDirectory(), path)
                .apply { parentFile!!.mkdirs(); writeText(path); files += this to type }
        }
    }

    /** WorkManager's task executor: while held, work waits (as on a busy device). */
    object Tasks : Executor {
        /**
         * While true, execute parks tasks instead of running them.
         */
        var held = false
        private val waiting = mutableListOf<Runnable>()
        private val pool = Executors.newFixedThreadPool(2)
        /**
         * Both execute and release lock the same object, so a task cannot be parked between
         * release running the waiting tasks and clearing the list.
         */
        override fun execute(task: Runnable) = synchronized(this) { if (held) waiting += task else pool.execute(task) }
        /**
         * Hands every parked task to the two-thread pool and resets held, so later work runs at
         * once.
         */
        fun release() = synchronized(this) { held = false; waiting.forEach(pool::execute); waiting.clear() }
    }

    /**
     * The Application the library holds through Koin, which the tests use for WorkManager and for
     * the package manager.
     */
    private val app get() = SyneVik.koinApp.koin.get<Context>() as Application

    /**
     * Either callback sets done; the wait also requires the state to have left LOADING, so the
     * next step sees a settled library.
     */
    private fun await(call: (Callback<Any?>) -> Unit) {
        var done = false
        call(object : Callback<Any?>() {
            override fun onSuccess(result: Any?) { done = true }
            override fun onError(message: String) { done = true }
        })
        awaitUntil { done && SyneVik.getState() != SyneVik.State.LOADING }
    }

    @Before
    fun start() {
        // SyneVik is a process-wide singleton, so a session left by an earlier test is logged out
        // before the host app starts again.
        if (SyneVik.isInitialized()) await { SyneVik.logout(it) }
        startHostApp()
        // Files are requested from the port of StandInServer.HOST, for example 8443 for
        // "host:8443".
        ServerConfig.filesUrl = "https://synevik.test:${StandInServer.HOST.substringAfter(':')}"
        val user = HCUser.Builder().withName("Ann Lee").withEmail("ann@example.com").withUserId("user-files").build()
        await { SyneVik.initialize(StandInServer.ORGANIZATION, StandInServer.APP_ID, StandInServer.SECRET, user, null, it) }
        // As the host's merged manifest would: WorkManager's initializer (this JVM's process taken as the app's) and the MediaStore.
        if (runCatching { WorkManager.getInstance(app) }.isFailure) {
            WorkManager.initialize(app, Configuration.Builder().setDefaultProcessName(ProcessUtils.getProcessName(app)!!).setTaskExecutor(Tasks).build())
        }
        // Clearing files and registering the provider again gives each test an empty gallery.
        Gallery.files.clear()
        Robolectric.setupContentProvider(Gallery::class.java, "media")
        // As on a device: the public directories (Download, ...) lie in the external storage, new for each test.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        // FileProvider caches its path roots in this static map; the external storage is new for
        // each test, so stale roots would resolve to the previous test's directory.
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
        // Grants storage access by default; the denial test revokes it itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    private fun openChat(): Pair<SyneVikMainActivity, HcChatBinding2> {
        SyneVik.showChatScreen()
        // Like the chat-screen helper: the start the library made through its own Application is
        // read from that context's instrumentation.
        val thread = ReflectionHelpers.getField<ActivityThread>((app as ContextWrapper).baseContext, "mMainThread")
        val intent = ReflectionHelpers.callInstanceMethod<Intent>(shadowOf(thread.instrumentation), "getNextStartedActivity")
        val main = Robolectric.buildActivity(SyneVikMainActivity::class.java, intent).setup().get()
        awaitUntil { main.supportFragmentManager.findFragmentByTag("HcChatFragment")?.view != null }
        return main to HcChatBinding2.bind(main.supportFragmentManager.findFragmentByTag("HcChatFragment")!!.requireView())
    }

    /**
     * Pre-order walk: the view itself first, then each child's subtree in child order.
     */
    private fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } }.orEmpty())

    /**
     * Matches on the runtime class's simple name, such as "FileMessageView".
     */
    private fun View.named(type: String) = all().filter { it.javaClass.simpleName == type }

    private fun View.tap(text: String) {
        awaitUntil { all().any { it is TextView && it.text.toString() == text } }
        var v: View? = all().first { it is TextView && it.text.toString() == text }
        // The matched text view may not be clickable itself, so the walk climbs parents to the
        // first one with a click listener; the !! below fails if none has one.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
    }

    /** The attach menu's [item] opens the picker, as the chat started it. */
    private fun openPicker(main: SyneVikMainActivity, chat: HcChatBinding2, item: Int): Pair<Intent, FilePickerActivity> {
        chat.buttonAttachments.performClick()
        // The attach button opens a dialog; the menu entry is found by its localized label and
        // tapped.
        ShadowDialog.getLatestDialog().window!!.decorView.tap(main.getString(item))
        // The chat starts the picker for a result; the recorded Intent is kept so that result can
        // later be routed back to the same request.
        val intent = shadowOf(main).nextStartedActivityForResult.intent
        return intent to Robolectric.buildActivity(FilePickerActivity::class.java, intent).setup().get()
    }

    /** Taps the picker's last row (in an empty gallery, the camera), then [picked]; the pick goes back to the chat. */
    private fun pick(main: SyneVikMainActivity, chat: HcChatBinding2, item: Int, picked: FilePickerActivity.() -> Unit = {}) {
        val (intent, picker) = openPicker(main, chat, item)
        var row: View? = null
        // Polls until some shown RecyclerView has at least one item.
        awaitUntil {
            row = picker.window.decorView.all().filterIsInstance<RecyclerView>().firstOrNull { it.isShown && (it.adapter?.itemCount ?: 0) > 0 }
                ?.apply { measure(0, 0); layout(0, 0, 1080, 1920) }?.run { getChildAt(childCount - 1) }
            row != null
        }
        row!!.performClick()
        picker.picked()
        // A pick must finish the picker, or no result would be returned.
        assertTrue(picker.isFinishing)
        // Delivers the picker's result code and data to the main activity against the original
        // Intent, as the system would on a device.
        shadowOf(main).receiveResult(intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    private fun messages() = StandInServer.state().getAsJsonArray("messages").map { it.asJsonObject }

    /**
     * Only customer messages that carry a "file" object, unwrapped to that object.
     */
    private fun sentFiles() = messages().filter { it["from"].asString == "customer" && it.has("file") }.map { it["file"].asJsonObject }

    /** The customer writes; the support team answers with a file, uploaded to the stand-in the way the library uploads. */
    private fun agentSendsFile(chat: HcChatBinding2, name: String, mime: String, bytes: ByteArray) {
        chat.edtMsg.setText("Could you send it?")
        chat.sendBtn.performClick()
        // The customer message must reach the server before the reply, so that a chat exists to
        // answer in.
        awaitUntil { messages().any { it["from"].asString == "customer" } }
        val token = StandInServer.state()["tokens"].asJsonArray.last().asJsonObject["access_token"].asString
        // The multipart body is written by hand with the boundary "b": one part named "file"
        // holding the given name, MIME type and bytes.
        val upload = URL("https://demo.synevik.test:${StandInServer.HOST.substringAfter(':')}/uploadcare").openConnection() as HttpsURLConnection
        upload.doOutput = true
        upload.setRequestProperty("Authorization", "Bearer $token")
        upload.setRequestProperty("Content-Type", "multipart/form-data; boundary=b")
        upload.outputStream.use {
            it.write("--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"$name\"\r\nContent-Type: $mime\r\n\r\n".toByteArray() + bytes + "\r\n--b--\r\n".toByteArray())
        }
        // The upload's public_id becomes the file's cdn_name in the reply below.
        val id = JsonParser.parseString(upload.inputStream.reader().readText()).asJsonObject["public_id"].asString
        // The extension is everything after the first '.', so report.pdf gives "pdf"; size is the
        // byte count.
        StandInServer.operator("reply", """{"file": {"cdn_name": "$id", "original_filename": "$name", "extension": "${name.substringAfter('.')}", "size": ${bytes.size}, "resource_type": "$mime"}}""")
    }

    /** Plays the system's DownloadManager for the latest request: fetches it into its destination and tells it done. */
    private fun completeDownload(context: Context): File {
        val manager = shadowOf(context.getSystemService(DownloadManager::class.java))
        // Polls until the library has enqueued at least one download.
        awaitUntil { manager.requestCount > 0 }
        // ShadowDownloadManager's static counter holds the id of the latest enqueued request, so
        // that request is the one completed.
        val id = ReflectionHelpers.getStaticField<Long>(ShadowDownloadManager::class.java, "queueCounter")
        val request = shadowOf(manager.getRequest(id))
        // Fetches the request's uri and writes the bytes to its destination path, creating the
        // directories first.
        val file = File(request.destination.path!!).apply { parentFile!!.mkdirs(); writeBytes(URL(request.uri.toString()).readBytes()) }
        // The completion broadcast carries the request id, which is how the receiver learns which
        // download finished.
        context.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        return file
    }

    private fun Activity.nextStarted(): Intent {
        lateinit var intent: Intent
        // Polls until an activity start is recorded; also captures the Intent inside the same
        // check.
        awaitUntil { shadowOf(this).nextStartedActivity?.also { intent = it } != null }
        return intent
    }

    @Test
    fun aPickedImageAndDocumentAreUploadedAndShownAsSent() {
        // The second argument is the type that collection queries match against the first
        // selection argument.
        Gallery.add("Pictures/cat.png", 1)
        Gallery.add("Documents/report.pdf", 0)
        val (main, chat) = openChat()
        chat.edtMsg.setText("Two files follow")
        chat.sendBtn.performClick()
        awaitUntil { messages().isNotEmpty() }
        // Both are picked before either upload starts: two unsent messages at once.
        Tasks.held = true
        pick(main, chat, R.string.hc_menu_item_photo)
        pick(main, chat, R.string.hc_menu_item_file)
        Tasks.release()
        awaitUntil { sentFiles().size == 2 }
        // Sorted, since the two uploads may finish in either order.
        assertEquals(listOf("cat.png", "report.pdf"), sentFiles().map { it["original_filename"].asString }.sorted())
        // Every message, text and both files, belongs to a single chat.
        assertEquals(1, messages().map { it["chat"].asInt }.distinct().size)
        val uploads = StandInServer.state().getAsJsonArray("uploads").map { it.asJsonObject }
        assertEquals(listOf("application/pdf", "image/png"), uploads.map { it["mime"].asString }.sorted())
        // Only messages the server has acknowledged (serverId above 0) that carry files.
        val shown = { (chat.messagesList.adapter as MessageAdapter).messages.filter { it.serverId > 0 && it.files != null } }
        // One image must show as MediaContent and the document as FileContent, each message
        // holding exactly one part.
        awaitUntil { shown().map { it.messageParts.single().javaClass.simpleName }.sorted() == listOf("FileContent", "MediaContent") }
    }

    @Test
    fun aPhotoTakenWithTheCameraIsSent() {
        val camera = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "camera.Capture" } }
        // Registers an activity for ACTION_IMAGE_CAPTURE, so the capture intent has an app to
        // resolve to.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera)
        val (main, chat) = openChat()
        // Four arbitrary bytes, kept only to check that the upload's byte count matches.
        val jpeg = byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 0xD9.toByte())
        pick(main, chat, R.string.hc_menu_item_photo) {
            // The picker starts the capture for a result; its EXTRA_OUTPUT uri says where the
            // photo must be written.
            val capture = shadowOf(this).nextStartedActivityForResult.intent
            val output = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
            // The output uri must belong to the library's FileProvider authority from AppConfig.
            assertEquals(listOf(MediaStore.ACTION_IMAGE_CAPTURE, AppConfig.getFileProviderAuthority()), listOf(capture.action, output.authority))
            // The camera app writes the photo where the uri's provider path ("external": the external storage) leads.
            File(Environment.getExternalStorageDirectory(), output.path!!.substringAfter("/external/")).writeBytes(jpeg)
            // RESULT_OK with no data: the photo is read from the EXTRA_OUTPUT location, not from
            // the result Intent.
            shadowOf(this).receiveResult(capture, Activity.RESULT_OK, null)
        }
        awaitUntil { sentFiles().isNotEmpty() }
        // The sent name is generated, for example JPEG_1234.jpg.
        assertTrue(sentFiles().single()["original_filename"].asString.matches(Regex("JPEG_\\d+\\.jpg")))
        val upload = StandInServer.state().getAsJsonArray("uploads").single().asJsonObject
        // The server must receive image/jpeg with exactly 4 bytes.
        assertEquals(listOf("image/jpeg", jpeg.size), listOf(upload["mime"].asString, upload["bytes"].asInt))
        awaitUntil { (chat.messagesList.adapter as MessageAdapter).messages.any { it.serverId > 0 && it.files != null } }
    }

    @Test
    fun aCancelledUploadSendsNothing() {
        Gallery.add("Documents/draft.pdf", 0)
        val (main, chat) = openChat()
        // Holding the executor keeps the upload work queued, so the file bubble can be cancelled
        // before any request is sent.
        Tasks.held = true
        pick(main, chat, R.string.hc_menu_item_file)
        awaitUntil { chat.messagesList.named("FileMessageView").isNotEmpty() }
        // The cancel action on the first file bubble.
        chat.messagesList.named("FileMessageView").first().findViewById<View>(R.id.hc_action_cancel).performClick()
        // Releasing runs whatever work is left, so a cancelled upload that still ran would show up
        // below.
        Tasks.release()
        val works = { WorkManager.getInstance(app).getWorkInfosByTag(UploadWorker::class.java.name).get().map { it.state } }
        // Waits until every upload work item has finished, in any final state.
        awaitUntil { works().isNotEmpty() && works().all { it.isFinished } }
        assertTrue(works().toString(), works().contains(WorkInfo.State.CANCELLED))
        // The pause gives any upload request still in flight time to arrive before the server
        // counts are checked.
        Thread.sleep(500)
        assertEquals(0, StandInServer.state().getAsJsonArray("uploads").size())
        assertEquals(0, sentFiles().size)
        // Its bubble goes, and the same file picked again is sent once.
        val shown = { (chat.messagesList.adapter as MessageAdapter).messages.filter { it.files != null } }
        awaitUntil { shown().isEmpty() }
        // Tasks is no longer held, so this second pick uploads at once.
        pick(main, chat, R.string.hc_menu_item_file)
        awaitUntil { shown().isNotEmpty() && shown().all { it.serverId > 0 } }
        // Exactly one file is sent, so the cancelled attempt adds nothing.
        assertEquals(1, sentFiles().size)
    }

    @Test
    fun anIncomingFileDownloadsUnderItsNameAndOpensWithItsType() {
        val (main, chat) = openChat()
        val bytes = "%PDF-1.4 the report".toByteArray()
        agentSendsFile(chat, "report.pdf", "application/pdf", bytes)
        // Tapping the file name starts its download.
        chat.messagesList.tap("report.pdf")
        val file = completeDownload(main)
        // The file keeps the name it was sent under, and its bytes arrive unchanged.
        assertEquals("report.pdf", file.name)
        assertArrayEquals(bytes, file.readBytes())
        val opened = main.nextStarted()
        // The file must then be opened with ACTION_VIEW, the MIME type it was sent with, and a uri
        // ending in its name.
        assertEquals(listOf(Intent.ACTION_VIEW, "application/pdf", "report.pdf"), listOf(opened.action, opened.type, opened.data!!.lastPathSegment))
    }

    @Test
    fun thePreviewerOpensAnImageMessageAndSharesIt() {
        val (main, chat) = openChat()
        val bytes = "\u0089PNG an image".toByteArray()
        agentSendsFile(chat, "photo.png", "image/png", bytes)
        // The image reply is drawn as an ImageMessageView.
        awaitUntil { chat.messagesList.named("ImageMessageView").isNotEmpty() }
        chat.messagesList.named("ImageMessageView").first().performClick()
        // Tapping the image must start HCImagePreviewerActivity; that Intent is used to build the
        // previewer.
        val intent = main.nextStarted()
        assertEquals(HCImagePreviewerActivity::class.java.name, intent.component?.className)
        val previewer = Robolectric.buildActivity(HCImagePreviewerActivity::class.java, intent).setup().get()
        val shown = listOf(R.id.sender_name, R.id.time_millis).map { previewer.findViewById<TextView>(it).text.toString() }
        // The first field must show the agent's name, and the time field must contain the current
        // year.
        assertEquals(listOf("Anna Agent", true), listOf(shown[0], "${Year.now()}" in shown[1]))
        // Sharing downloads the image first; the share chooser comes only after that download
        // completes.
        previewer.findViewById<View>(R.id.action_share).performClick()
        val file = completeDownload(previewer)
        assertArrayEquals(bytes, file.readBytes())
        val chooser = previewer.nextStarted()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps an ACTION_SEND Intent whose stream uri must end in the downloaded
        // file's name.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_SEND, "image/jpeg", file.name), listOf(send.action, send.type, send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.lastPathSegment))
    }

    /** Both gallery tabs ask at once: the second request is answered at once with no results, the first by the user. */
    @Test
    fun aDeniedStoragePermissionLeavesThePickerEmpty() {
        // Denial here overrides the grant made in start().
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        Gallery.add("Pictures/dog.png", 1)
        val (main, chat) = openChat()
        val picker = openPicker(main, chat, R.string.hc_menu_item_photo).second
        // The picker must have asked for exactly READ_EXTERNAL_STORAGE.
        val request = shadowOf(picker).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        // The denial is delivered by hand, as the permission dialog's answer would be.
        picker.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        // Idling the main looper runs the work posted in answer to the denial before the views are
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly two RecyclerViews, both without an adapter, so no gallery row shows even though
        // the gallery holds a file.
        assertEquals(listOf(null, null), picker.window.decorView.all().filterIsInstance<RecyclerView>().map { it.adapter })
        // The picker stays open after the denial rather than finishing.
        assertFalse(picker.isFinishing)
    }
}
