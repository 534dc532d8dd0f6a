/*
 * Turns a list of MessageContent parts into child views stacked vertically. render clears the
 * children, then addPart builds one view per part, flattening GroupContent into its items, and
 * gives each themable child the current MessageDrawables. setParts rebuilds every time; a new
 * controller or a changed direction rebuilds in onThemeChanged; setAuthor alone doesn't. Text
 * parts get markdown, direction colors and clickable web addresses, emails and phone numbers.
 * Clicks on child views reach the host through textListener, either directly or through
 * PartListener. onMeasure caps widths that aren't exact.
 */
package com.synevik.library.utils.views.messages

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.Patterns
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import androidx.annotation.Px
import androidx.appcompat.widget.AppCompatTextView
import app.attachment.Attachment
import app.chat.message.Message
import app.chat.message.MessageContent
import app.chat.view.ArticleMessageView
import app.chat.view.FileMessageView
import app.chat.view.ImageMessageView
import app.chat.view.LocationMessageView
import app.chat.view.TextMessageView
import app.chat.view.VideoPreviewView
import app.chatstyle.MessageDrawables
import app.text.ColorStyle
import app.text.MarkdownText
import app.text.TextLinkifier
import com.gapps.library.api.models.video.VideoPreviewModel
import java.util.regex.Pattern

/**
 * A message body: one child view per part (markdown text with clickable links, code, article,
 * file, location, image, video link), one under another. Taps go to the TextListener.
 */
class HcMessageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs), MessageDrawables.ThemeListener {

    /** Colors of one message direction: text, link, code text, code background, quote, file text. */
    class d_2(
        @ColorInt val textColor: Int,
        @ColorInt val linkColor: Int,
        @ColorInt val codeTextColor: Int,
        @ColorInt private val codeBackgroundColor: Int,
        @ColorInt val quoteColor: Int,
        @ColorInt val fileTextColor: Int
    ) {
        /** The code background color. */
        fun a() = codeBackgroundColor
    }

    /**
     * The default methods map onto the abstract ones: fetchPreview calls loadVideoPreview,
     * onPreviewClick calls onVideoClicked, and onPreviewLongClick calls onLongClick.
     */
    interface TextListener {
        fun onResendClicked()
        fun onReply(text: String?, attachment: Attachment?)
        fun onVideoClicked(model: VideoPreviewModel?)
        fun onEmailClicked(email: String)
        fun onLinkClicked(link: String)
        fun onPhoneClicked(phone: String)
        fun loadVideoPreview(text: String?, callback: (VideoPreviewModel) -> Unit)
        fun onFileClicked(file: Message.Attachment)
        fun loadArticle(i: Int, callback: (Message.Article) -> Unit)
        fun onArticleClicked(article: Message.Article)

        /** An image part was tapped: opened like a file attachment. */
        fun onLinkClick(link: String?, attachment: Attachment?) = onFileClicked(
            Message.Attachment(url = link, uri = attachment, type = Message.Attachment.AttachmentType.IMAGE, linkToFile = link)
        )

        /**
         * By default this does nothing, so long presses are ignored unless the host overrides it.
         */
        fun onLongClick() {}

        fun fetchPreview(url: String, callback: (VideoPreviewModel) -> Unit) = loadVideoPreview(url, callback)

        fun onPreviewClick(model: VideoPreviewModel?) = onVideoClicked(model)

        fun onPreviewLongClick() = onLongClick()
    }

    /**
     * Callbacks for the article and file child views; partListener maps them onto TextListener.
     */
    internal interface PartListener {
        fun onArticleClick(article: Message.Article?)
        fun loadArticle(id: Int, view: ArticleMessageView)
        fun onAttachmentClick(file: Message.Attachment?)
        fun onUploaded(view: FileMessageView)
    }

    /**
     * This is handed to text, code and video preview views when they are built, so a change takes
     * effect at the next render.
     */
    var typeface: Typeface? = null
    /**
     * A value of 0 turns this cap off.
     */
    @Px
    var maxWidth: Int = 0
    /**
     * The share of the width spec that onMeasure allows; 1 leaves only the maxWidth cap.
     */
    var maxWidthPercent: Float = 1f

    private var textListener: TextListener? = null
    private var themeController: MessageDrawables? = null
    private var author = false
    private var parts: List<MessageContent>? = null
    /**
     * Starts true for a non-empty list and turns false at any part that isn't text, or at a text
     * part whose MarkdownText.isReady returns false.
     */
    private var onlyEmoji = false
    /**
     * The direction used by the last render; onThemeChanged compares against it.
     */
    private var renderedAuthor = false

    /**
     * Article or file clicks with a null value are dropped, and onUploaded is ignored.
     */
    private val partListener = object : PartListener {
        override fun onArticleClick(article: Message.Article?) {
            article?.let { textListener?.onArticleClicked(it) }
        }

        override fun loadArticle(id: Int, view: ArticleMessageView) {
            // The callback keeps view, so the article still reaches it even if a later render has
            // removed it.
            textListener?.loadArticle(id) { view.setArticle(it) }
        }

        override fun onAttachmentClick(file: Message.Attachment?) {
            file?.let { textListener?.onFileClicked(it) }
        }

        override fun onUploaded(view: FileMessageView) {}
    }

    init {
        orientation = VERTICAL
    }

    fun setTextListener(listener: TextListener?) {
        textListener = listener
    }

    /** Set before onThemeChanged: the colors follow the direction. */
    fun setAuthor(author: Boolean) {
        // Doesn't render; the new direction shows at the next onThemeChanged or setParts.
        this.author = author
    }

    /** Re-renders only when the controller or the direction changed since the last render. */
    override fun onThemeChanged(messageDrawables: MessageDrawables) {
        // Compares by identity: two calls with the same controller and no setAuthor between them
        // rebuild only once.
        if (messageDrawables === themeController && author == renderedAuthor) return
        themeController = messageDrawables
        render()
    }

    fun setParts(parts: List<MessageContent>?) {
        this.parts = parts
        // Rebuilds even when the list is unchanged.
        render()
    }

    /** True when the body is text made of emoji only. */
    fun isOnlyEmoji() = onlyEmoji

    private fun render() {
        // Recorded first so that onThemeChanged compares against the direction this render used.
        renderedAuthor = author
        removeAllViews()
        onlyEmoji = false
        val parts = parts ?: return
        // With null or empty parts, the view ends up empty and not emoji-only.
        onlyEmoji = parts.isNotEmpty()
        parts.forEach(::addPart)
    }

    private fun addPart(part: MessageContent) {
        // GroupContent also clears the flag here, before its items are added.
        if (part !is MessageContent.TextContent) onlyEmoji = false
        val view: View = when (part) {
            is MessageContent.TextContent -> createText(part.value)
            is MessageContent.CodeContent -> TextMessageView(context, typeface, textListener).apply {
                setAuthor(author)
                setCode(part.value)
            }
            is MessageContent.ArticleContent -> ArticleMessageView(context, partListener).apply {
                setAuthor(author)
                setArticle(part.article)
            }
            is MessageContent.FileContent -> FileMessageView(context, partListener).apply {
                setAuthor(author)
                setFile(part.file)
            }
            is MessageContent.LocationContent -> LocationMessageView(context).apply {
                setAuthor(author)
                setLocation(part.location)
            }
            is MessageContent.MediaContent -> ImageMessageView(context, part.caption, part.attachment, textListener)
            is MessageContent.LinkContent -> VideoPreviewView(context, part.url, 0f, typeface, textListener)
            is MessageContent.GroupContent -> {
                // The items are added straight to this layout, not nested. The return skips the
                // theming and addView steps for the group itself.
                part.items?.forEach(::addPart)
                return
            }
        }
        // With no controller yet this step is skipped, and the first onThemeChanged rebuilds
        // everything anyway.
        if (view is MessageDrawables.ThemeListener) themeController?.let { view.onThemeChanged(it) }
        addView(view, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    private fun createText(text: String) = AppCompatTextView(context).apply {
        this@HcMessageView.typeface?.let { typeface = it }
        // Without a controller, ColorStyle keeps its defaults and the view keeps its default text
        // color.
        val style = themeController?.getMessageStyle(author)
        val colors = ColorStyle.Builder().apply {
            style?.let {
                setTextColor(it.textColor)
                setLinkColor(it.linkColor)
                setBackgroundColor(it.a())
                setHighlightColor(it.quoteColor)
            }
        }.build()
        val markdown = MarkdownText(context, colors, text)
        // Falls back to the raw text when rendering gives null.
        setText(markdown.render() ?: text)
        if (!markdown.isReady()) onlyEmoji = false
        style?.let { setTextColor(it.textColor) }
        // Links use the style's link color, or the view's current text color when there is no
        // style.
        val linkColor = style?.linkColor ?: currentTextColor
        // A link inside another (an email's domain) is dropped; a phone number has five digits or more.
        TextLinkifier().setRemoveNested(true)
            .addColorRule(Patterns.WEB_URL, linkColor, link { textListener?.onLinkClicked(it) })
            .addColorRule(Patterns.EMAIL_ADDRESS, linkColor, link { textListener?.onEmailClicked(it) })
            .addColorRule(Pattern.compile("\\+?(\\d[- .()]*){4,}\\d"), linkColor, link { textListener?.onPhoneClicked(it) })
            .linkify(this)
        setOnLongClickListener {
            textListener?.onLongClick()
            // Returning true consumes the long press even when no listener is set.
            true
        }
    }

    /**
     * The wrapped lambdas read textListener at click time, so a later setTextListener still
     * applies.
     */
    private fun link(action: (String) -> Unit) = object : TextLinkifier.OnLinkClickListener {
        override fun onClick(text: String) = action(text)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val mode = MeasureSpec.getMode(widthMeasureSpec)
        // With a 1000 px spec that is AT_MOST or EXACTLY and maxWidthPercent 0.8, the limit is
        // 800; maxWidth 600 lowers it to 600.
        var limit = if (mode == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE else (MeasureSpec.getSize(widthMeasureSpec) * maxWidthPercent).toInt()
        if (maxWidth > 0) limit = minOf(limit, maxWidth)
        // An exact spec passes through unchanged. The caps apply only to AT_MOST specs, or to
        // UNSPECIFIED ones when maxWidth is set; there, a 600 limit becomes AT_MOST 600.
        val spec = if (mode == MeasureSpec.EXACTLY || limit == Int.MAX_VALUE) widthMeasureSpec else MeasureSpec.makeMeasureSpec(limit, MeasureSpec.AT_MOST)
        super.onMeasure(spec, heightMeasureSpec)
    }
}
