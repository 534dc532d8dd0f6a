package com.synevik.library.repository.models.remote.messages

import com.google.gson.annotations.SerializedName

/**
 *  Chatbot parameters
 */

data class NChatBotParameters(
    /**
     * list of option bot buttons
     */
    @SerializedName("options")
    val options: List<Option>? = null,
    /**
     * workflow name
     */
    @SerializedName("workflow")
    val workflow: String? = null,
    /**
     *  field type
     */

    @SerializedName("fieldType")
    val fieldType: String? = null,
    /**
     * field placeholder text
     */
    @SerializedName("placeholder")
    val placeholder: String? = null,
    /**
     * path of the bot
     */
    @SerializedName("path")
    val path: List<String>? = null
) {

    /**
     * Bot option
     */
    data class Option(

        @SerializedName("id")
        val id: String,

        /**
         * text of the button
         */
        @SerializedName("value")
        val value: String
    )
}
