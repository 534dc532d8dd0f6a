/*
 * Binds a view to the upload state of an attachment by name through the injected MessageSender.
 * bindFile asks the sender whether that file is uploading and shows loading if so. It registers
 * itself as a progress listener only while an upload is running. Progress callbacks then drive
 * setLoading2 and setProgress, and any upload state change unsubscribes the delegate and hides
 * loading. Koin lookups go through ConfigLoader.getKoin2() instead of the default global instance.
 */
package app.chat.view

import app.attachment.Attachment
import app.log.Logger
import app.message.MessageSender
import app.settings.ConfigLoader
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

internal abstract class LoadingDelegate : KoinComponent, MessageSender.UploadListener {

    private val loader: MessageSender by inject()

    /**
     * Lazy, so nextId() is called once on the first read of id, and that value stays fixed for the
     * life of this delegate.
     */
    private val maxCount by lazy { loader.nextId() }

    private var fileName: String? = null

    override val id: Int
        get() = maxCount

    override fun getKoin(): Koin {
        return ConfigLoader.getKoin2()
    }

    /**
     * Any state change, started or finished, ends the subscription and clears loading, whatever
     * the value of uploading.
     */
    override fun onUploadStateChanged(fileName: String?, uploading: Boolean) {
        unsubscribe()
    }

    abstract fun setLoading2(value: Boolean)

    abstract fun setProgress(progress: Float)

    override fun onUploadProgressChanged(fileName: String?, progress: Float) {
        setLoading2(true)
        setProgress(progress)
        Logger.debug("LoadingDelegate", "wtf, progress? : " + progress * 100)
    }

    /**
     * A null attachment or name clears loading and keeps the name from the previous bind.
     */
    fun bindFile(attachment: Attachment?) {
        val fileName = attachment?.name
        if (fileName == null) {
            setLoading2(false)
            return
        }
        this.fileName = fileName
        val isUploading = loader.isUploading(this.fileName)
        Logger.debug("LoadingDelegate", "isUpload: " + isUploading)
        setLoading2(isUploading)
        if (fileName == null) {
            Logger.debug("LoadingDelegate", "Can't subscribe. The fileName is null")
        } else if (isUploading) {
            // Subscribes only when an upload is already running, so a file that is not uploading
            // gets no progress callbacks.
            loader.addProgressListener(fileName, this)
            setLoading2(true)
        }
    }

    fun unsubscribe() {
        setLoading2(false)
        loader.removeProgressListener(this)
    }

    fun cancelUpload() {
        // Uses the name from the last successful bindFile, which is null if bindFile never got a
        // name.
        loader.cancelUpload(fileName)
    }
}
