/*
 * An emoji-capable text field that accepts GIFs and images from the keyboard and reports each one
 * to a listener as either a link URL or an Attachment. onCreateInputConnection advertises image
 * MIME types and wraps the connection so that commits reach onCommitContent. That method requests
 * read permission when the keyboard grants it, then hands off to handleContentInfo. The view
 * registers itself as its own TextWatcher, and a stop-typing check compares the clock against the
 * last typing time plus the delay.
 */
package com.synevik.library.utils.views.edit_text

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import androidx.core.view.inputmethod.EditorInfoCompat
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat
import androidx.emoji.widget.EmojiAppCompatEditText
import app.attachment.Attachment

internal class RichEditText : EmojiAppCompatEditText, TextWatcher {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Delay in milliseconds used by the stop-typing time check.
     */
    private val delay: Long = 1000

    private var lastTypingTime: Long = 0
    /**
     * Calls the companion's check with this view, so the check reads this instance's delay and
     * timestamp.
     */
    private val stopTyping = Runnable { notifyStopTyping(this) }

    var listener: Listener? = null

    init {
        addTextChangedListener(this)
    }

    override fun afterTextChanged(editable: Editable?) {}
    override fun beforeTextChanged(str: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun onTextChanged(str: CharSequence?, start: Int, before: Int, count: Int) {
        super.onTextChanged(str, start, before, count)
    }

    fun setStopTypingDelay(delay: Long) {
    }

    override fun onCreateInputConnection(editorInfo: EditorInfo): InputConnection? {
        val superConnection = super.onCreateInputConnection(editorInfo)

        // Any exception while configuring or wrapping, including a null base connection failing
        // the non-null assertion, falls back to the unwrapped connection.
        return try {
            val mimeTypes = arrayOf("image/gif", "image/*", "image/jpg", "image/png")

            EditorInfoCompat.setContentMimeTypes(editorInfo, mimeTypes)

            val callback = InputConnectionCompat.OnCommitContentListener { inputContentInfo, flags, opts ->
                onCommitContent(this, inputContentInfo, flags, opts)
            }
            InputConnectionCompat.createWrapper(superConnection!!, editorInfo, callback)
        } catch (e: Exception) {
            superConnection
        }
    }

    private fun handleContentInfo(inputContentInfo: InputContentInfoCompat) {
        // A non-blank link URI is reported as a URL; a null or blank one falls through to an
        // Attachment built from the content URI.
        inputContentInfo.linkUri?.toString()?.takeIf { it.isNotBlank() }?.let { spannedUrl ->
            listener?.onUrlReceived(spannedUrl)
        } ?: run {
            listener?.onAttachmentSelected(Attachment(context, inputContentInfo.contentUri))
        }
    }

    internal interface Listener {

        /**
         * Default no-op, so implementers need only handle URLs and attachments.
         */
        fun onStopTyping() = Unit

        fun onUrlReceived(url: String)

        fun onAttachmentSelected(attachment: Attachment)
    }

    companion object {

        private fun notifyStopTyping(editText: RichEditText) {
            val listener = editText.listener

            // Fires only when now is past lastTypingTime + delay - 500: with delay 1000 and
            // lastTypingTime 10000, the time must exceed 10500.
            if ((System.currentTimeMillis() > editText.lastTypingTime + editText.delay - 500)
                && listener != null
            ) {
                listener.onStopTyping()
            }
        }

        private fun onCommitContent(
            editText: RichEditText,
            inputContentInfo: InputContentInfoCompat,
            flags: Int,
            opts: Bundle?,
        ): Boolean {
            // Permission is requested only on API 25 and above and only when the keyboard set the
            // grant-read flag; a failure rejects the content by returning false.
            if (Build.VERSION.SDK_INT >= 25 && (flags and InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
                try {
                    inputContentInfo.requestPermission()
                } catch (e: Exception) {
                    return false
                }
            }

            // Returning true tells the keyboard the content was consumed.
            editText.handleContentInfo(inputContentInfo)
            return true
        }
    }
}
