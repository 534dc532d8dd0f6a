/*
 * Maps an inline span's tag to a constant, and treats null or unknown tags as plain TEXT.
 */
package app.chat.message

enum class InlineType(val value: String) {
    TEXT("text"),
    CODE("code"),
    LINK("link");

    companion object {
        fun fromValue(value: String?): InlineType {
            return values().find { it.value == value } ?: TEXT
        }
    }
}
