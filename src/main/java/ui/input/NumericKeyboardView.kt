/*
 * Lays out twelve key views in a three-column grid of four rows and turns taps into listener
 * calls. The delete key calls onDeleteClick, and every other key passes its own label to
 * onKeyText. A theme change recolours all keys with the incoming-bubble text colour.
 */
package ui.input

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.GridLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isInvisible
import app.chatstyle.MessageDrawables

/** Digit pad for numeric bot answers: 1-9, dot, 0 and delete ("⌫"). */
class NumericKeyboardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : GridLayout(context, attrs), MessageDrawables.ThemeListener {

    interface KeyListener {
        fun onKeyText(value: String)
        fun onDeleteClick()
    }

    var listener: KeyListener? = null
    private val keys = listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", ".", "0", "⌫").map { key ->
        AppCompatTextView(context).apply {
            text = key
            textSize = 22f
            gravity = Gravity.CENTER
            setOnClickListener { if (key == "⌫") listener?.onDeleteClick() else listener?.onKeyText(key) }
        }
    }

    init {
        columnCount = 3
        keys.forEach {
            // Zero width and height with weight 1 on both axes make every key take an equal share
            // of the grid.
            addView(it, LayoutParams(spec(UNDEFINED, 1f), spec(UNDEFINED, 1f)).apply { width = 0; height = 0 })
        }
    }

    fun setDotVisible(visible: Boolean) {
        // Index 9 is the dot key. Invisible, not gone, keeps its cell, so 0 and delete stay in
        // place.
        keys[9].isInvisible = !visible
    }

    override fun onThemeChanged(messageDrawables: MessageDrawables) {
        keys.forEach { it.setTextColor(messageDrawables.getColor("chatArea.incomingBubbleTextColor")) }
    }
}
