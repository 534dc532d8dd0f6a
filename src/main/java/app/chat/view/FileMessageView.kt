/*
 * Shows a file attachment as an icon, a name line and a size line in a tappable, themed box, and
 * follows its upload through an inner LoadingDelegate. setFile stores the attachment and, when it
 * has a local uri, binds it to the delegate. The delegate then drives the icon's loading state and
 * progress, and it tells the PartListener about a finished upload. The delegate is created lazily
 * by whichever of setFile or the icon's cancel action reaches it first, and detaching unsubscribes
 * it only if it exists. As in the other part views, setAuthor should precede onThemeChanged.
 */
package app.chat.view

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.chat.message.Message
import app.chatstyle.MessageDrawables
import app.databinding.HcFileBinding
import com.synevik.library.R
import com.synevik.library.utils.views.messages.HcMessageView

internal class FileMessageView(
    context: Context,
    private val listener: HcMessageView.PartListener
) : ConstraintLayout(context), MessageDrawables.ThemeListener {

    private val binding = HcFileBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Holding the Lazy handle apart from the delegated property lets onDetachedFromWindow call
     * isInitialized without creating the delegate.
     */
    private val loadingDelegateLazy = lazy { FileLoadingDelegate() }
    private val loadingDelegate by loadingDelegateLazy


    init {
        setupViews()
    }

    private fun setupViews() {
        with(binding) {
            hcIconContainer.setImageResource(R.drawable.ic_hc_attach_file)
            fileLayout.setOnClickListener(::onAttachClick)
            hcIconContainer.setAction {
                // Reading loadingDelegate here creates the delegate if setFile never bound a uri.
                loadingDelegate.cancelUpload()
            }
        }
    }

    private fun onAttachClick(view: View) {
        // file is null until setFile has run, so an early tap passes null.
        listener.onAttachmentClick(file)
    }

    private var author = false
    fun isAuthor() = author
    fun setAuthor(author: Boolean) {
        this.author = author
    }

    override fun onThemeChanged(themeController: MessageDrawables) {
        val textColor = themeController.getFileTextColor(isAuthor())
        with(binding) {
            hcIconContainer.setAuthor(isAuthor())
            hcIconContainer.onThemeChanged(themeController)
            hcFileName.setTextColor(textColor)
            hcFileSize.setTextColor(textColor)
            fileLayout.background = themeController.createStrokedDrawable(isAuthor())
        }
    }

    fun setLoading(isLoading: Boolean) {
        binding.hcIconContainer.setLoading(isLoading)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Avoid creating the delegate just to unsubscribe it
        if (loadingDelegateLazy.isInitialized()) {
            loadingDelegate.unsubscribe()
        }
    }

    private var file: Message.Attachment? = null
    fun setFile(file: Message.Attachment) {
        with(binding) {
            hcFileName.text = file.url ?: "N/A"
            hcFileSize.text = file.thumbnailUrl ?: "0B"
        }
        this.file = file
        // With no uri nothing is bound, and the icon keeps whatever loading state it already had.
        if (file.uri != null)
            loadingDelegate.bindFile(file.uri)
    }

    inner class FileLoadingDelegate : app.chat.view.LoadingDelegate() {

        /**
         * Routes the base class's loading state to the icon container of the enclosing view.
         */
        override fun setLoading2(isLoading: Boolean) {
            Log.d("setViewsLoadingState", isLoading.toString())
            this@FileMessageView.setLoading(isLoading)
        }

        override fun onUploadStateChanged(url: String?, isCanceled: Boolean) {
            // The base handling runs before the listener hears of a success. A cancelled or failed
            // upload goes only to the base class.
            super.onUploadStateChanged(url, isCanceled)
            if (!isCanceled) {
                listener.onUploaded(this@FileMessageView)
            }
        }

        override fun setProgress(progress: Float) {
            // The progress value is passed unchanged to the icon container.
            binding.hcIconContainer.setProgress(progress)
        }
    }
}
