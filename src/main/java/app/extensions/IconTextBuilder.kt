/*
 * Builds a label whose first character is a tinted icon, size pixels square, followed by a space
 * and the text; if the drawable cannot be loaded, the text alone comes back.
 */
package app.extensions

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/** Builds a label made of a tinted icon, sized to [size] pixels, followed by [text]. */
object IconTextBuilder {
    fun build(context: Context, @DrawableRes refId: Int, @ColorInt iconColor: Int, text: CharSequence, size: Float): CharSequence {
        // mutate keeps the tint off other users of the same drawable resource.
        val icon = ContextCompat.getDrawable(context, refId)?.mutate() ?: return text
        icon.setTint(iconColor)
        icon.setBounds(0, 0, size.toInt(), size.toInt())
        return SpannableStringBuilder(" ").append(' ').append(text).apply {
            // The image span covers only index 0, the leading placeholder space.
            setSpan(ImageSpan(icon, ImageSpan.ALIGN_BOTTOM), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
}
