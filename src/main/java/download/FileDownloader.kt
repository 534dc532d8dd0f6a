/*
 * Enqueues downloads with the Android DownloadManager into the public Downloads folder and reports
 * their completion to a listener. download records each enqueued id with its destination file, and
 * marks visible ones. The completion receiver reads that shared state when DownloadManager
 * broadcasts. Call register before completions can arrive and unregister when done; completions
 * are missed while the receiver is unregistered. Visible downloads come back as FileProvider
 * content URIs with a MIME type; the others only signal silent completion.
 */
package download

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import androidx.core.content.FileProvider
import app.config.AppConfig
import app.extensions.DateHelper
import app.extensions.MimeTypes
import java.io.File

/**
 * The authority defaults to the app's configured FileProvider authority. If it is null, every
 * visible download ends in onFailed.
 */
class FileDownloader(private val context: Context?, private val authority: String? = AppConfig.fileProviderAuthority()) {

    interface DownloadListener {
        fun onFileReady(uri: Uri, mimeType: String)
        fun onSilentComplete()
        fun onFailed()
    }

    var listener: DownloadListener? = null

    /**
     * Maps each DownloadManager id to its destination file; the completion receiver ignores ids
     * missing here.
     */
    private val filesById = mutableMapOf<Long, File>()
    private val visibleIds = mutableListOf<Long>()

    /**
     * With a null context, nothing is enqueued and no listener method is called.
     */
    fun download(url: String, fileName: String?, visible: Boolean) {
        if (context == null) return

        var mFileName = fileName ?: url.substringAfterLast("/")
        try {
            if (mFileName.isBlank()) {
                mFileName = DateHelper.formatDate(System.currentTimeMillis())
            }
            // Replaces ?, :, ", *, /, <, > and spaces with underscores, so "my file?.pdf" becomes
            // "my_file_.pdf".
            mFileName = mFileName.replace("([?:\"*/<> ])".toRegex(), "_")
            // Points at the same path DownloadManager writes to, so the receiver can later build a
            // content URI for it.
            val file = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                mFileName
            )
            val req = DownloadManager.Request(Uri.parse(url))
                .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or
                        DownloadManager.Request.NETWORK_WIFI)
                .setNotificationVisibility(
                    if (visible) DownloadManager.Request.VISIBILITY_VISIBLE
                    else DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                )
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, mFileName)
                .setTitle(mFileName)
                .setDescription("Downloading")
                .setAllowedOverMetered(true)
                .setAllowedOverRoaming(true)

            val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val id = downloadManager.enqueue(req)

            filesById[id] = file
            if (visible) visibleIds.add(id)
        } catch (e: Exception) {
            e.printStackTrace()
            listener?.onFailed()
        }
    }

    fun register() {
        context?.registerReceiver(
            completionReceiver,
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        )
    }

    fun unregister() {
        context?.unregisterReceiver(completionReceiver)
    }

    private val completionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            if (context == null) return
            val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
            val file = filesById[downloadId] ?: return
            // Only visible downloads are handed back as a shareable content URI
            if (visibleIds.contains(downloadId)) {
                // A null authority leaves the URI null, which leads to onFailed below.
                val uri = authority?.let {
                    FileProvider.getUriForFile(context, it, file)
                }
                if (uri != null) {
                    listener?.onFileReady(uri, MimeTypes.getMimeType(file.name))
                } else {
                    listener?.onFailed()
                }
            } else {
                listener?.onSilentComplete()
            }
        }
    }
}
