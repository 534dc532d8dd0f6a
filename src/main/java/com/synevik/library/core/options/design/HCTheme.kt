package com.synevik.library.core.options.design

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import com.synevik.library.R
import com.synevik.library.app.extensions.getColorCompat
import com.synevik.library.app.extensions.getContrastingTextColor

class HCTheme private constructor(
    val theme: Type,
    @ColorRes val mainColor: Int,
    val shouldPaintIconsAutomatically: Boolean,
    val chatArea: HCChatAreaTheme,
    val messageArea: HCMessageAreaTheme,
    val toolbarArea: HCToolbarAreaTheme,
    val systemAlerts: HCSystemAlertsTheme,
    val dorveNoTheme: HCDorveNoTheme,
    val notifications: HCNotificationsTheme
) {
    /**
     * Arguments follow the primary constructor order, where dorveNoTheme comes before
     * notifications, even though the builder declares notificationsTheme first.
     */
    private constructor(builder: Builder) : this(
        builder.theme, builder.mainColor, builder.shouldPaintIconsAutomatically,
        builder.chatAreaTheme, builder.messageAreaTheme, builder.toolbarAreaTheme,
        builder.systemAlerts, builder.dorveNoTheme, builder.notificationsTheme
    )

    /**
     * Runs after every constructor property is assigned, so each sub-theme learns the theme type
     * before the HCTheme is used.
     */
    init {
        invalidate()
    }

    companion object {
        /**
         * The block cannot change theme or mainColor because their setters are private. The result
         * is therefore always DEFAULT with R.color.hc_main_color, and only the sub-themes can be
         * swapped through the set* methods.
         */
        inline fun build(block: Builder.() -> Unit): HCTheme = Builder().apply(block).build()
    }

    /**
     * Only DEFAULT counts as using a custom main color. DARK and CUSTOM both return false, so
     * their sub-themes never receive mainColor.
     */
    fun usesCustomMainColor(): Boolean {
        return theme == Type.DEFAULT
    }

    /**
     * Resolves resource ids into color ints. DEFAULT uses the chat background and the main color
     * as the accent. Other types use the incoming bubble color and reuse the contrasting text
     * color for the accent, so the accent matches the title.
     */
    fun createCardTitleDescriptionTheme(context: Context): CardTitleDescriptionTheme {
        val backgroundColor = context.getColorCompat(
            if (usesCustomMainColor()) chatArea.backgroundColor else chatArea.incomingBubbleColor
        )
        // Title and description always get the same contrasting color, derived from the resolved
        // background.
        val titleColor = backgroundColor.getContrastingTextColor()
        val titleAccentColor = if (usesCustomMainColor()) {
            context.getColorCompat(mainColor)
        } else {
            backgroundColor.getContrastingTextColor()
        }

        val descriptionColor = backgroundColor.getContrastingTextColor()

        return CardTitleDescriptionTheme(
            titleColor = titleColor,
            titleAccentColor = titleAccentColor,
            descriptionColor = descriptionColor,
            backgroundColor = backgroundColor
        )
    }

    /**
     * Mutates the sub-theme objects in place. When usesCustomMainColor() is false, customMainColor
     * is left at whatever value the sub-theme already held.
     */
    fun invalidate() {
        listOf(chatArea, messageArea, toolbarArea, systemAlerts, dorveNoTheme, notifications)
            .forEach {
                // Gives the same result on every pass, because theme is a val.
                val usesCustomMainColor = usesCustomMainColor()
                it.usesCustomMainColor = usesCustomMainColor

                if (usesCustomMainColor) {
                    it.customMainColor = mainColor
                }
            }
    }

    /**
     * All values are resolved ARGB ints, not resource ids. The default 0 is fully transparent.
     */
    class CardTitleDescriptionTheme(
        @ColorInt
        val titleColor: Int = 0,
        @ColorInt
        val titleAccentColor: Int = 0,
        @ColorInt
        val descriptionColor: Int = 0,
        @ColorInt
        val backgroundColor: Int = 0
    )

    enum class Type {
        DEFAULT, DARK, CUSTOM
    }


    /**
     * The no-arg constructor leaves theme as DEFAULT but does not run applyDefaultTheme. The
     * sub-themes come from their own plain builders, not from the presets below.
     */
    class Builder() {
        var theme: Type = Type.DEFAULT
            private set
        @ColorRes
        var mainColor: Int = R.color.hc_main_color
            private set
        var shouldPaintIconsAutomatically: Boolean = true
            private set
        var chatAreaTheme: HCChatAreaTheme = HCChatAreaTheme.Builder().build()
            private set
        var messageAreaTheme: HCMessageAreaTheme = HCMessageAreaTheme.Builder().build()
            private set
        var toolbarAreaTheme: HCToolbarAreaTheme = HCToolbarAreaTheme.Builder().build()
            private set
        var systemAlerts: HCSystemAlertsTheme = HCSystemAlertsTheme.Builder().build()
            private set
        var notificationsTheme: HCNotificationsTheme = HCNotificationsTheme.Builder().build()
            private set
        var dorveNoTheme: HCDorveNoTheme = HCDorveNoTheme.Builder().build()
            private set

        /**
         * Creates a SyneVik SDK theme of the given type.
         * You may also want to modify this theme by listed below built-in setters.
         *
         */
        constructor(theme: Type) : this() {
            // CUSTOM falls through to the default preset, and applyDefaultTheme resets theme to
            // DEFAULT. A Builder never ends up holding CUSTOM.
            when (theme) {
                Type.DEFAULT -> applyDefaultTheme(R.color.hc_main_color)
                // mainColor stays R.color.hc_main_color here, but it is not pushed to the
                // sub-themes because DARK does not count as a custom main color.
                Type.DARK -> applyDarkTheme()
                else -> applyDefaultTheme(R.color.hc_main_color)
            }
        }

        @JvmOverloads
        constructor(
            @ColorRes mainColor: Int,
            shouldPaintIconsAutomatically: Boolean = true
        ) : this() {
            // Assigned before the preset is applied. The same id is passed to applyDefaultTheme,
            // so the stored mainColor and the preset colors agree.
            this.mainColor = mainColor
            this.shouldPaintIconsAutomatically = shouldPaintIconsAutomatically

            applyDefaultTheme(mainColor)
        }

        private fun applyDefaultTheme(@ColorRes mainColor: Int) {
            theme = Type.DEFAULT

            // This single avatarTheme instance is shared by the chat area and the notifications
            // theme.
            val avatarTheme = HCAvatarTheme.Builder().apply {
                placeholderBackgroundColor = mainColor
                placeholderTextColor = R.color.hc_color_white
            }.build()

            val chatAreaTheme = HCChatAreaTheme.Builder().apply {
                // Avatars
                this.avatarTheme = avatarTheme

                // Text colours in messages
                incomingBubbleTextColor = R.color.hc_color_chats_text
                outcomingBubbleTextColor = R.color.hc_color_white
                incomingBubbleLinkColor = mainColor
                additionalMessagesBackgroundColor = R.color.hc_color_white
                outcomingBubbleLinkColor = R.color.hc_color_white
                systemMessageColor = R.color.hc_color_system_messages
                // Time text color in message bubble
                timeTextColor = R.color.hc_main_dark_op40
                // Progress views color
                progressViewsColor = mainColor

                // Background colors for different components
                backgroundColor = R.color.hc_color_chat_bg
                incomingBubbleColor = R.color.hc_color_chat_bubble_other
                // Outgoing bubbles take the main color while their text and links are white, so a
                // light main color gives low contrast.
                outcomingBubbleColor = mainColor
                // Background color for "Scroll down" button
                fabDownBackgroundColor = mainColor

                // Branding icons type
                brandingType = HCChatAreaTheme.Branding.LIGHT

                incomingFileTextColor = R.color.hc_color_white
                outcomingFileTextColor = R.color.hc_color_white
                outcomingFileBackgroundColor = R.color.hc_color_white
                incomingFileBackgroundColor = R.color.hc_color_white
                outcomingFileIconColor = R.color.hc_color_white
                incomingFileIconColor = R.color.hc_color_white
                attachmentIconsColor = mainColor

                incomingCodeBackgroundColor = R.color.hc_color_code_bg_incoming
                // Outgoing code blocks reuse the incoming background color in this preset.
                outcomingCodeBackgroundColor = R.color.hc_color_code_bg_incoming
                outcomingCodeTextColor = R.color.hc_color_white
                incomingCodeTextColor = R.color.hc_color_chats_text
                incomingBlockQuoteColor = R.color.hc_color_block_quote_incoming
                outcomingBlockQuoteColor = R.color.hc_color_block_quote_outcoming
                authorNameColor = R.color.hc_color_chats_text
            }.build()

            // Each set* call replaces the whole sub-theme. Calling a setter after construction
            // discards the preset for that area.
            setChatAreaTheme(chatAreaTheme)

            val messageAreaTheme = HCMessageAreaTheme.Builder().apply {
                buttonType = HCMessageAreaTheme.ButtonType.ICON
                attachmentsIcon = R.drawable.ic_hc_attach_file
                buttonSendBackgroundSelector = R.drawable.bg_hc_selector_btn_send

                backgroundColor = R.color.hc_color_white
                inputFieldTextColor = R.color.hc_color_chats_text
                inputFieldTextHintColor = R.color.hc_color_chats_text_hint
                inputOutlineColor = R.color.hc_dialog_divider

                messageMenuBackgroundColor = R.color.hc_color_white
                messageMenuSummaryTextColor = R.color.hc_color_chats_text
                messageMenuIconColor = mainColor
                messageMenuTextColor = R.color.hc_color_chats_text
            }.build()

            setMessageAreaTheme(messageAreaTheme)

            // The default toolbar preset sets no avatarTheme or agentsTextColor, so those keep the
            // HCToolbarAreaTheme builder defaults.
            val toolbarAreaTheme = HCToolbarAreaTheme.Builder().apply {
                backgroundColor = mainColor
                statusBarColor = mainColor
                outlineColor = R.color.hc_color_white

                backButtonDrawableRes = R.drawable.ic_hc_arrow_back
                closeButtonDrawableRes = R.drawable.ic_hc_close
            }.build()

            setToolbarAreaTheme(toolbarAreaTheme)

            val systemAlerts = HCSystemAlertsTheme.Builder().apply {
                toastsBackgroundColor = R.color.hc_main_dark_op50
                toastsTextColor = R.color.hc_color_white

                welcomeMessageBackgroundColor = R.color.hc_color_white
                welcomeMessageTextColor = R.color.hc_color_chats_text

                warningDialogsHeaderColor = R.color.hc_color_bg_button_enabled_dark
                dialogsHeaderColor = mainColor

                dialogAcceptButtonTextColor = R.color.hc_main_dark
                dialogCancelButtonTextColor = R.color.hc_main_dark
                dialogMessageTextColor = R.color.hc_main_dark
            }.build()

            setSystemAlertsTheme(systemAlerts)

            val dorveNoTheme = HCDorveNoTheme.Builder().apply {
                buttonContinueBackgroundSelector = R.drawable.btn_hc_rounded_default

                inputFieldTextColor = R.color.hc_color_chats_text
                inputFieldTextHintColor = R.color.hc_color_chats_text_hint

                inputFieldBackgroundDrawableRes = R.drawable.bg_hc_chat_field

                backgroundColor = R.color.hc_color_white
                messageBackgroundColor = R.color.hc_color_white
                messageTextColor = R.color.hc_color_chats_text

            }.build()

            setDorveNoTheme(dorveNoTheme)

            val notificationsTheme = HCNotificationsTheme.Builder().apply {
                this.avatarTheme = avatarTheme
            }.build()

            setNotificationsTheme(notificationsTheme)
        }

        private fun applyDarkTheme() {
            theme = Type.DARK

            // One resource id drives most text in the dark preset, so changing it recolors
            // bubbles, links, dialogs and menus together.
            val mainTextColor = R.color.hc_color_white_dark

            // The same avatarTheme is shared by the chat area, the toolbar and the notifications
            // in the dark preset.
            val avatarTheme = HCAvatarTheme.Builder().apply {
                placeholderBackgroundColor = R.color.hc_color_chat_bubble_dark_other
                placeholderTextColor = mainTextColor
            }.build()

            val chatAreaTheme = HCChatAreaTheme.Builder().apply {
                backgroundColor = R.color.hc_color_chat_dark_bg
                additionalMessagesBackgroundColor = R.color.hc_color_chat_bubble_dark_other
                incomingBubbleColor = R.color.hc_color_chat_bubble_dark_other
                outcomingBubbleColor = R.color.hc_color_chat_bubble_dark_me
                incomingBubbleTextColor = mainTextColor
                outcomingBubbleTextColor = mainTextColor
                incomingBubbleLinkColor = mainTextColor
                outcomingBubbleLinkColor = mainTextColor
                systemMessageColor = mainTextColor
                timeTextColor = R.color.hc_color_white_op40

                progressViewsColor = mainTextColor
                fabDownBackgroundColor = R.color.hc_color_toolbar_dark_bg
                brandingType = HCChatAreaTheme.Branding.DARK

                this.avatarTheme = avatarTheme

                incomingCodeBackgroundColor = R.color.hc_color_code_bg_incoming_dark
                outcomingCodeBackgroundColor = R.color.hc_color_code_bg_outcoming_dark
                incomingCodeTextColor = R.color.hc_color_code_color
                outcomingCodeTextColor = R.color.hc_color_code_color
                incomingBlockQuoteColor = R.color.hc_color_block_quote_incoming_dark
                outcomingBlockQuoteColor = R.color.hc_color_block_quote_outcoming_dark

                incomingFileTextColor = R.color.hc_color_white
                outcomingFileTextColor = R.color.hc_color_white
                outcomingFileBackgroundColor = R.color.hc_color_code_color
                incomingFileBackgroundColor = R.color.hc_color_code_color
                outcomingFileIconColor = R.color.hc_color_code_color
                incomingFileIconColor = R.color.hc_color_white
                attachmentIconsColor = R.color.hc_color_chat_bubble_dark_other

                authorNameColor = mainTextColor
            }.build()

            setChatAreaTheme(chatAreaTheme)

            val messageAreaTheme = HCMessageAreaTheme.Builder().apply {
                buttonType = HCMessageAreaTheme.ButtonType.ICON
                attachmentsIcon = R.drawable.ic_hc_attach_file
                buttonSendBackgroundSelector = R.drawable.bg_hc_selector_btn_send_dark

                inputFieldTextColor = R.color.hc_color_chats_text_dark
                inputFieldTextHintColor = R.color.hc_color_chats_text_hint_dark
                inputOutlineColor = R.color.hc_color_toolbar_dark_bg
                backgroundColor = R.color.hc_color_message_bar_dark_bg

                messageMenuBackgroundColor = R.color.hc_color_chat_dark_bg
                messageMenuSummaryTextColor = R.color.hc_color_menu_summary_color_dark
                messageMenuIconColor = R.color.hc_color_menu_summary_color_dark
                messageMenuTextColor = mainTextColor
            }.build()

            setMessageAreaTheme(messageAreaTheme)

            val toolbarAreaTheme = HCToolbarAreaTheme.Builder().apply {
                backgroundColor = R.color.hc_color_toolbar_dark_bg
                agentsTextColor = mainTextColor

                statusBarColor = R.color.hc_color_toolbar_dark_bg
                isStatusBarLight = false

                outlineColor = R.color.hc_color_chat_dark_bg

                // No closeButtonDrawableRes is set, so it keeps the HCToolbarAreaTheme builder
                // default.
                backButtonDrawableRes = R.drawable.ic_hc_arrow_back

                this.avatarTheme = avatarTheme
            }.build()

            setToolbarAreaTheme(toolbarAreaTheme)

            val systemAlerts = HCSystemAlertsTheme.Builder().apply {
                toastsBackgroundColor = R.color.hc_color_white_op90
                toastsTextColor = R.color.hc_main_dark

                dialogsHeaderColor = R.color.hc_color_toolbar_dark_bg
                welcomeMessageBackgroundColor = R.color.hc_color_toolbar_dark_bg
                welcomeMessageTextColor = mainTextColor
                warningDialogsHeaderColor = R.color.hc_color_bg_button_enabled_dark

                dialogAcceptButtonTextColor = mainTextColor
                dialogCancelButtonTextColor = mainTextColor
                dialogBackgroundColor = R.color.hc_color_chat_dark_bg
                dialogMessageTextColor = mainTextColor
            }.build()

            setSystemAlertsTheme(systemAlerts)

            val dorveNoTheme = HCDorveNoTheme.Builder().apply {
                buttonContinueBackgroundSelector = R.drawable.btn_hc_rounded_dark

                inputFieldTextColor = R.color.hc_color_chats_text_dark
                inputFieldTextHintColor = R.color.hc_color_chats_text_hint_dark
                inputFieldBackgroundDrawableRes = R.drawable.bg_hc_chat_field_dark

                backgroundColor = R.color.hc_color_chat_dark_bg
                messageBackgroundColor = R.color.hc_color_toolbar_dark_bg
                messageTextColor = mainTextColor

            }.build()

            setDorveNoTheme(dorveNoTheme)

            val notificationsTheme = HCNotificationsTheme.Builder().apply {
                this.avatarTheme = avatarTheme
                // This is a resolved ARGB int from Color.parseColor, not a resource id like the
                // other values. parseColor throws IllegalArgumentException on a malformed string.
                color = Color.parseColor("#4D4D7F")
            }.build()

            setNotificationsTheme(notificationsTheme)
        }

        /**
         * All set* methods return this so calls can be chained, in Java as well.
         */
        fun setMessageAreaTheme(theme: HCMessageAreaTheme): Builder {
            this.messageAreaTheme = theme
            return this
        }

        fun setToolbarAreaTheme(theme: HCToolbarAreaTheme): Builder {
            this.toolbarAreaTheme = theme
            return this
        }

        fun setChatAreaTheme(theme: HCChatAreaTheme): Builder {
            this.chatAreaTheme = theme
            return this
        }

        fun setSystemAlertsTheme(theme: HCSystemAlertsTheme): Builder {
            this.systemAlerts = theme
            return this
        }

        fun setDorveNoTheme(theme: HCDorveNoTheme): Builder {
            this.dorveNoTheme = theme
            return this
        }

        fun setNotificationsTheme(theme: HCNotificationsTheme): Builder {
            this.notificationsTheme = theme
            return this
        }

        /**
         * Constructing HCTheme runs invalidate, so the builder's sub-theme objects get their
         * main-color fields overwritten at this point.
         */
        fun build(): HCTheme {
            return HCTheme(this)
        }
    }
}
