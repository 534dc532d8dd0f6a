/*
 * Holds a chat SDK theme: a theme type, a main colour resource, an icon-painting flag and six area
 * sub-themes, built only through a nested Builder. A Builder constructor applies a light palette
 * driven by one main colour, a dark palette, or nothing at all, and public setters can then swap
 * single sub-themes. Building calls the private HCTheme constructor, whose init block pushes the
 * main-colour flag, and the colour when it applies, into every sub-theme. The theme can also
 * derive resolved colour ints for a title-and-description card from its chat-area colours.
 */
package com.synevik.library.core.options.design

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import com.synevik.library.R
import app.extensions.getColorCompat
import app.extensions.getContrastingTextColor

/**
 * Both constructors are private, so instances come only from Builder.build or the companion build.
 * The sub-theme objects passed in are changed in place by invalidate, so anything else holding the
 * same instance sees the change.
 */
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
     * Runs after the primary constructor has assigned every property, including when entered
     * through the Builder constructor, so invalidate sees the final sub-themes and mainColor.
     */
    init {
        invalidate()
    }

    companion object {
        /**
         * Starts from the no-argument Builder, so no palette is applied and the sub-themes are
         * those from each sub-theme builder's own build. The block can only call the public
         * set*Theme methods, since theme, mainColor and the flag have private setters, so the
         * result is always DEFAULT with R.color.hc_main_color.
         */
        inline fun build(block: Builder.() -> Unit): HCTheme = Builder().apply(block).build()
    }

    /**
     * True only for DEFAULT; DARK and CUSTOM both give false. Builder(Type.CUSTOM) still stores
     * DEFAULT, because it runs applyDefaultTheme, which sets theme itself.
     */
    fun usesCustomMainColor(): Boolean {
        return theme == Type.DEFAULT
    }

    /**
     * Returns resolved colour ints, not resources, so it needs a Context to read them. In DEFAULT
     * the card sits on the chat background and the title accent uses mainColor; in DARK it sits on
     * the incoming bubble colour and the accent matches the title.
     */
    fun createCardTitleDescriptionTheme(context: Context): CardTitleDescriptionTheme {
        // Picks the colour resource first and resolves it once; the three text colours below are
        // all derived from this resolved int.
        val backgroundColor = context.getColorCompat(
            if (usesCustomMainColor()) chatArea.backgroundColor else chatArea.incomingBubbleColor
        )
        // Title and description get the same value, because both come from the same background
        // through getContrastingTextColor.
        val titleColor = backgroundColor.getContrastingTextColor()
        // Example: Builder(R.color.brand).build() is DEFAULT, so the accent is R.color.brand
        // resolved. A DARK theme gives the contrasting text colour instead, identical to
        // titleColor.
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
     * Public, so it can be called again after a sub-theme's fields are changed elsewhere; the six
     * sub-themes and mainColor are fixed vals, so a repeat call writes the same values.
     */
    fun invalidate() {
        listOf(chatArea, messageArea, toolbarArea, systemAlerts, dorveNoTheme, notifications)
            .forEach {
                // Recomputed on each pass, but it only reads theme, so all six sub-themes get the
                // same flag.
                val usesCustomMainColor = usesCustomMainColor()
                it.usesCustomMainColor = usesCustomMainColor

                // When the flag is false, customMainColor is not written, so any value the
                // sub-theme already held stays. Example: a DARK theme sets usesCustomMainColor to
                // false on all six and leaves their customMainColor untouched.
                if (usesCustomMainColor) {
                    it.customMainColor = mainColor
                }
            }
    }

    /**
     * Plain holder filled by createCardTitleDescriptionTheme with resolved colour ints, unlike the
     * resource ids used elsewhere in this file; omitted arguments default to 0.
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

    /**
     * Only DEFAULT makes usesCustomMainColor true; the Builder's type constructor maps CUSTOM to
     * the DEFAULT palette.
     */
    enum class Type {
        DEFAULT, DARK, CUSTOM
    }


    /**
     * The no-argument constructor applies no palette, while the other two run applyDefaultTheme or
     * applyDarkTheme. Each apply method replaces all six sub-themes, so set*Theme calls must come
     * after construction to take effect.
     */
    class Builder() {
        var theme: Type = Type.DEFAULT
            private set
        /**
         * Used by HCTheme.invalidate only when the type is DEFAULT. Builder(Type) never changes
         * it, so a DARK builder keeps R.color.hc_main_color, which then goes unused.
         */
        @ColorRes
        var mainColor: Int = R.color.hc_main_color
            private set
        var shouldPaintIconsAutomatically: Boolean = true
            private set
        /**
         * These plain defaults survive only when no palette is applied, that is through the
         * no-argument constructor or HCTheme.build.
         */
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
            // CUSTOM and DEFAULT both get the light palette with R.color.hc_main_color, and both
            // end up stored as DEFAULT.
            when (theme) {
                Type.DEFAULT -> applyDefaultTheme(R.color.hc_main_color)
                Type.DARK -> applyDarkTheme()
                else -> applyDefaultTheme(R.color.hc_main_color)
            }
        }

        /**
         * Generates a Java overload taking only mainColor, with the flag defaulting to true.
         */
        @JvmOverloads
        constructor(
            @ColorRes mainColor: Int,
            shouldPaintIconsAutomatically: Boolean = true
        ) : this() {
            // Stored on the builder for HCTheme; applyDefaultTheme takes the colour as a parameter
            // and does not read this field.
            this.mainColor = mainColor
            this.shouldPaintIconsAutomatically = shouldPaintIconsAutomatically

            applyDefaultTheme(mainColor)
        }

        /**
         * Sets the type and replaces all six sub-themes; mainColor feeds the avatar placeholder,
         * links, outgoing bubbles, progress views, scroll button, attachment icons, menu icons,
         * toolbar, status bar and dialog headers.
         */
        private fun applyDefaultTheme(@ColorRes mainColor: Int) {
            theme = Type.DEFAULT

            // One avatar instance is shared by the chat area and the notifications theme.
            val avatarTheme = HCAvatarTheme.Builder().apply {
                setPlaceholderBackgroundColor(mainColor)
                setPlaceholderTextColor(R.color.hc_color_white)
            }.build()

            // Fixed colours come from library resources, so only the main colour changes between
            // light themes.
            val chatAreaTheme = HCChatAreaTheme.Builder().apply {
                // Avatars
                setAvatarTheme(avatarTheme)

                // Text colours in messages
                setIncomingBubbleTextColor(R.color.hc_color_chats_text)
                setOutcomingBubbleTextColor(R.color.hc_color_white)
                setIncomingBubbleLinkColor(mainColor)
                setAdditionalMessagesBackgroundColor(R.color.hc_color_white)
                setOutcomingBubbleLinkColor(R.color.hc_color_white)
                setSystemMessageColor(R.color.hc_color_system_messages)
                // Time text color in message bubble
                setTimeTextColor(R.color.hc_main_dark_op40)
                // Progress views color
                setProgressViewsColor(mainColor)

                // Background colors for different components
                setBackgroundColor(R.color.hc_color_chat_bg)
                setIncomingBubbleColor(R.color.hc_color_chat_bubble_other)
                setOutcomingBubbleColor(mainColor)
                // Background color for "Scroll down" button
                setFabDownBackgroundColor(mainColor)

                // Branding icons type
                setBrandingType(HCChatAreaTheme.Branding.LIGHT)

                setIncomingFileTextColor(R.color.hc_color_white)
                setOutcomingFileTextColor(R.color.hc_color_white)
                setOutcomingFileBackgroundColor(R.color.hc_color_white)
                setIncomingFileBackgroundColor(R.color.hc_color_white)
                setOutcomingFileIconColor(R.color.hc_color_white)
                setIncomingFileIconColor(R.color.hc_color_white)
                setAttachmentIconsColor(mainColor)

                setIncomingCodeBackgroundColor(R.color.hc_color_code_bg_incoming)
                setOutcomingCodeBackgroundColor(R.color.hc_color_code_bg_incoming)
                setOutcomingCodeTextColor(R.color.hc_color_white)
                setIncomingCodeTextColor(R.color.hc_color_chats_text)
                setIncomingBlockQuoteColor(R.color.hc_color_block_quote_incoming)
                setOutcomingBlockQuoteColor(R.color.hc_color_block_quote_outcoming)
                setAuthorNameColor(R.color.hc_color_chats_text)
            }.build()

            // Each set* call overwrites the builder field, so a later call by the caller replaces
            // this palette piece.
            setChatAreaTheme(chatAreaTheme)

            val messageAreaTheme = HCMessageAreaTheme.Builder().apply {
                setButtonType(HCMessageAreaTheme.ButtonType.ICON)
                setAttachmentsIcon(R.drawable.ic_hc_attach_file)
                setButtonSendBackgroundSelector(R.drawable.bg_hc_selector_btn_send)

                setBackgroundColor(R.color.hc_color_white)
                setInputFieldTextColor(R.color.hc_color_chats_text)
                setInputFieldTextHintColor(R.color.hc_color_chats_text_hint)
                setInputOutlineColor(R.color.hc_dialog_divider)

                setMessageMenuBackgroundColor(R.color.hc_color_white)
                setMessageMenuSummaryTextColor(R.color.hc_color_chats_text)
                setMessageMenuIconColor(mainColor)
                setMessageMenuTextColor(R.color.hc_color_chats_text)
            }.build()

            setMessageAreaTheme(messageAreaTheme)

            // Toolbar and status bar both take the main colour, and the outline uses the white
            // resource.
            val toolbarAreaTheme = HCToolbarAreaTheme.Builder().apply {
                setBackgroundColor(mainColor)
                setStatusBarColor(mainColor)
                setOutlineColor(R.color.hc_color_white)

                setBackButtonDrawableRes(R.drawable.ic_hc_arrow_back)
                setCloseButtonDrawableRes(R.drawable.ic_hc_close)
            }.build()

            setToolbarAreaTheme(toolbarAreaTheme)

            // Dialog headers follow the main colour, while warning dialogs use a fixed header
            // colour.
            val systemAlerts = HCSystemAlertsTheme.Builder().apply {
                setToastsBackgroundColor(R.color.hc_main_dark_op50)
                setToastsTextColor(R.color.hc_color_white)

                setWelcomeMessageBackgroundColor(R.color.hc_color_white)
                setWelcomeMessageTextColor(R.color.hc_color_chats_text)

                setWarningDialogsHeaderColor(R.color.hc_color_bg_button_enabled_dark)
                setDialogsHeaderColor(mainColor)

                setDialogAcceptButtonTextColor(R.color.hc_main_dark)
                setDialogCancelButtonTextColor(R.color.hc_main_dark)
                setDialogMessageTextColor(R.color.hc_main_dark)
            }.build()

            setSystemAlertsTheme(systemAlerts)

            // The continue button and input field use drawable resources rather than colours.
            val dorveNoTheme = HCDorveNoTheme.Builder().apply {
                setButtonContinueBackgroundSelector(R.drawable.btn_hc_rounded_default)

                setInputFieldTextColor(R.color.hc_color_chats_text)
                setInputFieldTextHintColor(R.color.hc_color_chats_text_hint)

                setInputFieldBackgroundDrawableRes(R.drawable.bg_hc_chat_field)

                setBackgroundColor(R.color.hc_color_white)
                setMessageBackgroundColor(R.color.hc_color_white)
                setMessageTextColor(R.color.hc_color_chats_text)

            }.build()

            setDorveNoTheme(dorveNoTheme)

            // Only the avatar is set here; every other notification setting keeps its builder
            // default.
            val notificationsTheme = HCNotificationsTheme.Builder().apply {
                setAvatarTheme(avatarTheme)
            }.build()

            setNotificationsTheme(notificationsTheme)
        }

        /**
         * Uses no main colour at all: every value is a fixed dark resource, and mainColor on the
         * builder stays as it was.
         */
        private fun applyDarkTheme() {
            theme = Type.DARK

            // A single text colour resource reused for bubble text, links, system messages, author
            // names, dialogs and menu text.
            val mainTextColor = R.color.hc_color_white_dark

            // Shared by the chat area, the toolbar and the notifications theme.
            val avatarTheme = HCAvatarTheme.Builder().apply {
                setPlaceholderBackgroundColor(R.color.hc_color_chat_bubble_dark_other)
                setPlaceholderTextColor(mainTextColor)
            }.build()

            val chatAreaTheme = HCChatAreaTheme.Builder().apply {
                setBackgroundColor(R.color.hc_color_chat_dark_bg)
                setAdditionalMessagesBackgroundColor(R.color.hc_color_chat_bubble_dark_other)
                setIncomingBubbleColor(R.color.hc_color_chat_bubble_dark_other)
                setOutcomingBubbleColor(R.color.hc_color_chat_bubble_dark_me)
                setIncomingBubbleTextColor(mainTextColor)
                setOutcomingBubbleTextColor(mainTextColor)
                setIncomingBubbleLinkColor(mainTextColor)
                setOutcomingBubbleLinkColor(mainTextColor)
                setSystemMessageColor(mainTextColor)
                setTimeTextColor(R.color.hc_color_white_op40)

                setProgressViewsColor(mainTextColor)
                setFabDownBackgroundColor(R.color.hc_color_toolbar_dark_bg)
                setBrandingType(HCChatAreaTheme.Branding.DARK)

                setAvatarTheme(avatarTheme)

                setIncomingCodeBackgroundColor(R.color.hc_color_code_bg_incoming_dark)
                setOutcomingCodeBackgroundColor(R.color.hc_color_code_bg_outcoming_dark)
                setIncomingCodeTextColor(R.color.hc_color_code_color)
                setOutcomingCodeTextColor(R.color.hc_color_code_color)
                setIncomingBlockQuoteColor(R.color.hc_color_block_quote_incoming_dark)
                setOutcomingBlockQuoteColor(R.color.hc_color_block_quote_outcoming_dark)

                setIncomingFileTextColor(R.color.hc_color_white)
                setOutcomingFileTextColor(R.color.hc_color_white)
                setOutcomingFileBackgroundColor(R.color.hc_color_code_color)
                setIncomingFileBackgroundColor(R.color.hc_color_code_color)
                setOutcomingFileIconColor(R.color.hc_color_code_color)
                setIncomingFileIconColor(R.color.hc_color_white)
                setAttachmentIconsColor(R.color.hc_color_chat_bubble_dark_other)

                setAuthorNameColor(mainTextColor)
            }.build()

            setChatAreaTheme(chatAreaTheme)

            val messageAreaTheme = HCMessageAreaTheme.Builder().apply {
                setButtonType(HCMessageAreaTheme.ButtonType.ICON)
                setAttachmentsIcon(R.drawable.ic_hc_attach_file)
                setButtonSendBackgroundSelector(R.drawable.bg_hc_selector_btn_send_dark)

                setInputFieldTextColor(R.color.hc_color_chats_text_dark)
                setInputFieldTextHintColor(R.color.hc_color_chats_text_hint_dark)
                setInputOutlineColor(R.color.hc_color_toolbar_dark_bg)
                setBackgroundColor(R.color.hc_color_message_bar_dark_bg)

                setMessageMenuBackgroundColor(R.color.hc_color_chat_dark_bg)
                setMessageMenuSummaryTextColor(R.color.hc_color_menu_summary_color_dark)
                setMessageMenuIconColor(R.color.hc_color_menu_summary_color_dark)
                setMessageMenuTextColor(mainTextColor)
            }.build()

            setMessageAreaTheme(messageAreaTheme)

            val toolbarAreaTheme = HCToolbarAreaTheme.Builder().apply {
                setBackgroundColor(R.color.hc_color_toolbar_dark_bg)
                // Sets the agents text colour, which the light palette leaves at the builder
                // default; this palette sets no close button drawable.
                setAgentsTextColor(mainTextColor)

                setStatusBarColor(R.color.hc_color_toolbar_dark_bg)
                // False here, matching the dark status bar colour.
                setStatusBarLight(false)

                setOutlineColor(R.color.hc_color_chat_dark_bg)

                setBackButtonDrawableRes(R.drawable.ic_hc_arrow_back)

                setAvatarTheme(avatarTheme)
            }.build()

            setToolbarAreaTheme(toolbarAreaTheme)

            val systemAlerts = HCSystemAlertsTheme.Builder().apply {
                setToastsBackgroundColor(R.color.hc_color_white_op90)
                setToastsTextColor(R.color.hc_main_dark)

                setDialogsHeaderColor(R.color.hc_color_toolbar_dark_bg)
                setWelcomeMessageBackgroundColor(R.color.hc_color_toolbar_dark_bg)
                setWelcomeMessageTextColor(mainTextColor)
                setWarningDialogsHeaderColor(R.color.hc_color_bg_button_enabled_dark)

                setDialogAcceptButtonTextColor(mainTextColor)
                setDialogCancelButtonTextColor(mainTextColor)
                setDialogBackgroundColor(R.color.hc_color_chat_dark_bg)
                setDialogMessageTextColor(mainTextColor)
            }.build()

            setSystemAlertsTheme(systemAlerts)

            val dorveNoTheme = HCDorveNoTheme.Builder().apply {
                setButtonContinueBackgroundSelector(R.drawable.btn_hc_rounded_dark)

                setInputFieldTextColor(R.color.hc_color_chats_text_dark)
                setInputFieldTextHintColor(R.color.hc_color_chats_text_hint_dark)
                setInputFieldBackgroundDrawableRes(R.drawable.bg_hc_chat_field_dark)

                setBackgroundColor(R.color.hc_color_chat_dark_bg)
                setMessageBackgroundColor(R.color.hc_color_toolbar_dark_bg)
                setMessageTextColor(mainTextColor)

            }.build()

            setDorveNoTheme(dorveNoTheme)

            val notificationsTheme = HCNotificationsTheme.Builder().apply {
                setAvatarTheme(avatarTheme)
                // Color.parseColor returns a colour int, not a resource id like the other values
                // passed in this file.
                setColor(Color.parseColor("#4D4D7F"))
            }.build()

            setNotificationsTheme(notificationsTheme)
        }

        /**
         * Each setter replaces one sub-theme and returns the builder for chaining; none of them
         * changes the theme type or mainColor.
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
         * Each call builds a new HCTheme from the builder's current fields; because sub-theme
         * objects are passed on rather than rebuilt, two builds share them and both run invalidate
         * on them.
         */
        fun build(): HCTheme {
            return HCTheme(this)
        }
    }
}
