/*
 * Resolves theme color values into concrete colors and stores them under string names for
 * MessageDrawables to look up. populate walks mainColor and the chatArea fields and passes each
 * through getColorCompat. The primary-text and primary-icon names instead hold
 * getContrastingTextColor applied to the resolved mainColor. Entries are overwritten on each
 * populate and never removed, and getColor returns 0 for any name not yet stored.
 */
package app.chatstyle

import android.content.Context
import app.extensions.getColorCompat
import app.extensions.getContrastingTextColor
import com.synevik.library.core.options.design.HCTheme

class ThemeColorMap(private val context: Context) {
    /**
     * Keys are the dotted names that callers use; a misspelt key quietly yields 0 rather than
     * failing.
     */
    private val colors = mutableMapOf<String, Int>()

    /**
     * Must run before getColor gives real values; calling it again with a new theme replaces every
     * key it writes.
     */
    fun populate(theme: HCTheme) {
        with(theme) {
            putColor("mainColor", mainColor)
            // These two keys hold the same value, derived from mainColor rather than from any
            // chatArea field.
            putDarkenedColor("chatArea.mainColorPrimaryTextColor", mainColor)
            putDarkenedColor("chatArea.mainColorPrimaryIconColor", mainColor)

            chatArea.run {
                putColor("chatArea.additionalMessagesBackgroundColor", additionalMessagesBackgroundColor)
                putColor("chatArea.backgroundColor", backgroundColor)
                putColor("chatArea.systemMessageColor", systemMessageColor)
                putColor("chatArea.timeTextColor", timeTextColor)
                putColor("chatArea.outcomingBubbleColor", outcomingBubbleColor)
                putColor("chatArea.incomingBubbleColor", incomingBubbleColor)
                putColor("chatArea.authorNameColor", authorNameColor)
                putColor("chatArea.progressViewsColor", progressViewsColor)

                putColor("chatArea.incomingBubbleLinkColor", incomingBubbleLinkColor)
                putColor("chatArea.incomingBubbleTextColor", incomingBubbleTextColor)
                putColor("chatArea.incomingMarkdownCodeTextColor", incomingMarkdownCodeTextColor)
                putColor("chatArea.incomingMarkdownCodeBackgroundColor", incomingMarkdownCodeBackgroundColor)
                putColor("chatArea.incomingBlockQuoteColor", incomingBlockQuoteColor)

                putColor("chatArea.outcomingBubbleTextColor", outcomingBubbleTextColor)
                putColor("chatArea.outcomingBubbleLinkColor", outcomingBubbleLinkColor)
                putColor("chatArea.outcomingMarkdownCodeTextColor", outcomingMarkdownCodeTextColor)
                putColor("chatArea.outcomingMarkdownCodeBackgroundColor", outcomingMarkdownCodeBackgroundColor)
                putColor("chatArea.outcomingBlockQuoteColor", outcomingBlockQuoteColor)

                putColor("chatArea.outcomingFileTextColor", outcomingFileTextColor)
                putColor("chatArea.incomingFileTextColor", incomingFileTextColor)
                putColor("chatArea.incomingFileBackgroundColor", incomingFileBackgroundColor)
                putColor("chatArea.outcomingFileBackgroundColor", outcomingFileBackgroundColor)
                putColor("chatArea.outcomingFileIconColor", outcomingFileIconColor)
                putColor("chatArea.incomingFileIconColor", incomingFileIconColor)

                putColor("chatArea.attachmentIconsColor", attachmentIconsColor)
            }

            toolbarArea
        }
    }

    /**
     * Missing names fall back to 0, which callers receive as an ordinary color int.
     */
    fun getColor(name: String): Int = colors.getOrElse(name, { 0 })

    private fun putColor(name: String, colorRes: Int) {
        // The resolved color is stored rather than colorRes, so later lookups never go through the
        // context.
        colors[name] = context.getColorCompat(colorRes)
    }

    private fun putDarkenedColor(name: String, colorRes: Int) {
        // Works like putColor, then applies getContrastingTextColor to the resolved color before
        // storing it.
        colors[name] = context.getColorCompat(colorRes).getContrastingTextColor()
    }

    companion object
}
