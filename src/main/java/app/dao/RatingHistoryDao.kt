/*
 * Room DAO that stores DRatingHistory rows with replace-on-conflict and reads them back by article
 * and customer id pair.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import rating.DRatingHistory

@Dao
interface RatingHistoryDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: DRatingHistory)

    /**
     * Reads only the id column; null means no row matches, and several matches yield just one id.
     */
    @Query("SELECT id FROM DRatingHistory WHERE article = :articleId AND customer = :customerId LIMIT 1")
    suspend fun findIdByArticleAndCustomer(articleId: Int, customerId: Int): Int?

    @Query("SELECT * FROM DRatingHistory WHERE article = :articleId AND customer = :customerId LIMIT 1")
    suspend fun findByArticleAndCustomer(articleId: Int, customerId: Int): DRatingHistory?

}
