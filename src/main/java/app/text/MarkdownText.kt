/*
 * Turns a markdown source into styled text with a Markwon instance built for each object, and
 * exposes the latest result through the CharSequence members. A shortcode processor makes emoji
 * nodes, and the emoji visitor writes them out while tallying styleMode. Soft line breaks become
 * hard breaks, and theme colors style code, links and quotes. Call render first: before it, length
 * is 0, get throws and isReady is false.
 */
package app.text

import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import app.extensions.dpToPxFromInt
import coil.Coil
import emoji.Emoji
import emoji.EmojiManager
import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.Markwon
import io.noties.markwon.MarkwonConfiguration
import io.noties.markwon.MarkwonVisitor
import io.noties.markwon.core.MarkwonTheme
import io.noties.markwon.core.spans.CodeSpan
import io.noties.markwon.core.spans.HeadingSpan
import io.noties.markwon.image.AsyncDrawable
import io.noties.markwon.image.ImageSizeResolverDef
import io.noties.markwon.inlineparser.InlineProcessor
import io.noties.markwon.inlineparser.MarkwonInlineParserPlugin
import io.noties.markwon.image.coil.CoilImagesPlugin as CoilImagePlugin
import org.commonmark.node.CustomNode
import org.commonmark.node.Node
import org.commonmark.node.SoftLineBreak
import java.util.regex.Pattern

class MarkdownText(
    private val context: Context,
    private val theme: ColorStyle,
    private val source: String? = null
) : CharSequence {
    /**
     * Built during construction; its visitors are inner instances, so emoji visits change this
     * object's styleMode and no other.
     */
    val markwon = buildMarkwon()
    private var rendered: CharSequence? = null
    /**
     * Meaningful only after render, which zeroes it before parsing; shouldRender reads it.
     */
    private var styleMode = 0
    private var ready = false

    /**
     * When the shortcode lookup yields null, the visitor appends nothing but still changes
     * styleMode.
     */
    inner class MarkdownImageNode() : CustomNode() {
        var emoji: Emoji? = null
            private set

        constructor(code: String) : this() {
            emoji = EmojiManager.findEmoji(code)
        }
    }

    inner class EmojiNodeVisitor : MarkwonVisitor.NodeVisitor<MarkdownImageNode> {
        override fun visit(visitor: MarkwonVisitor, emojiNode: MarkdownImageNode) = renderEmoji(visitor, emojiNode)

        @Suppress("NOTHING_TO_INLINE")
        private inline fun renderEmoji(visitor: MarkwonVisitor, emojiNode: MarkdownImageNode) {
            val emojiString = emojiNode.emoji?.emoji
            if (emojiString != null) visitor.builder().append(emojiString)
            // A node standing alone raises the count, a node with siblings lowers it
            if (emojiNode.next != null || emojiNode.previous != null) {
                styleMode--
            } else {
                styleMode++
            }
        }
    }

    inner class EmojiInlineProcessor : InlineProcessor() {
        private val emojiPattern = Pattern.compile(":([\\w-]+):")

        override fun specialCharacter() = ':'

        /**
         * Runs at a colon; match may find text past it and moves index to the match end, so start
         * and end bracket what was consumed.
         */
        override fun parse(): Node? {
            val start = index
            val text = match(emojiPattern)
            val end = index
            if (text == null) {
                return null
            }
            // Rejects a match that does not begin at this colon: in "x: :ok:" from the colon at 1,
            // ":ok:" spans 3 to 7, so 6 > 4 and index moves to 2.
            if (end - start > text.length) {
                index = start + 1
                return null
            }
            val shortCode = text.substring(1, text.length - 1)
            // Unknown shortcodes stay in the text as written
            return if (EmojiManager.hasShortcode(shortCode)) {
                MarkdownImageNode(shortCode)
            } else {
                null
            }
        }
    }

    inner class MarkdownPlugin(private val context: Context, private val theme: ColorStyle) : AbstractMarkwonPlugin() {
        override fun configureConfiguration(builder: MarkwonConfiguration.Builder) {}

        override fun configureVisitor(builder: MarkwonVisitor.Builder) {
            // A single newline inside a paragraph starts a new line instead of joining the two
            // lines.
            val lineBreakRule = MarkwonVisitor.NodeVisitor<SoftLineBreak> { visitor, _ -> visitor.forceNewLine() }
            builder.on(SoftLineBreak::class.java, lineBreakRule)
            val emojiNodeVisitor = EmojiNodeVisitor()
            builder.on(MarkdownImageNode::class.java, emojiNodeVisitor)
        }

        override fun configureTheme(builder: MarkwonTheme.Builder) {
            // Zero height removes the break under headings; quote bars are 2 dp wide.
            builder.headingBreakHeight(0)
                .codeTextColor(theme.textColor)
                .codeBackgroundColor(theme.backgroundColor)
                .linkColor(theme.linkColor)
                .blockQuoteColor(theme.highlightColor)
                .blockQuoteWidth(context.dpToPxFromInt(2))
        }
    }

    /**
     * Gives every image the same square of 22 dp, ignoring the drawable; at density 2.0 that is 44
     * by 44 pixels.
     */
    class EmojiSizeResolver : ImageSizeResolverDef() {
        val density by lazy(LazyThreadSafetyMode.NONE) {
            Resources.getSystem().displayMetrics.density
        }

        override fun resolveImageSize(drawable: AsyncDrawable): Rect {
            val size = (22 * density).toInt()
            return Rect(0, 0, size, size)
        }
    }

    /**
     * A nonzero tally is ready only at exactly 1, as with one lone emoji; two emoji side by side
     * give -2 and false. A tally of 0, including no emoji nodes, falls back to
     * EmojiManager.isEmoji on the raw source.
     */
    private inline fun shouldRender() =
        if (styleMode != 0) styleMode == 1 else EmojiManager.isEmoji(source)

    @Suppress("NOTHING_TO_INLINE")
    private inline fun removeSpans(spannable: Spannable, vararg spanTypes: Class<*>) {
        for (type in spanTypes) {
            spannable.getSpans(0, spannable.length, type).forEach {
                spannable.removeSpan(it)
            }
        }
    }

    private fun buildMarkwon() = Markwon.builder(context)
        .usePlugin(MarkdownPlugin(context, theme))
        .usePlugin(CoilImagePlugin.create(context, Coil.imageLoader(context)))
        .usePlugin(MarkwonInlineParserPlugin.create { it.addInlineProcessor(EmojiInlineProcessor()).build() })
        .build()

    /**
     * With no source, returns null and leaves state alone. With inner true, size, heading,
     * foreground color and code spans are removed from the returned SpannableString.
     */
    fun render(inner: Boolean = false): CharSequence? {
        source ?: return null
        // Zeroed so the tally covers only this render; ready is set after toMarkdown because the
        // visitor updates the tally during it.
        styleMode = 0
        rendered = markwon.toMarkdown(source).also {
            ready = shouldRender()
        }
        return when {
            rendered == null -> null
            !inner -> rendered
            else -> SpannableString.valueOf(rendered).apply {
                removeSpans(
                    this,
                    RelativeSizeSpan::class.java,
                    HeadingSpan::class.java,
                    ForegroundColorSpan::class.java,
                    CodeSpan::class.java
                )
            }
        }
    }

    /**
     * Before any render these give empty text, length 0 and an empty subsequence, while get throws
     * IndexOutOfBoundsException.
     */
    fun toSpanned(): Spanned = SpannableString(rendered ?: "")

    fun contentLength() = rendered?.length ?: 0

    fun charAtOrThrow(index: Int) = rendered?.get(index) ?: throw IndexOutOfBoundsException()

    fun isReady() = ready

    override val length
        get() = contentLength()

    override fun get(index: Int) = charAtOrThrow(index)

    override fun subSequence(startIndex: Int, endIndex: Int) = rendered?.subSequence(startIndex, endIndex) ?: ""

    override fun toString() = toSpanned().toString()
}
