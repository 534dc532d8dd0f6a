/*
 * Holds the color resource ids for system dialogs, warning-dialog headers, the welcome screen and
 * toasts, and builds them through a nested Builder. The companion build runs a lambda with a fresh
 * Builder as receiver, then calls Builder.build. That call passes the Builder to a private
 * secondary constructor, which copies each field into the primary one. Builder properties have
 * private setters, so the lambda can change values only through the chained set methods, and any
 * value left unset keeps its Builder default.
 */
package com.synevik.library.core.options.design

import androidx.annotation.ColorRes
import com.synevik.library.R
import java.io.Serializable

/**
 * The primary constructor is private, so instances come only through the Builder; as a
 * Serializable object, its two mutable HcThemeItem properties are serialized along with the
 * colors.
 */
class HCSystemAlertsTheme private constructor(
    @ColorRes val headerColor: Int,
    @ColorRes val warningDialogsHeaderColor: Int,
    @ColorRes val messageTextColor: Int,
    @ColorRes val acceptButtonTextColor: Int,
    @ColorRes val cancelButtonTextColor: Int,
    @ColorRes val backgroundColor: Int,
    @ColorRes val welcomeScreenBackgroundColor: Int,
    @ColorRes val welcomeScreenTextColor: Int,
    @ColorRes val toastsBackgroundColor: Int,
    @ColorRes val toastsTextColor: Int?

) : Serializable, HcThemeItem {
    companion object {
        /**
         * Example: build { setDialogMessageTextColor(c) } creates a Builder, applies that one
         * setter and returns a theme whose messageTextColor is c while every other color keeps the
         * Builder default.
         */
        inline fun build(block: Builder.() -> Unit) = Builder().apply(block).build()
    }

    /**
     * Builder names differ from the constructor's: dialogsHeaderColor becomes headerColor, and
     * dialogAcceptButtonTextColor and dialogCancelButtonTextColor become acceptButtonTextColor and
     * cancelButtonTextColor.
     */
    private constructor(builder: Builder) :
            this(
                builder.dialogsHeaderColor,
                builder.warningDialogsHeaderColor,
                builder.messageTextColor,
                builder.dialogAcceptButtonTextColor,
                builder.dialogCancelButtonTextColor,
                builder.backgroundColor,
                builder.welcomeScreenBackgroundColor,
                builder.welcomeScreenTextColor,
                builder.toastsBackgroundColor,
                builder.toastsTextColor
            )

    class Builder {

        var dialogsHeaderColor =
            R.color.hc_color_group_chat_text_me_link
            private set

        var warningDialogsHeaderColor: Int =
            R.color.hc_color_group_chat_text_me_link
            private set

        var dialogAcceptButtonTextColor =
            R.color.hc_main_dark
            private set

        @ColorRes
        var messageTextColor: Int =
            R.color.hc_color_white
            private set

        var dialogCancelButtonTextColor =
            R.color.hc_main_dark
            private set

        var welcomeScreenBackgroundColor =
            R.color.hc_color_white
            private set

        var backgroundColor =
            R.color.hc_color_white
            private set

        var welcomeScreenTextColor =
            R.color.hc_color_chats_text
            private set

        // Unlike the other colors, this has no resource default; if the setter is never called, -1
        // is passed to the theme unchanged.
        @ColorRes
        var toastsBackgroundColor = -1
            private set

        // Starts null, but the setter takes only a non-null Int, so once it is set it cannot be
        // put back to null on the same Builder.
        @ColorRes
        var toastsTextColor: Int? = null
            private set


        fun setDialogsHeaderColor(@ColorRes color: Int): Builder {
            this.dialogsHeaderColor = color
            return this
        }

        fun setWarningDialogsHeaderColor(@ColorRes color: Int): Builder {
            this.warningDialogsHeaderColor = color
            return this
        }

        fun setDialogAcceptButtonTextColor(@ColorRes color: Int): Builder {
            this.dialogAcceptButtonTextColor = color
            return this
        }

        fun setDialogCancelButtonTextColor(@ColorRes color: Int): Builder {
            this.dialogCancelButtonTextColor = color
            return this
        }

        fun setDialogMessageTextColor(@ColorRes color: Int): Builder {
            this.messageTextColor = color
            return this
        }

        // Writes backgroundColor, the general background, even though the setter's name says
        // dialog.
        fun setDialogBackgroundColor(@ColorRes color: Int): Builder {
            this.backgroundColor = color
            return this
        }

        fun setToastsBackgroundColor(@ColorRes color: Int): Builder {
            this.toastsBackgroundColor = color
            return this
        }

        fun setToastsTextColor(@ColorRes color: Int): Builder {
            this.toastsTextColor = color
            return this
        }

        // The welcome setters say WelcomeMessage, but they write the welcomeScreen fields.
        fun setWelcomeMessageBackgroundColor(@ColorRes color: Int): Builder {
            this.welcomeScreenBackgroundColor = color
            return this
        }

        fun setWelcomeMessageTextColor(@ColorRes color: Int): Builder {
            this.welcomeScreenTextColor = color
            return this
        }

        fun build() = HCSystemAlertsTheme(this)
    }

    /**
     * The Builder does not fill these; they start false and null and can be reassigned on the
     * built theme.
     */
    override var usesCustomMainColor: Boolean = false
    override var customMainColor: Int? = null
}
