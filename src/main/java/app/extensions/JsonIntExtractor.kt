package app.extensions

import com.google.gson.JsonObject

object JsonIntExtractor {

    /**
     * The member as an Int, whether sent as a number or a numeric string; null when it is missing,
     * JSON null or not a number.
     */
    fun extract(json: JsonObject, key: String): Int? {
        val element = json.get(key) ?: return null
        if (!element.isJsonPrimitive) return null
        return element.asString.toIntOrNull()
    }
}
