/*
 * A Toast that shows an inflated custom layout in place of the platform one. The layout is
 * attached once at construction. applyTheme recolours it afterwards, and the setText overrides
 * write straight into its text view.
 */
package app.ui.toast

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.core.content.res.ResourcesCompat
import app.databinding.ToastLayout
import app.extensions.getContrastingTextColor
import com.synevik.library.R

class ThemedToast(context: Context?) : Toast(context) {

    private val binding: ToastLayout = ToastLayout.inflate(LayoutInflater.from(context), null, false)

    init {
        view = binding.root
    }

    fun applyTheme(theme: ToastTheme) {
        // Missing colours default to a white background, with a contrasting text colour derived
        // from it.
        val backgroundColor = theme.backgroundColor ?: Color.WHITE
        val textViewColor = theme.textColor ?: backgroundColor.getContrastingTextColor()

        binding.toastText.typeface =
            ResourcesCompat.getFont(binding.toastText.context, R.font.open_sans_regular)
        binding.toastText.setTextColor(textViewColor)

        // SRC_IN repaints the frame's background in backgroundColor while keeping its shape; a
        // frame with no background is left unchanged.
        binding.toastFrame.background?.colorFilter = PorterDuffColorFilter(
            backgroundColor,
            PorterDuff.Mode.SRC_IN
        )
    }

    override fun setText(resId: Int) {
        binding.toastText.setText(resId)
    }

    override fun setText(s: CharSequence?) {
        binding.toastText.text = s
    }

    class ToastTheme(
        @ColorInt val backgroundColor: Int? = null,
        @ColorInt val textColor: Int? = null,
    )
}
