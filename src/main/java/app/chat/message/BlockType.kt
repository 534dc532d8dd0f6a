/*
 * Maps a block's string tag to a constant, and fromValue returns NONE for null or for any tag that
 * no constant carries.
 */
package app.chat.message

enum class BlockType(val value: String) {
    NONE(""),
    BLOCK("block"),
    TEXT("text"),
    CODE("code"),
    IMAGE("image"),
    BLOCKQUOTE("blockquote"),
    KNOWLEDGE_BASE("knowledgeBase");

    companion object {
        fun fromValue(value: String?): BlockType {
            return values().find { it.value == value } ?: NONE
        }
    }
}
