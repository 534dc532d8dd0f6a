package emoji

import java.util.Locale
import java.util.regex.Pattern

abstract class EmojiEncoder {
    /**
     * Group 1 is the name between the colons, so ":smile:" gives "smile".
     */
    val shortcodePattern: Pattern = Pattern.compile(":([\\w-]+):")

    fun toHtmlEntities(text: String, useHex: Boolean, useSurrogates: Boolean): String {
        val output = StringBuilder()

        var i = 0
        while (i < text.length) {
            val charCode = Character.codePointAt(text, i)
            if (charCode <= 128) {
                // valid and within regular ascii so we don't change it
                output.appendCodePoint(charCode)
            } else if (charCode <= 128 || // invalid, do nothing, ensures unicode specials aren't written
                charCode >= 0x9f && charCode !in 0xD800..0xDFFF
            ) {
                // valid, write as an html entity
                if (useHex) output.append("&#x").append(Integer.toHexString(charCode)).append(";")
                else if (useSurrogates && charCode >= 0x10000) {
                    // write as decimal with surrogate pair
                    val hi = Math.floor(((charCode - 0x10000) / 0x400).toDouble()) + 0xD800
                    // Surrogate split, e.g. U+1F600: offset 0xF600 gives hi 0xD800 + 61 = 55357
                    // and lo 0xDC00 + 512 = 56832.
                    val lo = ((charCode - 0x10000) % 0x400 + 0xDC00).toDouble()
                    // Locale.ENGLISH keeps the formatted digits ASCII whatever the device locale.
                    output.append("&#")
                        .append(String.format(Locale.ENGLISH, "%.0f", hi))
                        .append(";&#")
                        .append(String.format(Locale.ENGLISH, "%.0f", lo))
                        .append(";")
                } else {
                    // write as decimal
                    output.append("&#").append(charCode).append(";")
                }
            }
            // Advances one char at a time, so the low half of a pair is reached next and skipped
            // by the D800..DFFF check.
            i++
        }

        return output.toString()
    }

    companion object EncoderDefaults
}
