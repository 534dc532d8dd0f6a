/*
 * Holds the toolbar's text color, visibility, background, status-bar and outline colors, back and
 * close icons, status-bar lightness flag and an optional avatar theme. The companion build runs a
 * lambda on a fresh Builder and calls Builder.build. That call hands the Builder to a private
 * secondary constructor, which copies its fields in order into the primary one. Builder setters
 * return the Builder for chaining, while the properties themselves have private setters.
 */
package com.synevik.library.core.options.design

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.synevik.library.R

/**
 * backgroundColor, statusBarColor and outlineColor are nullable here, but the Builder holds them
 * as non-null Int, so a theme made through the Builder always carries values for them.
 */
class HCToolbarAreaTheme private constructor(
    @ColorRes val agentsTextColor: Int,
    val isVisible: Boolean,
    @ColorRes val backgroundColor: Int?,
    @DrawableRes val backButtonDrawableRes: Int,
    @DrawableRes val closeButtonDrawableRes: Int,
    @DrawableRes val statusBarColor: Int?,
    @DrawableRes val outlineColor: Int?,
    val isStatusBarLight: Boolean,
    val avatarTheme: HCAvatarTheme?
) : HcThemeItem {

    companion object {
        inline fun build(block: Builder.() -> Unit) = Builder().apply(block).build()
    }

    /**
     * The argument order must match the primary constructor; swapping two Int resource arguments
     * would still compile and would silently exchange those values.
     */
    private constructor(builder: Builder) :
            this(
                builder.agentsTextColor,
                builder.isVisible,
                builder.backgroundColor,
                builder.backButtonDrawableRes,
                builder.closeButtonDrawableRes,
                builder.statusBarColor,
                builder.outlineColor,
                builder.isStatusBarLight,
                builder.avatarTheme
            )

    class Builder {
        @ColorRes
        var agentsTextColor: Int =
            R.color.hc_color_chats_text
            private set

        var isVisible: Boolean = true
            private set

        @ColorRes
        var backgroundColor = R.color.hc_color_white
            private set

        @ColorRes
        var statusBarColor = R.color.hc_color_white
            private set

        @ColorRes
        var outlineColor = R.color.hc_color_white
            private set

        @DrawableRes
        var backButtonDrawableRes = R.drawable.ic_hc_arrow_back
            private set

        @DrawableRes
        var closeButtonDrawableRes = R.drawable.ic_hc_close
            private set

        var isStatusBarLight: Boolean = true
            private set

        // Defaults to the result of HCAvatarTheme.build with an empty block; setAvatarTheme(null)
        // makes the built theme's avatarTheme null.
        var avatarTheme: HCAvatarTheme? = HCAvatarTheme.build { }
            private set

        fun setVisible(visible: Boolean): Builder {
            this.isVisible = visible
            return this
        }

        fun setBackButtonDrawableRes(@DrawableRes resource: Int): Builder {
            this.backButtonDrawableRes = resource
            return this
        }

        fun setCloseButtonDrawableRes(@DrawableRes resource: Int): Builder {
            this.closeButtonDrawableRes = resource
            return this
        }

        fun setBackgroundColor(@ColorRes color: Int): Builder {
            this.backgroundColor = color
            return this
        }

        fun setStatusBarColor(@ColorRes color: Int): Builder {
            this.statusBarColor = color
            return this
        }

        fun setOutlineColor(@ColorRes color: Int): Builder {
            this.outlineColor = color
            return this
        }

        fun setAgentsTextColor(@ColorRes color: Int): Builder {
            this.agentsTextColor = color
            return this
        }

        fun setStatusBarLight(value: Boolean): Builder {
            this.isStatusBarLight = value
            return this
        }

        fun setAvatarTheme(avatarTheme: HCAvatarTheme?): Builder {
            this.avatarTheme = avatarTheme
            return this
        }

        fun build() = HCToolbarAreaTheme(this)
    }

    /**
     * The Builder does not fill these; they start false and null and can be reassigned on the
     * built instance.
     */
    override var usesCustomMainColor: Boolean = false
    override var customMainColor: Int? = null
}
