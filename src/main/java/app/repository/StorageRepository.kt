/*
 * Wraps the HcSdkDatabase DAOs: rating history entries go through chatDao, and session records
 * stored as DDraftMessage go through messageDao. Every method except observeSessions and clear is
 * a suspend function and must be called from a coroutine.
 */
package app.repository

import app.draft.DDraftMessage
import rating.DRatingHistory
import com.synevik.library.repository.storage.database.HcSdkDatabase

class StorageRepository(private val db: HcSdkDatabase) {

    suspend fun saveMessage(message: DRatingHistory) {
        db.chatDao().insert(message)
    }

    suspend fun countMessages(
        chatId: Int,
        afterSequentialId: Int,
    ) = db.chatDao().findIdByArticleAndCustomer(
        chatId,
        afterSequentialId,
    )

    suspend fun getMessage(
        chatId: Int,
        afterSequentialId: Int,
    ) = db.chatDao().findByArticleAndCustomer(
        chatId,
        afterSequentialId
    )

    suspend fun getSession(sessionId: Int) = db.messageDao().findByChatId(sessionId)

    /**
     * Stores the id and its last sequential id, which may be null, as a DDraftMessage through
     * messageDao.
     */
    suspend fun saveSession(sessionId: Int, lastSequentialId: String?) {
        db.messageDao().insert(DDraftMessage(sessionId, lastSequentialId))
    }

    /**
     * Deletes the session row stored for this id if one exists; an unknown id leaves the table
     * unchanged.
     */
    suspend fun resendSession(sessionId: Int) {
        val session = getSession(sessionId)
        session?.let {
            db.messageDao().delete(session)
        }
    }

    fun observeSessions() = db.messageDao().observeLatest()

    fun clear() = db.clearAllTables()
}
