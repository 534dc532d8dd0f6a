/*
 * Holds the colour and drawable resource ids for a background, a continue button, an input field,
 * a message and a GDPR link, as an immutable data class. Values are gathered in the nested
 * Builder, whose init block sets library defaults, and are read through its getters by the private
 * constructor. The companion build runs a caller's block on a fresh Builder, so every setter in
 * that block overrides a default.
 */
package com.synevik.library.core.options.design

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.synevik.library.R

data class HCDorveNoTheme(
    @ColorRes val backgroundColor: Int?,
    @DrawableRes val buttonContinueBackgroundSelector: Int,
    @ColorRes val inputFieldTextColor: Int,
    @DrawableRes val inputFieldBackgroundDrawableRes: Int,
    @ColorRes val inputFieldTextHintColor: Int,
    @ColorRes val messageBackgroundColor: Int,
    @ColorRes val messageTextColor: Int,
    @ColorRes val gdprLinkTextColor: Int?,
) : HcThemeItem {
    /**
     * These two are declared in the body, not the primary constructor, so the data class's equals,
     * hashCode, toString and copy ignore them, and a copy starts again from false and null.
     */
    override var usesCustomMainColor: Boolean = false
    override var customMainColor: Int? = null

    /**
     * Only Builder.build calls this. backgroundColor is never null here because the builder's
     * field is a non-null Int, while gdprLinkTextColor stays null unless setGdprLinkTextColor was
     * called.
     */
    private constructor(builder: Builder) : this(
        backgroundColor = builder.getBackgroundColor(),
        buttonContinueBackgroundSelector = builder.getButtonBackgroundSelector(),
        inputFieldTextColor = builder.getInputFieldTextColor(),
        inputFieldBackgroundDrawableRes = builder.getInputFieldBackgroundDrawableRes(),
        inputFieldTextHintColor = builder.getInputFieldTextHintColor(),
        messageBackgroundColor = builder.getMessageBackgroundColor(),
        messageTextColor = builder.getMessageTextColor(),
        gdprLinkTextColor = builder.getGdprLinkTextColor(),
    )

    class Builder {
        @ColorRes private var backgroundColor: Int = 0
        @ColorRes private var gdprLinkTextColor: Int? = null
        @DrawableRes private var buttonBackgroundSelector: Int = 0
        @ColorRes private var inputFieldTextColor: Int = 0
        @ColorRes private var inputFieldTextHintColor: Int = 0
        @ColorRes private var messageBackgroundColor: Int = 0
        @ColorRes private var messageTextColor: Int = 0
        @DrawableRes private var inputFieldBackgroundDrawableRes: Int = 0

        // These getters are public because an outer class cannot read a nested class's private
        // fields, and the private constructor reads the builder only through them.
        fun getBackgroundColor(): Int = backgroundColor
        fun getGdprLinkTextColor(): Int? = gdprLinkTextColor
        fun getButtonBackgroundSelector(): Int = buttonBackgroundSelector
        fun getInputFieldTextColor(): Int = inputFieldTextColor
        fun getInputFieldTextHintColor(): Int = inputFieldTextHintColor
        fun getMessageBackgroundColor(): Int = messageBackgroundColor
        fun getMessageTextColor(): Int = messageTextColor
        fun getInputFieldBackgroundDrawableRes(): Int = inputFieldBackgroundDrawableRes

        // Each setter returns the builder via apply so calls chain, e.g.
        // Builder().setBackgroundColor(a).setMessageTextColor(b).build().
        fun setButtonContinueBackgroundSelector(@DrawableRes selector: Int) = apply {
            buttonBackgroundSelector = selector
        }

        fun setInputFieldTextColor(@ColorRes color: Int) = apply {
            inputFieldTextColor = color
        }

        fun setInputFieldTextHintColor(@ColorRes color: Int) = apply {
            inputFieldTextHintColor = color
        }

        fun setInputFieldBackgroundDrawableRes(@DrawableRes resource: Int) = apply {
            inputFieldBackgroundDrawableRes = resource
        }

        fun setBackgroundColor(@ColorRes color: Int) = apply {
            backgroundColor = color
        }

        fun setGdprLinkTextColor(@ColorRes color: Int) = apply {
            gdprLinkTextColor = color
        }

        fun setMessageBackgroundColor(@ColorRes color: Int) = apply {
            messageBackgroundColor = color
        }

        fun setMessageTextColor(@ColorRes color: Int) = apply {
            messageTextColor = color
        }

        fun build(): HCDorveNoTheme = HCDorveNoTheme(this)

        // Property initialisers and init blocks run in declaration order, so these defaults
        // replace the zeros above before any setter runs. gdprLinkTextColor gets no default here.
        init {
            backgroundColor = R.color.hc_color_white
            buttonBackgroundSelector = R.drawable.bg_hc_selector_btn_send
            inputFieldTextColor = R.color.hc_color_chats_text
            inputFieldTextHintColor = R.color.hc_color_chats_text
            messageBackgroundColor = R.color.hc_color_white
            messageTextColor = R.color.hc_color_chats_text
            inputFieldBackgroundDrawableRes = R.drawable.bg_hc_chat_field
        }
    }

    companion object {
        /**
         * The block runs after the init defaults. A block that only sets messageTextColor gives a
         * theme with that colour and every other field at its default.
         */
        fun build(block: Builder.() -> Unit): HCDorveNoTheme =
            Builder().apply(block).build()
    }
}
