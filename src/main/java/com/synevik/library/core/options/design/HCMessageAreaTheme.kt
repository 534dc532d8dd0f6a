/*
 * Describes the message input area as resource ids: whether the send button shows text or an icon,
 * its colours and drawables, the input field, the message menu and an outline colour. Both
 * constructors are private, so instances come only from Builder.build or the companion build,
 * which applies a caller's block to a Builder whose defaults are already set. The private
 * constructor copies each builder getter into a read-only property. The HcThemeItem
 * custom-main-colour pair is the only mutable state.
 */
package com.synevik.library.core.options.design

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.synevik.library.R

class HCMessageAreaTheme private constructor(
    val buttonType: ButtonType,
    @ColorRes val buttonTextColor: Int,
    @DrawableRes val backgroundDrawableRes: Int?,
    @ColorRes val backgroundColor: Int,
    @DrawableRes val buttonSendBackgroundSelector: Int,
    @DrawableRes val buttonIcon: Int?,
    @DrawableRes val attachmentsIcon: Int,
    @ColorRes val inputFieldTextColor: Int,
    @ColorRes val inputFieldTextHintColor: Int,
    @ColorRes val messageMenuBackgroundColor: Int,
    @ColorRes val messageMenuTextColor: Int,
    @ColorRes val messageMenuIconColor: Int,
    @ColorRes val messageMenuSummaryTextColor: Int,
    @ColorRes val outlineColor: Int,
) : HcThemeItem {
    /**
     * These are mutable and are not taken from the builder, so they start as false and null on
     * every new theme.
     */
    override var usesCustomMainColor: Boolean = false
    override var customMainColor: Int? = null

    /**
     * The arguments are named, so their order need not match the builder's. outlineColor comes
     * from the builder's inputOutlineColor, and buttonIcon, though nullable here, always receives
     * the builder's non-null value.
     */
    private constructor(builder: Builder) : this(
        buttonType = builder.getButtonType(),
        buttonTextColor = builder.getButtonTextColor(),
        backgroundDrawableRes = builder.getBackgroundDrawableRes(),
        backgroundColor = builder.getBackgroundColor(),
        buttonSendBackgroundSelector = builder.getButtonBackgroundSelector(),
        buttonIcon = builder.getButtonIcon(),
        attachmentsIcon = builder.getAttachmentsIcon(),
        inputFieldTextColor = builder.getInputFieldTextColor(),
        inputFieldTextHintColor = builder.getInputFieldTextHintColor(),
        messageMenuBackgroundColor = builder.getMessageMenuBackgroundColor(),
        messageMenuTextColor = builder.getMessageMenuTextColor(),
        messageMenuIconColor = builder.getMessageMenuIconColor(),
        messageMenuSummaryTextColor = builder.getMessageMenuSummaryTextColor(),
        outlineColor = builder.getInputOutlineColor(),
    )

    /**
     * Chooses between a text and an icon send button; a new Builder starts at ICON.
     */
    enum class ButtonType {
        TEXT,
        ICON,
    }

    class Builder {
        private var buttonType: ButtonType = ButtonType.ICON
        /**
         * The init block gives this no default, so it stays 0 unless setButtonTextColorStateList
         * is called.
         */
        @DrawableRes private var buttonTextColor: Int = 0
        /**
         * This stays null unless setBackgroundDrawableRes is called. backgroundColor is kept
         * separately, and both go to the theme.
         */
        private var backgroundDrawableRes: Int? = null
        @ColorRes private var backgroundColor: Int = 0
        @DrawableRes private var buttonBackgroundSelector: Int = 0
        @DrawableRes private var buttonIcon: Int = 0
        @DrawableRes private var attachmentsIcon: Int = 0
        @ColorRes private var inputFieldTextColor: Int = 0
        @ColorRes private var inputFieldTextHintColor: Int = 0
        @ColorRes private var messageMenuBackgroundColor: Int = 0
        @ColorRes private var messageMenuIconColor: Int = 0
        @ColorRes private var messageMenuTextColor: Int = 0
        @ColorRes private var messageMenuSummaryTextColor: Int = 0

        @ColorRes private var inputOutlineColor: Int = 0

        /**
         * These getters are public because the outer class cannot see the builder's private
         * fields, and the private constructor reads only through them.
         */
        fun getButtonType(): ButtonType = buttonType
        fun getButtonTextColor(): Int = buttonTextColor
        fun getBackgroundDrawableRes(): Int? = backgroundDrawableRes
        fun getBackgroundColor(): Int = backgroundColor
        fun getButtonBackgroundSelector(): Int = buttonBackgroundSelector
        fun getButtonIcon(): Int = buttonIcon
        fun getAttachmentsIcon(): Int = attachmentsIcon
        fun getInputFieldTextColor(): Int = inputFieldTextColor
        fun getInputFieldTextHintColor(): Int = inputFieldTextHintColor
        fun getMessageMenuBackgroundColor(): Int = messageMenuBackgroundColor
        fun getMessageMenuIconColor(): Int = messageMenuIconColor
        fun getMessageMenuTextColor(): Int = messageMenuTextColor
        fun getMessageMenuSummaryTextColor(): Int = messageMenuSummaryTextColor
        fun getInputOutlineColor(): Int = inputOutlineColor


        /**
         * Each setter returns the builder via apply, so calls chain, e.g.
         * setButtonType(ButtonType.TEXT).setButtonTextColorStateList(r).
         */
        fun setButtonType(type: ButtonType) = apply {
            buttonType = type
        }

        fun setButtonTextColorStateList(@DrawableRes resource: Int) = apply {
            buttonTextColor = resource
        }

        fun setButtonSendBackgroundSelector(@DrawableRes resource: Int) = apply {
            buttonBackgroundSelector = resource
        }

        fun setButtonIcon(@DrawableRes resource: Int) = apply {
            buttonIcon = resource
        }

        fun setAttachmentsIcon(@DrawableRes resource: Int) = apply {
            attachmentsIcon = resource
        }

        fun setBackgroundColor(@ColorRes color: Int) = apply {
            backgroundColor = color
        }

        fun setBackgroundDrawableRes(@DrawableRes resource: Int) = apply {
            backgroundDrawableRes = resource
        }

        fun setInputFieldTextColor(@ColorRes color: Int) = apply {
            inputFieldTextColor = color
        }

        fun setInputFieldTextHintColor(@ColorRes color: Int) = apply {
            inputFieldTextHintColor = color
        }

        fun setInputOutlineColor(@ColorRes color: Int) = apply {
            inputOutlineColor = color
        }

        fun setMessageMenuBackgroundColor(@ColorRes color: Int) = apply {
            messageMenuBackgroundColor = color
        }

        fun setMessageMenuIconColor(@ColorRes color: Int) = apply {
            messageMenuIconColor = color
        }

        fun setMessageMenuTextColor(@ColorRes color: Int) = apply {
            messageMenuTextColor = color
        }

        fun setMessageMenuSummaryTextColor(@ColorRes color: Int) = apply {
            messageMenuSummaryTextColor = color
        }

        fun build(): HCMessageAreaTheme = HCMessageAreaTheme(this)

        /**
         * This runs after the field initialisers because it comes after them in the body, so its
         * defaults replace the zeros. buttonType keeps ICON from its own initialiser, while
         * buttonTextColor and backgroundDrawableRes get nothing here.
         */
        init {
            backgroundColor = R.color.hc_color_white
            buttonBackgroundSelector = R.drawable.bg_hc_selector_btn_send
            buttonIcon = R.drawable.ic_hc_send
            attachmentsIcon = R.drawable.ic_hc_attach_file
            inputFieldTextColor = R.color.hc_color_chats_text
            inputFieldTextHintColor = R.color.hc_color_chats_text
            messageMenuBackgroundColor = R.color.hc_color_white
            messageMenuIconColor = R.color.hc_main_color
            messageMenuTextColor = R.color.hc_color_chats_text
            messageMenuSummaryTextColor = R.color.hc_color_chats_text
            inputOutlineColor = R.color.hc_dialog_divider
        }
    }

    companion object {
        /**
         * The block runs after the init defaults, so it only needs to call the setters for values
         * that differ. For example, setButtonType(ButtonType.TEXT) alone keeps every other
         * default.
         */
        fun build(block: Builder.() -> Unit): HCMessageAreaTheme =
            Builder().apply(block).build()
    }
}
