/*
 * Holds the color and drawable resource ids for the chat screen, and draws the outlined bubble
 * backgrounds. Callers fill a Builder with chained setters or through the companion build block,
 * then call build, which hands the Builder to a private constructor. That constructor copies every
 * value out through the Builder's getters, so later Builder changes do not reach an already built
 * theme. After construction, the only mutable state is the HcThemeItem pair usesCustomMainColor
 * and customMainColor. getRoundedBackground reads that pair on every call before passing the
 * resolved color to the shared drawable helper in the companion.
 */
package com.synevik.library.core.options.design

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import app.extensions.dpToPx
import app.extensions.dpToPxFromInt
import app.extensions.getColorCompat
import app.extensions.getContrastingTextColor
import com.synevik.library.R
import top.defaults.drawabletoolbox.DrawableBuilder

class HCChatAreaTheme private constructor(
    @ColorRes val backgroundColor: Int,
    @ColorRes val additionalMessagesBackgroundColor: Int,
    @ColorRes val incomingBubbleColor: Int,
    @ColorRes val outcomingBubbleColor: Int,
    @ColorRes val incomingBubbleTextColor: Int,
    @ColorRes val outcomingBubbleTextColor: Int,
    @ColorRes val incomingBubbleLinkColor: Int,
    @ColorRes val outcomingBubbleLinkColor: Int,
    @ColorRes val systemMessageColor: Int,
    @ColorRes val timeTextColor: Int,
    @ColorRes val progressViewsColor: Int,
    @ColorRes val fabDownBackgroundColor: Int,
    @DrawableRes val fabDownIconRes: Int,
    @ColorRes val fabDownBatchBackgroundColor: Int,
    @ColorRes val fabDownTextColor: Int,
    @ColorRes val incomingFileTextColor: Int,
    @ColorRes val outcomingFileTextColor: Int,
    @ColorRes val incomingFileBackgroundColor: Int,
    @ColorRes val outcomingFileBackgroundColor: Int,
    @ColorRes val incomingFileIconColor: Int,
    @ColorRes val outcomingFileIconColor: Int,
    @ColorRes val incomingMarkdownCodeBackgroundColor: Int,
    @ColorRes val outcomingMarkdownCodeBackgroundColor: Int,
    @ColorRes val incomingMarkdownCodeTextColor: Int,
    @ColorRes val outcomingMarkdownCodeTextColor: Int,
    @ColorRes val incomingBlockQuoteColor: Int,
    @ColorRes val outcomingBlockQuoteColor: Int,
    @ColorRes val attachmentIconsColor: Int,
    @ColorRes val authorNameColor: Int,
    val branding: Branding?,
    val avatarTheme: HCAvatarTheme?
) : HcThemeItem {
    // Mutable after build and false by default, so a theme uses only its resource ids until
    // something sets this flag on the instance.
    override var usesCustomMainColor: Boolean = false
    // Read only when usesCustomMainColor is true, and only for the outgoing side; null there falls
    // back to outcomingBubbleColor.
    override var customMainColor: Int? = null

    // Maps Builder getters one to one onto the primary constructor, so a new theme field needs a
    // Builder field, a getter and an entry here. fabDownBatchBackgroundColor is filled from the
    // Builder's fabDownBatchBackgroundRes getter.
    private constructor(builder: Builder) : this(
        backgroundColor = builder.getBackgroundColor(),
        additionalMessagesBackgroundColor = builder.getAdditionalMessagesBackgroundColor(),
        incomingBubbleColor = builder.getIncomingBubbleColor(),
        outcomingBubbleColor = builder.getOutcomingBubbleColor(),
        incomingBubbleTextColor = builder.getIncomingBubbleTextColor(),
        outcomingBubbleTextColor = builder.getOutcomingBubbleTextColor(),
        incomingBubbleLinkColor = builder.getIncomingBubbleLinkColor(),
        outcomingBubbleLinkColor = builder.getOutcomingBubbleLinkColor(),
        systemMessageColor = builder.getSystemMessageColor(),
        timeTextColor = builder.getTimeTextColor(),
        progressViewsColor = builder.getProgressViewsColor(),
        fabDownBackgroundColor = builder.getFabDownBackgroundColor(),
        fabDownIconRes = builder.getFabDownIconRes(),
        fabDownBatchBackgroundColor = builder.getFabDownBatchBackgroundRes(),
        fabDownTextColor = builder.getFabDownTextColor(),
        incomingFileTextColor = builder.getIncomingFileTextColor(),
        outcomingFileTextColor = builder.getOutcomingFileTextColor(),
        incomingFileBackgroundColor = builder.getIncomingFileBackgroundColor(),
        outcomingFileBackgroundColor = builder.getOutcomingFileBackgroundColor(),
        incomingFileIconColor = builder.getIncomingFileIconColor(),
        outcomingFileIconColor = builder.getOutcomingFileIconColor(),
        incomingMarkdownCodeBackgroundColor = builder.getIncomingMarkdownCodeBackgroundColor(),
        outcomingMarkdownCodeBackgroundColor = builder.getOutcomingMarkdownCodeBackgroundColor(),
        incomingMarkdownCodeTextColor = builder.getIncomingMarkdownCodeTextColor(),
        outcomingMarkdownCodeTextColor = builder.getOutcomingMarkdownCodeTextColor(),
        incomingBlockQuoteColor = builder.getIncomingBlockQuoteColor(),
        outcomingBlockQuoteColor = builder.getOutcomingBlockQuoteColor(),
        attachmentIconsColor = builder.getAttachmentIconsColor(),
        authorNameColor = builder.getAuthorNameColor(),
        branding = builder.getBranding(),
        avatarTheme = builder.getAvatarTheme()
    )

    // side == true selects the outgoing bubble colors, false the incoming ones
    fun getRoundedBackground(context: Context, side: Boolean): Drawable {
        // The stroke color is picked from three cases. With the custom flag off, it is the side's
        // bubble text color. With the flag on, the incoming side still uses
        // incomingBubbleTextColor. The outgoing side uses a color that contrasts with the bubble
        // fill.
        val color = if (usesCustomMainColor) {
            if (side) {
                // Example: with the flag on, side true and customMainColor null, the lookup uses
                // outcomingBubbleColor, which is R.color.hc_main_color by default.
                // getContrastingTextColor then turns that fill into a text color for the stroke.
                // customMainColor goes through the same getColorCompat lookup as the resource
                // fields.
                context.getColorCompat(
                    customMainColor ?: outcomingBubbleColor
                ).getContrastingTextColor()
            } else context.getColorCompat(incomingBubbleTextColor)
        } else {
            context.getColorCompat(
                if (side) outcomingBubbleTextColor else incomingBubbleTextColor
            )
        }

        // Only color is passed, so the helper's defaults apply: no extra ripple branch, a solid
        // stroke and a 5dp corner radius.
        return createBubbleDrawable(context, color)
    }

    // Stored as given and exposed through the branding property. The Builder leaves it null unless
    // setBrandingType is called.
    enum class Branding {
        LIGHT,
        DARK
    }

    // Every field starts at a library resource default, so build works with no setters called.
    // Setters return the Builder itself for chaining.
    class Builder {
        @ColorRes
        private var backgroundColor = R.color.hc_color_white

        @ColorRes
        private var additionalMessagesBackgroundColor = R.color.hc_color_white

        @ColorRes
        private var incomingBubbleColor = R.color.hc_color_chat_bubble_other

        @ColorRes
        private var outcomingBubbleColor = R.color.hc_main_color

        @ColorRes
        private var incomingBubbleTextColor = R.color.hc_color_group_chat_text_other

        @ColorRes
        private var outcomingBubbleTextColor = R.color.hc_color_group_chat_text_me

        @ColorRes
        private var incomingBubbleLinkColor = R.color.hc_main_color

        @ColorRes
        private var outcomingBubbleLinkColor = R.color.hc_color_group_chat_text_me_link

        @ColorRes
        private var systemMessageColor = R.color.hc_color_chats_text_hint

        @ColorRes
        private var timeTextColor = R.color.hc_color_group_chat_text_me_link

        /**
         * Time text, file background, file icon and progress colors all share this same default
         * resource until set one by one.
         */
        @ColorRes
        private var incomingFileBackgroundColor = R.color.hc_color_group_chat_text_me_link

        @ColorRes
        private var outcomingFileBackgroundColor = R.color.hc_color_group_chat_text_me_link

        @ColorRes
        private var incomingFileIconColor = R.color.hc_color_group_chat_text_me_link

        @ColorRes
        private var outcomingFileIconColor = R.color.hc_color_group_chat_text_me_link

        @ColorRes
        private var incomingFileTextColor = R.color.hc_color_group_chat_text_other

        @ColorRes
        private var attachmentIconsColor = R.color.hc_main_color

        @ColorRes
        private var outcomingFileTextColor = R.color.hc_color_group_chat_text_other

        @ColorRes
        private var incomingMarkdownCodeBackgroundColor = R.color.hc_color_chats_text_hint

        @ColorRes
        private var outcomingMarkdownCodeBackgroundColor = R.color.hc_color_chats_text_hint

        @ColorRes
        private var incomingMarkdownCodeTextColor = R.color.hc_color_group_chat_text_other

        @ColorRes
        private var outcomingMarkdownCodeTextColor = R.color.hc_color_group_chat_text_other

        @ColorRes
        private var incomingBlockQuoteColor = R.color.hc_color_group_chat_text_other

        @ColorRes
        private var outcomingBlockQuoteColor = R.color.hc_color_group_chat_text_other

        @ColorRes
        private var progressViewsColor = R.color.hc_color_group_chat_text_me_link

        @ColorRes
        private var fabDownBackgroundColor = R.color.hc_main_color

        @DrawableRes
        private var fabDownIconRes = R.drawable.ic_hc_down

        @DrawableRes
        private var fabDownBatchBackgroundRes = R.drawable.hc_bg_batch

        @ColorRes
        private var fabDownTextColor = R.color.hc_color_white

        @ColorRes
        private var authorNameColor = R.color.hc_color_group_chat_text_other

        /**
         * A fresh default avatar theme is built eagerly for each Builder. setAvatarTheme(null)
         * replaces it, so the built theme then has a null avatarTheme.
         */
        private var avatarTheme: HCAvatarTheme? = HCAvatarTheme.Builder().build()

        /**
         * Stays null unless setBrandingType runs, and there is no setter that clears it back to
         * null once it is set.
         */
        private var branding: Branding? = null

        /**
         * The getters exist so the private theme constructor can read the Builder's private
         * fields. They return the current value, so a Builder can be read back before build.
         */
        @ColorRes
        fun getAuthorNameColor(): Int = authorNameColor

        @ColorRes
        fun getBackgroundColor(): Int = backgroundColor

        @ColorRes
        fun getAdditionalMessagesBackgroundColor(): Int =
            additionalMessagesBackgroundColor

        @ColorRes
        fun getIncomingBubbleColor(): Int = incomingBubbleColor

        @ColorRes
        fun getOutcomingBubbleColor(): Int = outcomingBubbleColor

        @ColorRes
        fun getIncomingBubbleTextColor(): Int = incomingBubbleTextColor

        @ColorRes
        fun getOutcomingBubbleTextColor(): Int = outcomingBubbleTextColor

        @ColorRes
        fun getIncomingBubbleLinkColor(): Int = incomingBubbleLinkColor

        @ColorRes
        fun getOutcomingBubbleLinkColor(): Int = outcomingBubbleLinkColor

        @ColorRes
        fun getSystemMessageColor(): Int = systemMessageColor

        @ColorRes
        fun getTimeTextColor(): Int = timeTextColor

        @ColorRes
        fun getIncomingFileBackgroundColor(): Int = incomingFileBackgroundColor

        @ColorRes
        fun getOutcomingFileBackgroundColor(): Int = outcomingFileBackgroundColor

        @ColorRes
        fun getIncomingFileIconColor(): Int = incomingFileIconColor

        @ColorRes
        fun getOutcomingFileIconColor(): Int = outcomingFileIconColor

        @ColorRes
        fun getIncomingFileTextColor(): Int = incomingFileTextColor

        @ColorRes
        fun getAttachmentIconsColor(): Int = attachmentIconsColor

        @ColorRes
        fun getOutcomingFileTextColor(): Int = outcomingFileTextColor

        @ColorRes
        fun getIncomingMarkdownCodeBackgroundColor(): Int =
            incomingMarkdownCodeBackgroundColor

        @ColorRes
        fun getOutcomingMarkdownCodeBackgroundColor(): Int =
            outcomingMarkdownCodeBackgroundColor

        @ColorRes
        fun getIncomingMarkdownCodeTextColor(): Int =
            incomingMarkdownCodeTextColor

        @ColorRes
        fun getOutcomingMarkdownCodeTextColor(): Int =
            outcomingMarkdownCodeTextColor

        @ColorRes
        fun getIncomingBlockQuoteColor(): Int = incomingBlockQuoteColor

        @ColorRes
        fun getOutcomingBlockQuoteColor(): Int = outcomingBlockQuoteColor

        @ColorRes
        fun getProgressViewsColor(): Int = progressViewsColor

        @ColorRes
        fun getFabDownBackgroundColor(): Int = fabDownBackgroundColor

        @DrawableRes
        fun getFabDownIconRes(): Int = fabDownIconRes

        @DrawableRes
        fun getFabDownBatchBackgroundRes(): Int = fabDownBatchBackgroundRes

        @ColorRes
        fun getFabDownTextColor(): Int = fabDownTextColor

        fun getAvatarTheme(): HCAvatarTheme? {
            return avatarTheme
        }

        fun getBranding(): Branding? {
            return branding
        }

        fun setBackgroundColor(@ColorRes backgroundColor: Int) = apply {
            this.backgroundColor = backgroundColor
        }

        fun setAdditionalMessagesBackgroundColor(
            @ColorRes additionalMessagesBackgroundColor: Int
        ) = apply {
            this.additionalMessagesBackgroundColor = additionalMessagesBackgroundColor
        }

        fun setAuthorNameColor(@ColorRes authorNameColor: Int) = apply {
            this.authorNameColor = authorNameColor
        }

        /**
         * Only the bubble fill is set here. The outgoing text color for the non-custom path comes
         * from setOutcomingBubbleTextColor.
         */
        fun setOutcomingBubbleColor(@ColorRes outcomingBubbleColor: Int) =
            apply {
                this.outcomingBubbleColor = outcomingBubbleColor
            }

        fun setIncomingBubbleColor(@ColorRes incomingBubbleColor: Int) = apply {
            this.incomingBubbleColor = incomingBubbleColor
        }

        fun setIncomingBubbleTextColor(@ColorRes incomingBubbleTextColor: Int) =
            apply { this.incomingBubbleTextColor = incomingBubbleTextColor }

        fun setOutcomingBubbleTextColor(@ColorRes outcomingBubbleTextColor: Int) =
            apply { this.outcomingBubbleTextColor = outcomingBubbleTextColor }

        fun setIncomingBubbleLinkColor(@ColorRes incomingBubbleLinkColor: Int) = apply {
            this.incomingBubbleLinkColor = incomingBubbleLinkColor
        }

        fun setOutcomingBubbleLinkColor(@ColorRes outcomingBubbleLinkColor: Int) = apply {
            this.outcomingBubbleLinkColor = outcomingBubbleLinkColor
        }

        /**
         * The four setters below are named Code rather than MarkdownCode but write the
         * incomingMarkdownCode and outcomingMarkdownCode fields.
         */
        fun setIncomingCodeBackgroundColor(@ColorRes incomingMarkdownCodeBackgroundColor: Int) =
            apply { this.incomingMarkdownCodeBackgroundColor = incomingMarkdownCodeBackgroundColor }

        fun setOutcomingCodeBackgroundColor(@ColorRes outcomingMarkdownCodeBackgroundColor: Int) =
            apply { this.outcomingMarkdownCodeBackgroundColor = outcomingMarkdownCodeBackgroundColor }

        fun setIncomingCodeTextColor(@ColorRes incomingMarkdownCodeTextColor: Int) =
            apply { this.incomingMarkdownCodeTextColor = incomingMarkdownCodeTextColor }

        fun setOutcomingCodeTextColor(@ColorRes outcomingMarkdownCodeTextColor: Int) =
            apply { this.outcomingMarkdownCodeTextColor = outcomingMarkdownCodeTextColor }

        fun setIncomingBlockQuoteColor(@ColorRes incomingBlockQuoteColor: Int) =
            apply { this.incomingBlockQuoteColor = incomingBlockQuoteColor }

        fun setOutcomingBlockQuoteColor(@ColorRes outcomingBlockQuoteColor: Int) =
            apply { this.outcomingBlockQuoteColor = outcomingBlockQuoteColor }

        fun setIncomingFileTextColor(@ColorRes incomingFileTextColor: Int) =
            apply { this.incomingFileTextColor = incomingFileTextColor }

        fun setOutcomingFileTextColor(@ColorRes outcomingFileTextColor: Int) =
            apply { this.outcomingFileTextColor = outcomingFileTextColor }

        fun setAttachmentIconsColor(@ColorRes attachmentIconsColor: Int) =
            apply { this.attachmentIconsColor = attachmentIconsColor }

        @Deprecated(
            message = "Not used anymore",
            replaceWith = ReplaceWith(expression = "setIncomingFileBackgroundColor(color)")
        )
        /**
         * Still has an effect: it forwards to setIncomingFileBackgroundColor and returns that
         * setter's result, so it changes the file background color.
         */
        fun setIncomingFileIconBackgroundColor(@ColorRes color: Int) =
            setIncomingFileBackgroundColor(color)

        @Deprecated(
            message = "Not used anymore",
            replaceWith = ReplaceWith(expression = "setOutcomingFileBackgroundColor(color)")
        )
        /**
         * Like the incoming variant, this forwards to setOutcomingFileBackgroundColor, so the call
         * still sets the outgoing file background color.
         */
        fun setOutcomingFileIconBackgroundColor(@ColorRes color: Int) =
            setOutcomingFileBackgroundColor(color)

        fun setIncomingFileBackgroundColor(@ColorRes incomingFileBackgroundColor: Int) =
            apply { this.incomingFileBackgroundColor = incomingFileBackgroundColor }

        fun setOutcomingFileBackgroundColor(@ColorRes outcomingFileBackgroundColor: Int) =
            apply { this.outcomingFileBackgroundColor = outcomingFileBackgroundColor }

        fun setIncomingFileIconColor(@ColorRes incomingFileIconColor: Int) =
            apply { this.incomingFileIconColor = incomingFileIconColor }

        fun setOutcomingFileIconColor(@ColorRes outcomingFileIconColor: Int) =
            apply { this.outcomingFileIconColor = outcomingFileIconColor }

        fun setSystemMessageColor(@ColorRes systemMessageColor: Int) = apply {
            this.systemMessageColor = systemMessageColor
        }

        fun setTimeTextColor(@ColorRes timeTextColor: Int) = apply {
            this.timeTextColor = timeTextColor
        }

        fun setProgressViewsColor(@ColorRes progressViewsColor: Int) = apply {
            this.progressViewsColor = progressViewsColor
        }

        fun setFabDownBackgroundColor(@ColorRes fabDownBackgroundColor: Int) =
            apply { this.fabDownBackgroundColor = fabDownBackgroundColor }

        /**
         * Despite the deprecation, the value is still stored and reaches the built theme's
         * fabDownIconRes.
         */
        @Deprecated("Not used anymore")
        fun setFabIconRes(@DrawableRes resource: Int) = apply {
            fabDownIconRes = resource
        }

        /**
         * Still written into the Builder and copied into fabDownBatchBackgroundColor on build.
         */
        @Deprecated("Not used anymore")
        fun setFabDownBatchBackgroundRes(@DrawableRes resource: Int) = apply {
            fabDownBatchBackgroundRes = resource
        }

        /**
         * Still stored and copied into the built theme's fabDownTextColor.
         */
        @Deprecated("Not used anymore")
        fun setFabDownTextColor(@ColorRes color: Int) = apply {
            fabDownTextColor = color
        }

        /**
         * Takes a non-null Branding, so calling it always replaces a null branding with LIGHT or
         * DARK. It returns this explicitly, with the same effect as the apply-style setters.
         */
        fun setBrandingType(branding: Branding): Builder {
            this.branding = branding
            return this
        }

        /**
         * Accepts null, unlike setBrandingType, so callers can drop the default avatar theme built
         * in the field initializer.
         */
        fun setAvatarTheme(avatarTheme: HCAvatarTheme?) = apply {
            this.avatarTheme = avatarTheme
        }

        /**
         * Each call builds a separate theme from the Builder's current values. Reusing the Builder
         * after a later setter gives a second theme, and the first keeps its values.
         */
        fun build(): HCChatAreaTheme {
            return HCChatAreaTheme(this)
        }
    }

    // Holds the block-based factory and the drawable helper that getRoundedBackground calls
    // without a receiver.
    companion object {
        /**
         * Lets callers write HCChatAreaTheme.build { setBackgroundColor(id) }. The block runs on a
         * fresh Builder with its defaults, and build follows right after.
         */
        fun build(block: Builder.() -> Unit): HCChatAreaTheme = Builder().apply(block).build()

        // Outlined rounded rectangle, optionally with a ripple and a dashed stroke
        private fun createBubbleDrawable(
            context: Context,
            color: Int,
            rippleColor: Int? = null,
            dashed: Boolean = false,
            cornerRadius: Int = context.dpToPxFromInt(5)
        ): Drawable {
            // The chain sets a rectangle shape with a 1.5dp stroke, the given corner radius, and
            // the resolved color as both stroke and ripple color. It never sets a fill color.
            val builder = DrawableBuilder()
                .rectangle()
                .strokeWidth(context.dpToPx(1.5f))
                .cornerRadius(cornerRadius)
                .strokeColor(color)
                .rippleColor(color)

            // When rippleColor is given, ripple is turned on and its color replaces the one from
            // the chain. getRoundedBackground never passes rippleColor, so that branch does not
            // run from there.
            rippleColor?.let {
                builder.ripple(true).rippleColor(it)
            }

            // Only runs when dashed is true, and getRoundedBackground leaves it false, so bubbles
            // made there have a solid stroke.
            if (dashed) {
                // The same 2dp pixel value is used for dash and gap, so painted and empty segments
                // are equal in length.
                val width = context.dpToPxFromInt(2)
                builder.dashWidth(width).dashGap(width)
            }

            // Each call builds a new Drawable, so bubbles do not share one instance.
            return builder.build()
        }
    }
}
