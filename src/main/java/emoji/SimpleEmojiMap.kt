/*
 * Maps text keys to emoji strings read from the emoticons/simple_emoji.json asset.
 * EmojiManager.findEmoji checks this map before its shortcode and unicode indexes.
 */
package emoji

import android.content.Context
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

class SimpleEmojiMap {

    private val simpleMap: MutableMap<String, String> = LinkedHashMap()

    fun load(context: Context) {

        val gson = GsonBuilder()
            .enableComplexMapKeySerialization()
            .setLenient()
            .create()

        context.assets.open("emoticons/simple_emoji.json").bufferedReader().use {
            val json = it.readText()
            // If load runs again, values for existing keys are overwritten and their LinkedHashMap
            // order stays the same.
            simpleMap.putAll(gson.fromJson(json, object : TypeToken<Map<String, String>>() {}.type))
        }

    }

    fun lookup(text: String): String? {
        return simpleMap[text]
    }

    companion object
}
