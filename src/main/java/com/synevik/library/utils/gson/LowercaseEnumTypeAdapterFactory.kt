package com.synevik.library.utils.gson

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

import java.util.Locale

/**
 * A [TypeAdapterFactory] that creates a [TypeAdapter] for an enum using
 * the lowercase value as the key for serialization/deserialization.
 *
 * If [Type] is not an enum, the factory returns null.
 *
 * Note: If your enum class has names of enum constants that must match exactly (case-sensitivity),
 * avoid using this factory.
 */
internal class LowercaseEnumTypeAdapterFactory : TypeAdapterFactory {
    /**
     * Uses toString rather than name, so an overriding toString changes the key. Locale.US keeps
     * the result the same whatever the device locale is.
     */
    private fun Any.toLowercaseKey(): String = toString().lowercase(Locale.US)

    @Suppress("UNCHECKED_CAST")
    override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        val rawClass = type.rawType as? Class<*>
        if (rawClass?.isEnum == true) {
            // Constants that differ only in case map to one key, and associateBy keeps the last of
            // them.
            val enumMap = rawClass.enumConstants
                ?.associateBy { it.toLowercaseKey() }
                ?: emptyMap()

            class LowercaseEnumTypeAdapter : TypeAdapter<T>() {
                override fun write(out: JsonWriter, value: T?) {
                    if (value == null) {
                        out.nullValue()
                    } else {
                        out.value(value.toLowercaseKey())
                    }
                }

                override fun read(reader: JsonReader): T? {
                    if (reader.peek() == JsonToken.NULL) {
                        reader.nextNull()
                        return null
                    }

                    val key = reader.nextString()
                    // Matching is exact against the lowercase keys, so "ACTIVE" or an unknown
                    // string reads as null instead of throwing.
                    return enumMap[key] as? T
                }
            }

            return LowercaseEnumTypeAdapter()
        }
        // Returning null makes Gson fall through to other factories for non-enum types.
        return null
    }
}
