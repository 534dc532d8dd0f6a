/*
 * Describes how avatars are drawn: whether the customer avatar is visible, the placeholder text
 * and background color resources, and whether default avatar colors apply. Builder collects these
 * through chained setters. build() hands the Builder to a private constructor that copies its
 * fields into the primary one.
 */
package com.synevik.library.core.options.design

import androidx.annotation.ColorRes
import com.synevik.library.R

class HCAvatarTheme private constructor(
    var isCustomerAvatarVisible: Boolean,
    @ColorRes val avatarPlaceholderTextColor: Int?,
    @ColorRes val avatarPlaceholderBackgroundColor: Int?,
    val useDefaultAvatarColors: Boolean,
) : HcThemeItem {

    /**
     * These come from HcThemeItem and start unset; nothing in this class assigns them.
     */
    override var customMainColor: Int? = null
    override var usesCustomMainColor: Boolean = false

    class Builder {
        /**
         * Builder has no setter for this, so each built theme starts with false; the built field
         * is a var and can be changed later.
         */
        var isCustomerAvatarVisible: Boolean = false
            private set

        @ColorRes
        var avatarPlaceholderTextColor: Int = R.color.hc_color_group_chat_text_me_link
            private set

        @ColorRes
        var avatarPlaceholderBackgroundColor: Int? = null
            private set

        var useDefaultAvatarColors: Boolean = true
            private set

        fun setPlaceholderTextColor(@ColorRes color: Int): Builder {
            this.avatarPlaceholderTextColor = color
            return this
        }

        fun setPlaceholderBackgroundColor(@ColorRes color: Int): Builder {
            this.avatarPlaceholderBackgroundColor = color
            return this
        }

        fun setUseDefaultAvatarColors(use: Boolean): Builder {
            this.useDefaultAvatarColors = use
            return this
        }

        fun build() = HCAvatarTheme(this)
    }

    private constructor(builder: Builder) : this(
        builder.isCustomerAvatarVisible,
        builder.avatarPlaceholderTextColor,
        builder.avatarPlaceholderBackgroundColor,
        builder.useDefaultAvatarColors
    )

    companion object {
        fun build(handler: Builder.() -> Unit): HCAvatarTheme {
            val builder = Builder()
            builder.handler()
            return builder.build()
        }
    }
}
