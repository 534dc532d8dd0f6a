package emoji

import android.content.Context
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

/**
 * An emoji manager, used to manage {@link Emoji}s and generally for finding emojis
 */
object EmojiManager : EmojiEncoder() {

    /**
     * Keyed by alias without colons; filled only by load.
     */
    private var shortcodeIndex: MutableMap<String, Emoji> = HashMap()

    private var emojisByUnicode: MutableMap<String, Emoji> = HashMap()

    private val allEmojis: MutableList<Emoji> = ArrayList()

    private val simpleEmojis: SimpleEmojiMap = SimpleEmojiMap()

    fun load(context: Context) {
        // Runs on every call and outside the try, so a failure reading simple_emoji.json reaches
        // the caller.
        simpleEmojis.load(context)

        // The full list is parsed only while the index is empty; a failed parse leaves it empty,
        // so a later call retries.
        if (shortcodeIndex.isEmpty()) {
            try {
                val gson = GsonBuilder()
                    .enableComplexMapKeySerialization()
                    .setLenient()
                    .create()

                context.assets.open("emoticons/emoji.json").bufferedReader().use {
                    val json = it.readText()
                    allEmojis.addAll(gson.fromJson(json, object : TypeToken<List<Emoji>>() {}.type))
                }

                // When two emojis share an alias, the later one in the file wins.
                shortcodeIndex.putAll(allEmojis.flatMap { emoji -> emoji.aliases.map { Pair(it, emoji) } })
                emojisByUnicode.putAll(allEmojis.map { Pair(it.emoji, it) })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Attempts to find an Emoji by its shortcode or return the Emoji itself
     *
     * @param input either a shortcode or emoji itself
     * @return An {@link Emoji} if found, otherwise null
     */
    fun findEmoji(input: String?): Emoji? {
        input ?: return null

        // A simple-map hit returns a fresh Emoji with only emoji set, so other fields keep
        // defaults.
        simpleEmojis.lookup(input)?.let { return Emoji().apply { emoji = it } }

        val shortCode = shortcodeIndex[input] ?: shortcodeIndex[""]
        if (shortCode != null) return shortCode

        val unicode = emojisByUnicode[input] ?: emojisByUnicode[""]
        if (unicode != null) return unicode

        // Last resort: only the first :name: in the input is tried.
        val matcher = shortcodePattern.matcher(input)
        if (matcher.find()) {
            val shortcode = matcher.group(1) ?: ""
            shortcodeIndex[shortcode]?.apply { return this }
        }

        return null
    }

    /**
     * Returns whether the specific input (if single value) is a valid emoji
     *
     * @param input Determines if the value is an emoji or not
     * @return Whether the emoji is an emoji
     */
    fun isEmoji(input: String?): Boolean = input != null && findEmoji(input) != null

    fun replaceShortcodes(input: String?): String? {
        if (input == null) return null

        val pattern = shortcodePattern

        // Shortcodes that find no emoji are kept in the text as written.
        return pattern.toRegex().replace(input) { result -> findEmoji(result.groups[1]?.value)?.emoji ?: result.value }
    }

    fun hasShortcode(code: String): Boolean = shortcodeIndex.containsKey(code)
}
