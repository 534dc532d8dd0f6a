/*
 * Derives chat bubble colors, text styles and background drawables from an HCTheme. Theme colors
 * are resolved into a ThemeColorMap when updateTheme runs, and every getter afterwards reads names
 * from that map. Until updateTheme has been called at least once, the map is empty and all lookups
 * give 0. With a custom main color, outgoing parts take primaryTextColor, and incoming parts take
 * mainColor or their own theme entries; otherwise each side reads its own incoming or outcoming
 * entry. The create methods pick a color through these getters and pass it to the build helpers.
 */
package app.chatstyle

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import app.extensions.dpToPx
import app.extensions.dpToPxFromInt
import app.extensions.getColorCompat
import app.extensions.withAlpha
import com.synevik.library.core.options.design.HCTheme
import com.synevik.library.utils.views.messages.HcMessageView
import top.defaults.drawabletoolbox.DrawableBuilder

class MessageDrawables(private val context: Context) {
    /**
     * Filled only by applyTheme, this is the shared source of every named color below.
     */
    private val colors = ThemeColorMap(context)

    /**
     * The initializer assigns the backing field directly, so the private setter and applyTheme do
     * not run for this default theme; only updateTheme repopulates the color map and clears the
     * cached styles.
     */
    var theme: HCTheme = HCTheme.Builder(HCTheme.Type.DEFAULT).build()
        private set(value) {
            field = value
            applyTheme(value)
        }

    /**
     * getMessageStyle returns these early when they are non-null; applyTheme resets both to null
     * so a style built for an earlier theme is not handed out.
     */
    private var cachedOutgoingStyle: HcMessageView.d_2? = null
    private var cachedIncomingStyle: HcMessageView.d_2? = null

    val mainColor
        get() = colors.getColor("mainColor")

    val primaryTextColor
        get() = colors.getColor("chatArea.mainColorPrimaryTextColor")

    /**
     * Follows mainColor whenever the theme uses a custom main color, ignoring the chatArea entry.
     */
    val attachmentIconsColor
        get() = if (isCustomMainColor) mainColor else colors.getColor("chatArea.attachmentIconsColor")

    val isCustomMainColor
        get() = theme.usesCustomMainColor()

    /**
     * False when the theme has no avatarTheme.
     */
    val isAvatarVisible
        get() = theme.chatArea.avatarTheme?.isCustomerAvatarVisible ?: false

    private fun applyTheme(theme: HCTheme) {
        colors.populate(theme)

        // Cleared after populate so that styles are rebuilt from the new colors.
        cachedOutgoingStyle = null
        cachedIncomingStyle = null
    }

    fun updateTheme(theme: HCTheme) {
        this.theme = theme
    }

    /**
     * Returns 0 for any name that populate has not stored.
     */
    fun getColor(name: String) = colors.getColor(name)

    fun resolveAvatarBackground(color: Int?): Int {
        // Both null and 0 count as no color, so a 0 passed in always falls through to the
        // placeholder.
        if (color != null && color != 0) {
            return color
        }

        // Without an avatarTheme or placeholder this returns the fixed constant; otherwise the
        // placeholder value is resolved through getColorCompat.
        val placeHolderColor = theme.chatArea.avatarTheme?.avatarPlaceholderBackgroundColor ?: return -0xbe7b0d
        return context.getColorCompat(placeHolderColor)
    }

    // file
    fun getFileBackgroundColor(outgoing: Boolean) = if (theme.chatArea.usesCustomMainColor) {
        // Branches on theme.chatArea.usesCustomMainColor, not on isCustomMainColor; e.g. outgoing
        // with a custom main color gives primaryTextColor, and incoming gives mainColor.
        if (outgoing) primaryTextColor else mainColor
    } else {
        if (outgoing) {
            colors.getColor("chatArea.outcomingFileBackgroundColor")
        } else {
            colors.getColor("chatArea.incomingFileBackgroundColor")
        }
    }

    /**
     * Same branching as getFileBackgroundColor, reading the file icon entries instead.
     */
    fun getFileIconColor(outgoing: Boolean) = if (theme.chatArea.usesCustomMainColor) {
        if (outgoing) primaryTextColor else mainColor
    } else {
        if (outgoing) {
            colors.getColor("chatArea.outcomingFileIconColor")
        } else {
            colors.getColor("chatArea.incomingFileIconColor")
        }
    }

    /**
     * Same branching as getFileBackgroundColor, reading the file text entries instead.
     */
    fun getFileTextColor(outgoing: Boolean) = if (theme.chatArea.usesCustomMainColor) {
        if (outgoing) primaryTextColor else mainColor
    } else {
        if (outgoing) {
            colors.getColor("chatArea.outcomingFileTextColor")
        } else {
            colors.getColor("chatArea.incomingFileTextColor")
        }
    }

    fun getBlockQuoteColor(outgoing: Boolean) = when {
        // With a custom main color only outgoing quotes change; incoming still reads
        // incomingBlockQuoteColor, the same as the else case.
        isCustomMainColor -> if (outgoing) {
            primaryTextColor
        } else {
            colors.getColor("chatArea.incomingBlockQuoteColor")
        }
        outgoing -> colors.getColor("chatArea.outcomingBlockQuoteColor")
        else -> colors.getColor("chatArea.incomingBlockQuoteColor")
    }

    // style
    fun getMessageStyle(outgoing: Boolean): HcMessageView.d_2 {
        // Each direction has its own cache slot, and a hit skips every lookup below.
        if (outgoing) {
            cachedOutgoingStyle?.let { typeStyle ->
                return typeStyle
            }
        }

        if (!outgoing) {
            cachedIncomingStyle?.let { typeStyle ->
                return typeStyle
            }
        }

        // Read once into a local so that the getter's map lookup is not repeated for each outgoing
        // field.
        val primaryTextColor = primaryTextColor

        val colorText: Int
        val colorLink: Int
        val codeTextColor: Int
        val codeBgColor: Int
        val quoteColor: Int
        val fileTextColor: Int

        if (isCustomMainColor) {
            colorText = if (outgoing) primaryTextColor else colors.getColor("chatArea.incomingBubbleTextColor")
            colorLink = if (outgoing) primaryTextColor else colors.getColor("chatArea.incomingBubbleLinkColor")
            codeTextColor = if (outgoing) primaryTextColor else colors.getColor("chatArea.incomingMarkdownCodeTextColor")
            // For outgoing, the code background is withAlpha(.5f) of primaryTextColor, the only
            // derived value in this style; incoming takes its theme entry.
            codeBgColor = if (outgoing) primaryTextColor.withAlpha(.5f) else colors.getColor("chatArea.incomingMarkdownCodeBackgroundColor")
            quoteColor = if (outgoing) primaryTextColor else colors.getColor("chatArea.incomingBlockQuoteColor")
            fileTextColor = if (outgoing) primaryTextColor else colors.getColor("chatArea.incomingFileTextColor")
        } else {
            colorText = if (outgoing) colors.getColor("chatArea.outcomingBubbleTextColor") else colors.getColor("chatArea.incomingBubbleTextColor")
            colorLink = if (outgoing) colors.getColor("chatArea.outcomingBubbleLinkColor") else colors.getColor("chatArea.incomingBubbleLinkColor")
            codeTextColor = if (outgoing) colors.getColor("chatArea.outcomingMarkdownCodeTextColor") else colors.getColor("chatArea.incomingMarkdownCodeTextColor")
            codeBgColor = if (outgoing) colors.getColor("chatArea.outcomingMarkdownCodeBackgroundColor") else colors.getColor("chatArea.incomingMarkdownCodeBackgroundColor")
            quoteColor = if (outgoing) colors.getColor("chatArea.outcomingBlockQuoteColor") else colors.getColor("chatArea.incomingBlockQuoteColor")
            fileTextColor = if (outgoing) colors.getColor("chatArea.outcomingFileTextColor") else colors.getColor("chatArea.incomingFileTextColor")
        }

        return HcMessageView.d_2(colorText, colorLink, codeTextColor, codeBgColor, quoteColor, fileTextColor)
    }

    // drawables
    fun createFillDrawable(outgoing: Boolean): Drawable {
        // The fill color comes from the message style for this direction, so it follows the same
        // cache and theme branches.
        return buildSolidDrawable(getMessageStyle(outgoing).a())
    }

    fun createStrokedDrawable(outgoing: Boolean): Drawable {
        // Outlined with the file background color, and the ripple defaults to withAlpha(.5f) of
        // that color.
        return buildStrokedDrawable(getFileBackgroundColor(outgoing))
    }

    fun createRippleDrawable(outgoing: Boolean): Drawable {
        return buildRippleDrawable(getFileBackgroundColor(outgoing))
    }

    fun createStateDrawable(): Drawable {
        // Always uses the incoming file background color, since this method takes no direction.
        val color = getFileBackgroundColor(false)

        val defaultDrawable = buildStrokedDrawable(color)
        val disabledDrawable = buildStrokedDrawable(color.withAlpha(.5f))
        val pressedDrawable = buildSolidDrawable(color)

        val stateDrawable = StateListDrawable()
        // StateListDrawable uses the first state set that matches. The pressed-and-enabled entry
        // must therefore come before the enabled-only entry, or presses would never show the solid
        // fill. The negated attribute matches views that are not enabled.
        stateDrawable.addState(intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed), pressedDrawable)
        stateDrawable.addState(intArrayOf(android.R.attr.state_enabled), defaultDrawable)
        stateDrawable.addState(intArrayOf(-android.R.attr.state_enabled), disabledDrawable)

        return stateDrawable
    }

    fun createQuoteDrawable(outgoing: Boolean): Drawable {
        // The quote bar color is withAlpha(.5f) of getBlockQuoteColor for the same direction.
        val quoteColor = getBlockQuoteColor(outgoing).withAlpha(.5f)

        return buildSolidDrawable(quoteColor)
    }

    /**
     * The default corner radius is converted from 5 dp on each call; a stroke width of 0 leaves
     * only the solid fill.
     */
    fun buildSolidDrawable(color: Int, cornerRadius: Int = context.dpToPxFromInt(5)): Drawable =
            DrawableBuilder()
                    .rectangle()
                    .strokeWidth(0)
                    .cornerRadius(cornerRadius)
                    .solidColor(color)
                    .build()

    /**
     * No solid color is set here, only the ripple color over the rounded rectangle.
     */
    fun buildRippleDrawable(color: Int, cornerRadius: Int = context.dpToPxFromInt(5)): Drawable =
            DrawableBuilder()
                    .rectangle()
                    .strokeWidth(0)
                    .cornerRadius(cornerRadius)
                    .ripple(true)
                    .rippleColor(color)
                    .build()

    /**
     * Draws a 1.5 dp outline with no fill set; rippleColor defaults to withAlpha(.5f) of the
     * stroke color.
     */
    fun buildStrokedDrawable(color: Int, rippleColor: Int = color.withAlpha(.5f), isDashed: Boolean = false, cornerRadius: Int = context.dpToPxFromInt(5)): Drawable {
        val builder = DrawableBuilder()
                .rectangle()
                .strokeWidth(context.dpToPx(1.5f))
                .cornerRadius(cornerRadius)
                .strokeColor(color)
                .rippleColor(rippleColor)
                .ripple(true)

        if (isDashed) {
            // Dash length and gap are both 2 dp, so dashes and spaces are equal.
            val dashSize = context.dpToPxFromInt(2)
            builder.dashWidth(dashSize).dashGap(dashSize)
        }

        return builder.build()
    }

    interface ThemeListener {
        fun onThemeChanged(messageDrawables: MessageDrawables)
    }
}
