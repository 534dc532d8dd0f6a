package app.repository

import app.draft.DraftMessage
import app.rating.ImageCrop
import com.synevik.library.repository.storage.database.HcSdkDatabase

class StorageRepository(private val db: HcSdkDatabase) {

    suspend fun saveMessage(message: ImageCrop) {
        db.chatDao().insert(message)
    }

    suspend fun countMessages(
        chatId: Int,
        afterSequentialId: Int,
    ) = db.chatDao().countMessages(
        chatId,
        afterSequentialId,
    )

    suspend fun getMessage(
        chatId: Int,
        afterSequentialId: Int,
    ) = db.chatDao().getMessage(
        chatId,
        afterSequentialId
    )

    suspend fun getSession(sessionId: Int) = db.messageDao().getSession(sessionId)

    /**
     * Stores the id and its last sequential id, which may be null, as a DraftMessage through
     * messageDao.
     */
    suspend fun saveSession(sessionId: Int, lastSequentialId: String?) {
        db.messageDao().insert(DraftMessage(sessionId, lastSequentialId))
    }

    /**
     * Deletes the stored session for this id. When getSession finds none, nothing happens.
     */
    suspend fun resendSession(sessionId: Int) {
        val session = getSession(sessionId)
        session?.let {
            db.messageDao().delete(session)
        }
    }

    fun observeSessions() = db.messageDao().observeSessions()
}
