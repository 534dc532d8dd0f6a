/*
 * Converts a JSON timestamp into TimeData.millis by trying three formats in order and stopping at
 * the first that fits; a JSON null returns a TimeData with nothing set.
 */
package com.synevik.library.repository.remote.deserializers

import app.extensions.DateHelper
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.synevik.library.repository.models.time.TimeData
import java.lang.reflect.Type

internal class TimeDataDeserializer : JsonDeserializer<TimeData> {

    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): TimeData {
        return TimeData().apply {
            if (json.isJsonNull)
                return@apply

            val jsonString = json.asString

            // whole seconds since epoch
            jsonString.toLongOrNull()?.times(1000)?.let {
                millis = it
                return@apply
            }

            // seconds with a millisecond fraction, e.g. "1234567890.123"
            if (jsonString.matches(Regex("\\d{10}\\.\\d{3}"))) {
                // Dropping the dot turns seconds.millis into milliseconds directly:
                // "1234567890.123" becomes 1234567890123.
                millis = jsonString.replace(".", "").toLongOrNull() ?: 0
                return@apply
            }

            // Anything else goes to the three date patterns, most precise first.
            millis = DateHelper.parseWithAnyPattern(jsonString, "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm")
        }
    }
}
