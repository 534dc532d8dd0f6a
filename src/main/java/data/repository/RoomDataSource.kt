package data.repository

import androidx.lifecycle.LiveData
import app.draft.DDraftMessage
import app.repository.StorageRepository
import rating.DRatingHistory

/**
 * Rating history and drafts of the local database. Rating rows are kept per customer: the
 * lookups use the customer set by setCurrentPage.
 */
class RoomDataSource(private val storage: StorageRepository) {

    private var customerId = -1

    fun setCurrentPage(customerId: Int) {
        this.customerId = customerId
    }

    fun logout() = storage.clear()

    suspend fun loadRecord(articleId: Int): DRatingHistory? = storage.getMessage(articleId, customerId)

    suspend fun countRows(articleId: Int): Int? = storage.countMessages(articleId, customerId)

    suspend fun insertRecord(record: DRatingHistory) = storage.saveMessage(record.apply { customer = customerId })

    suspend fun loadSummary(chatId: Int): DDraftMessage? = storage.getSession(chatId)

    suspend fun updateLabel(chatId: Int, text: String?) = storage.saveSession(chatId, text)

    suspend fun deleteRecord(chatId: Int) = storage.resendSession(chatId)

    fun observeSummary(): LiveData<DDraftMessage?> = storage.observeSessions()
}
