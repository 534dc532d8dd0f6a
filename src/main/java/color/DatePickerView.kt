/*
 * Wraps a platform DatePicker, set up once in init on the current date, in a FrameLayout. The
 * picker's change callback is the only path to the listener, and the listener is read at each
 * change, so it can be set after construction. onThemeChanged only recolors the background.
 */
package color

import android.content.Context
import android.util.AttributeSet
import android.widget.DatePicker
import android.widget.FrameLayout
import app.chatstyle.MessageDrawables
import java.util.Calendar

/** Date picker for DATE bot answers; every picked date goes to onDateSelectedListener (month 1-12). */
class DatePickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), MessageDrawables.ThemeListener {

    interface OnDateSelectedListener {
        fun onDateSelected(year: Int, month: Int, day: Int)
    }

    var onDateSelectedListener: OnDateSelectedListener? = null

    init {
        val today = Calendar.getInstance()
        addView(DatePicker(context).apply {
            // Calendar.MONTH and the callback's m are both zero-based, so March arrives as 2 and
            // is sent on as 3.
            init(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)) { _, y, m, d ->
                onDateSelectedListener?.onDateSelected(y, m + 1, d)
            }
        })
    }

    override fun onThemeChanged(messageDrawables: MessageDrawables) {
        setBackgroundColor(messageDrawables.getColor("chatArea.backgroundColor"))
    }
}
