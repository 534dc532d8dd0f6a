/*
 * Builds one tappable text view per answer variant inside this LinearLayout and forwards each tap,
 * with its variant, to listener. The background and text colour come from the MessageDrawables
 * last given to onThemeChanged. That must arrive before setItems for buttons to be themed, because
 * buttons already built keep whatever style they had.
 */
package ui.input

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import app.chat.message.Message
import app.chatstyle.MessageDrawables
import app.extensions.dpToPx

/**
 * Bot answer buttons: side by side for BOOLEAN, one under another for OPTION_SELECTION. A tap
 * reports the answer to listener.
 */
class AnswerOptionsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs), MessageDrawables.ThemeListener {

    enum class AnswerLayout { BOOLEAN, OPTION_SELECTION }

    interface OnAnswerClickListener {
        fun onAnswerClick(item: Message.AnswerVariant)
    }

    var listener: OnAnswerClickListener? = null
    private var themeController: MessageDrawables? = null

    override fun onThemeChanged(messageDrawables: MessageDrawables) {
        themeController = messageDrawables
    }

    fun setItems(items: List<Message.AnswerVariant>, layout: AnswerLayout) {
        // Clearing first makes each call replace the earlier buttons instead of appending to them.
        removeAllViews()
        val horizontal = layout == AnswerLayout.BOOLEAN
        orientation = if (horizontal) HORIZONTAL else VERTICAL
        // One 4 dp unit in pixels: padding is 12 dp sideways and 8 dp vertically, and every button
        // gets a 4 dp margin on each side.
        val margin = context.dpToPx(4)
        items.forEach { item ->
            addView(AppCompatTextView(context).apply {
                text = item.value
                gravity = Gravity.CENTER
                setPadding(margin * 3, margin * 2, margin * 3, margin * 2)
                themeController?.let {
                    background = it.createStateDrawable()
                    setTextColor(it.getFileTextColor(false))
                }
                setOnClickListener { listener?.onAnswerClick(item) }
            }, LayoutParams(if (horizontal) 0 else LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, if (horizontal) 1f else 0f).apply {
                setMargins(margin, margin, margin, margin)
            })
        }
    }
}
