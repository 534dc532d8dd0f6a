/*
 * Gson request body for a conversation: a list of messages plus department, notes, last customer
 * subject and customer id. The three-argument constructor seeds the list with one message and
 * leaves notes and subject null.
 */
package chat.message

import com.google.gson.annotations.SerializedName

class ConversationPayload {
    @SerializedName("messages")
    private val messages: MutableList<MessageDto> = mutableListOf()

    @SerializedName("department")
    private var department: Message.Department? = null

    @SerializedName("notes")
    private var notes: String? = null

    @SerializedName("lastCustomerSubject")
    private var lastCustomerSubject: String? = null

    /**
     * Serialized under the JSON key "customer", not "customerId".
     */
    @SerializedName("customer")
    private var customerId: Int? = null

    constructor()

    constructor(message: MessageDto, department: Message.Department?, customerId: Int?) {
        messages.add(message)
        this.department = department
        this.customerId = customerId
    }
}
