/*
 * Declares an asynchronous lookup of a chat's saved draft text, which may be null.
 */
package drafts

interface DraftRepository {
    suspend fun loadDraftMessage(chatId: Int): String?
}
