/*
 * Room DAO for DDraftMessage rows, adding one observed read and one suspending lookup to the
 * inherited insert and delete.
 */
package app.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import app.draft.DDraftMessage

@Dao
interface DraftMessageDao : BaseDao<DDraftMessage> {

    /**
     * The newest row by timestamp, emitted as null while the table is empty.
     */
    @Query("SELECT * FROM DDraftMessage ORDER BY timestamp DESC LIMIT 1")
    fun observeLatest(): LiveData<DDraftMessage?>

    /**
     * If several rows share the chatId, LIMIT 1 returns just one of them.
     */
    @Query("SELECT * FROM DDraftMessage WHERE chatId = :chatId LIMIT 1")
    suspend fun findByChatId(chatId: Int): DDraftMessage?
}
