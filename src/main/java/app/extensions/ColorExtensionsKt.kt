/*
 * Picks light or dark text colors for a packed ARGB color, parses color strings and changes alpha.
 * Both text helpers call isLightColor and choose black on light backgrounds, white on dark ones,
 * then set the alpha.
 */
package app.extensions

import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.FloatRange
import androidx.core.graphics.ColorUtils

@ColorInt
internal fun Int.getContrastingTextColor(): Int {
    return getTextColorForTheme(isLightColor())
}

/**
 * Unlike getContrastingTextColor, white text on dark backgrounds stays fully opaque (255), while
 * black text on light backgrounds gets alpha 221.
 */
@ColorInt
internal fun Int.getTextColorForBackground(): Int {
    val isLightColor = isLightColor()
    val backgroundBlackColor = 0xFF000000.toInt()
    val backgroundWhiteColor = 0xFFFFFFFF.toInt()
    val color = if (isLightColor) backgroundBlackColor else backgroundWhiteColor
    val alpha = if (isLightColor) 221 else 255
    return ColorUtils.setAlphaComponent(color, alpha)
}

/**
 * Luminance runs from 0 to 1, so white (1.0) counts as light and black (0.0) as dark; only values
 * strictly above 0.54 are light.
 */
internal fun Int.isLightColor(): Boolean = (ColorUtils.calculateLuminance(this) > 0.54)

@ColorInt
private fun getTextColorForTheme(isLightTheme: Boolean): Int {
    val backgroundBlackColor = 0xFF000000.toInt()
    val backgroundWhiteColor = 0xFFFFFFFF.toInt()
    val color = if (isLightTheme) backgroundBlackColor else backgroundWhiteColor
    return ColorUtils.setAlphaComponent(color, 221)
}

@ColorInt
internal fun parseColorOrNull(string: String): Int? {
    return try {
        // Any exception from parsing, such as an unrecognised format, makes this return null
        // instead of throwing.
        Color.parseColor(string)
    } catch (e: Exception) {
        null
    }
}

/**
 * Alpha is scaled to 0..255 and truncated, so 0.5 gives 127 and 1.0 gives 255.
 */
internal fun @receiver:ColorInt Int.withAlpha(@FloatRange(from = 0.0, to = 1.0) alpha: Float) =
    ColorUtils.setAlphaComponent(this, (255 * alpha).toInt())
