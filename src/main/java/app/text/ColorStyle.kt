/*
 * Holds a fixed set of colors built through the nested Builder, whose setters each return the
 * builder so calls can be chained before build(). Every color defaults to black and the stroke
 * width to 1 until its setter is called. The private constructor taking a Builder copies the
 * builder's current values, so later changes to that builder leave an already built style
 * unchanged.
 */
package app.text

import android.graphics.Color
import androidx.annotation.ColorInt

class ColorStyle private constructor(
    @ColorInt val backgroundColor: Int,
    @ColorInt val textColor: Int,
    @ColorInt val linkColor: Int,
    @ColorInt val highlightColor: Int,
    @ColorInt val borderColor: Int,
    strokeWidth: Float
) {

    /**
     * This is the only way to create a ColorStyle, reached through Builder.build.
     */
    private constructor(builder: Builder) : this(
        builder.backgroundColor,
        builder.textColor,
        builder.linkColor,
        builder.highlightColor,
        builder.borderColor,
        builder.strokeWidth
    )

    class Builder {

        // The setter is private, so values change only through the chaining set methods below.
        @ColorInt
        var backgroundColor: Int = Color.BLACK
            private set

        @ColorInt
        var textColor: Int = Color.BLACK
            private set

        @ColorInt
        var linkColor: Int = Color.BLACK
            private set

        @ColorInt
        var highlightColor: Int = Color.BLACK
            private set

        @ColorInt
        var borderColor: Int = Color.BLACK
            private set

        var strokeWidth: Float = 1f
            private set

        fun setBackgroundColor(@ColorInt color: Int): Builder {
            this.backgroundColor = color
            return this
        }

        fun setTextColor(@ColorInt color: Int): Builder {
            this.textColor = color
            return this
        }

        fun setLinkColor(@ColorInt color: Int): Builder {
            this.linkColor = color
            return this
        }

        fun setHighlightColor(@ColorInt color: Int): Builder {
            this.highlightColor = color
            return this
        }

        fun setBorderColor(@ColorInt color: Int): Builder {
            this.borderColor = color
            return this
        }

        fun setStrokeWidth(width: Float): Builder {
            this.strokeWidth = width
            return this
        }

        // Each call makes a new ColorStyle from the current values, so one builder can produce
        // several styles.
        fun build(): ColorStyle {
            return ColorStyle(this)
        }
    }

    companion object
}
