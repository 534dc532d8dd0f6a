/*
 * Wraps regex matches in clickable spans; each rule's style sets their look, and a tap passes the
 * covered text to that rule's listener. Rules and options are set with chaining calls before
 * applyLinks or linkify. applyLinks gathers matches, optionally drops nested ones, then attaches a
 * LinkSpan per range to a new SpannableStringBuilder. Color styles read underlined and randomColor
 * when drawn, not when added.
 */
package app.text

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import java.util.Random
import java.util.regex.Pattern

class TextLinkifier {
    private val rules: MutableList<LinkRule> = mutableListOf()
    private var underlined = true
    private var randomColor = false
    private var removeNested = false

    fun setRemoveNested(remove: Boolean) = apply { removeNested = remove }

    fun addRule(pattern: Pattern, style: LinkStyle?, callback: OnLinkClickListener?) = apply {
        rules.add(LinkRule(pattern, style, callback))
    }

    fun addColorRule(pattern: Pattern, color: Int, callback: OnLinkClickListener?) = apply {
        addRule(pattern, object : LinkStyle(color) {
            override fun applyStyle(ds: TextPaint) {
                // Random mode makes a new generator on every draw, so red and blue change on each
                // repaint while green stays 100.
                ds.color = if (!randomColor) color else Random().run {
                    Color.argb(255, nextInt(256), 100, nextInt(256))
                }
                ds.isUnderlineText = underlined
            }
        }, callback)
    }

    fun linkify(textView: TextView) {
        val markdown = textView.text
        textView.text = applyLinks(markdown)
        textView.movementMethod = ClickableLinkMovement.getInstance()
    }

    fun applyLinks(editable: CharSequence): SpannableStringBuilder {
        val spans = mutableMapOf<IntRange, LinkSpan?>()
        rules.forEach {
            val matcher = it.pattern.matcher(editable)
            while (matcher.find()) {
                // Keys run from match start to match end, so last is the exclusive end and setSpan
                // below covers the match exactly; a later rule's identical range replaces an
                // earlier span.
                spans[matcher.start()..matcher.end()] = LinkSpan(it)
            }
        }
        if (removeNested) {
            // Drop every range that lies wholly inside another one
            val nestedRanges = mutableSetOf<IntRange>()
            spans.keys.forEach { range ->
                spans.keys.forEach {
                    // Shared endpoints count as inside: 2..5 is dropped when 0..5 exists.
                    if (it != range && it.first in range.first..range.last && it.last in range.first..range.last) {
                        nestedRanges.add(it)
                    }
                }
            }
            nestedRanges.forEach { spans.remove(it) }
        }
        return SpannableStringBuilder(editable).apply {
            // Shortest ranges are attached first, e.g. a length-3 link before a length-7 one
            // enclosing it.
            spans.keys.sortedWith(SpanLengthComparator()).forEach {
                setSpan(spans[it], it.first, it.last, 0)
            }
        }
    }

    private class SpanLengthComparator : Comparator<IntRange> {
        override fun compare(r1: IntRange, r2: IntRange) = ((r1.last - r1.first) - (r2.last - r2.first)).compareTo(0)
    }

    inner class LinkRule(val pattern: Pattern, val style: LinkStyle?, val callback: OnLinkClickListener?)

    inner class LinkSpan(private val rule: LinkRule) : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            rule.style?.apply { applyStyle(ds) }
        }

        override fun onClick(widget: View) {
            rule.callback?.apply {
                // Reads the span's current bounds from the widget; the casts throw unless the
                // widget is a TextView showing Spanned text.
                val spanned = (widget as TextView).text as Spanned
                val range = spanned.subSequence(spanned.getSpanStart(this@LinkSpan), spanned.getSpanEnd(this@LinkSpan))
                onClick(range.toString())
            }
            // Redraws even without a callback, which repaints random colors.
            widget.invalidate()
        }
    }

    abstract class LinkStyle(val color: Int = 0) {
        abstract fun applyStyle(paint: TextPaint)
    }

    interface OnLinkClickListener {
        fun onClick(text: String)
    }
}
