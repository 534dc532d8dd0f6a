/*
 * Turns a message JSON object into an NMessage in two passes. A private Gson that knows only the
 * TimeData adapter first maps the whole object by reflection. Then the fields whose JSON shape
 * varies are patched onto the result. Each patch runs only when its key is present and has the
 * expected shape; otherwise the first-pass value stays.
 */
package com.synevik.library.repository.remote.deserializers

import app.extensions.JsonIntExtractor
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.synevik.library.repository.models.remote.messages.NBroadcast
import com.synevik.library.repository.models.remote.messages.NFile
import com.synevik.library.repository.models.remote.messages.NMessage
import com.synevik.library.repository.models.remote.messages.NMessageAttachment
import com.synevik.library.repository.models.remote.messages.NTechData
import com.synevik.library.repository.models.time.TimeData
import java.lang.reflect.Type

internal class NMessageItemDeserializer : JsonDeserializer<NMessage> {

    @Throws(JsonParseException::class)
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): NMessage {
        val messageItem: NMessage
        // A fresh Gson is built instead of using context, so this class is not registered on it
        // and the NMessage parse below cannot call back into this method.
        val gsonBuilder = GsonBuilder().registerTypeAdapter(
            TimeData::class.java,
            TimeDataDeserializer()
        )
        val gson = gsonBuilder.create()
        messageItem = gson.fromJson(json, NMessage::class.java)
        val messageItemJson = json.asJsonObject

        // An array under techData is skipped; any other value is mapped to NTechData.
        if (messageItemJson.has("techData")) {
            if (!messageItemJson["techData"].isJsonArray) {
                val techDataInfoElement = messageItemJson.get("techData")
                messageItem.techDataInfo = gson.fromJson(techDataInfoElement, NTechData::class.java)
            }
        }

        if (messageItemJson.has("file")) {
            val filesElementList = messageItemJson.get("file")
            // The file key may hold a list or a single object, and both end up as a list: one
            // object becomes a one-element list. Null or primitive values match neither branch and
            // leave files as set above.
            when {
                filesElementList.isJsonArray -> messageItem.files =
                    gson.fromJson(filesElementList, object : TypeToken<List<NFile>>() {}.type)
                filesElementList.isJsonObject -> messageItem.files =
                    listOf(gson.fromJson(filesElementList, NFile::class.java))
            }
        }

        // A nested broadcast object takes precedence; only when it is absent is an NBroadcast
        // built from the flat broadcast keys.
        if (!messageItemJson.has("broadcast")) {
            if (messageItemJson.has("broadcastId")) {
                try {
                    // Each extract that returns null falls back to 0, so a message with only
                    // broadcastId yields NBroadcast(id, 0, 0, 0).
                    val id: Int = JsonIntExtractor.extract(messageItemJson, "broadcastId") ?: 0
                    val broadcastType: Int =
                        JsonIntExtractor.extract(messageItemJson, "broadcastType") ?: 0
                    val sendingType: Int =
                        JsonIntExtractor.extract(messageItemJson, "broadcastSendingType") ?: 0
                    val chatId: Int =
                        JsonIntExtractor.extract(messageItemJson, "broadcastChat") ?: 0
                    messageItem.broadcast =
                        NBroadcast(id = id, type = broadcastType, sendingType, chatId)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // attachments are parsed only when sent as a single object; an array is skipped
        if (messageItemJson.has("attachments")) {
            if (!messageItemJson["attachments"].isJsonArray) {
                val attachmentsDataElement = messageItemJson.get("attachments")
                messageItem.attachmentsData =
                    gson.fromJson(attachmentsDataElement, NMessageAttachment::class.java)
            }
        }
        return messageItem
    }
}
