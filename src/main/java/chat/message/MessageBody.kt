/*
 * Gson-serializable message body whose nullable fields are written under the keys in
 * @SerializedName, and which can be built from a Message.
 */
package chat.message

import com.google.gson.annotations.SerializedName

class MessageBody(

    @SerializedName("id")
    private var id: Int? = null,

    @SerializedName("text")
    private var text: String? = null,

    @SerializedName("markdownText")
    private var markdownText: String? = null,

    @SerializedName("emailText")
    private var emailText: String? = null,

    @SerializedName("htmlText")
    private var htmlText: String? = null,

    @SerializedName("content")
    private var content: String? = null

) {
    /**
     * Uses message.ordinal as id and markdownText for both markdownText and htmlText, while
     * emailText and content stay null.
     */
    constructor(message: Message) : this(
        message.ordinal,
        message.text,
        message.markdownText,
        null,
        message.markdownText,
        null
    )
}
