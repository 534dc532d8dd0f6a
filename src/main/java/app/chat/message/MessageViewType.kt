/*
 * Lists the kinds of chat rows, each with an integer id used by forViewType and a Gson name for
 * JSON. Boolean flags group the customer and agent variants into categories, which messageActions
 * uses to choose menu items. The companion maps ids and role strings back to constants.
 */
package app.chat.message

import com.google.gson.annotations.SerializedName

/**
 * Ids come in pairs by category, even for the customer side and odd for the agent side, such as 40
 * and 41 for images, and forViewType needs each id to be distinct.
 */
enum class MessageViewType(val viewType: Int) {
    @SerializedName("none")
    NONE(-1),

    @SerializedName("view_type_system_message")
    SYSTEM(0),

    @SerializedName("loading")
    LOADING(1),

    @SerializedName("view_type_text_message_me")
    TEXT_CUSTOMER(10),

    @SerializedName("view_type_text_message_other")
    TEXT_AGENT(11),

    @SerializedName("view_type_file_message_me")
    FILE_CUSTOMER(20),

    @SerializedName("view_type_file_message_other")
    FILE_AGENT(21),

    @SerializedName("view_type_image_message_me")
    IMAGE_CUSTOMER(40),

    @SerializedName("view_type_image_message_other")
    IMAGE_AGENT(41),

    @SerializedName("view_type_image_message_other")
    VIDEO_CUSTOMER(50),

    @SerializedName("view_type_url_message_other")
    VIDEO_AGENT(51),

    @SerializedName("view_type_kb_message_other")
    KB_CUSTOMER(60),

    @SerializedName("view_type_kb_message_other")
    KB_AGENT(61),

    @SerializedName("view_type_kb_message_other")
    LOCATION_CUSTOMER(70),

    @SerializedName("view_type_kb_message_other")
    LOCATION_AGENT(71);

    val isText: Boolean
        get() = this == TEXT_CUSTOMER || this == TEXT_AGENT

    val isImage: Boolean
        get() = this == IMAGE_CUSTOMER || this == IMAGE_AGENT

    val isFile: Boolean
        get() = this == FILE_CUSTOMER || this == FILE_AGENT

    val isVideo: Boolean
        get() = this == VIDEO_CUSTOMER || this == VIDEO_AGENT

    val isKnowledgeBase: Boolean
        get() = this == KB_CUSTOMER || this == KB_AGENT

    val isKnowledgeBaseItem: Boolean
        get() = this == KB_CUSTOMER || this == KB_AGENT

    val isSystem: Boolean
        get() = this == SYSTEM

    val isLoading: Boolean
        get() = this == LOADING

    /**
     * Location, system, loading and NONE belong to neither this set nor the agent set, so both
     * flags are false for them.
     */
    val isCustomerMessage: Boolean
        get() = this == TEXT_CUSTOMER || this == FILE_CUSTOMER || this == IMAGE_CUSTOMER || this == VIDEO_CUSTOMER || this == KB_CUSTOMER

    val isAgentMessage: Boolean
        get() = this == TEXT_AGENT || this == FILE_AGENT || this == IMAGE_AGENT || this == VIDEO_AGENT || this == KB_AGENT

    companion object {
        /**
         * Scans the constants in declaration order, so an id that is not listed, such as 30,
         * returns NONE, just as -1 does.
         */
        fun forViewType(viewType: Int): MessageViewType {
            return values().find { it.viewType == viewType } ?: NONE
        }

        /**
         * The match is exact and case-sensitive: only "customer" gives the customer variant, so
         * "Customer" or any other role string yields TEXT_AGENT, and the other role helpers follow
         * the same rule.
         */
        fun textForRole(role: String): MessageViewType {
            return if (role == "customer") TEXT_CUSTOMER else TEXT_AGENT
        }

        fun imageForRole(role: String): MessageViewType {
            return if (role == "customer") IMAGE_CUSTOMER else IMAGE_AGENT
        }

        fun fileForRole(role: String): MessageViewType {
            return if (role == "customer") FILE_CUSTOMER else FILE_AGENT
        }

        fun videoForRole(role: String): MessageViewType {
            return if (role == "customer") VIDEO_CUSTOMER else VIDEO_AGENT
        }

        fun knowledgeBaseForRole(role: String): MessageViewType {
            return if (role == "customer") KB_CUSTOMER else KB_AGENT
        }

        fun locationForRole(role: String): MessageViewType {
            return if (role == "customer") LOCATION_CUSTOMER else LOCATION_AGENT
        }
    }
}
