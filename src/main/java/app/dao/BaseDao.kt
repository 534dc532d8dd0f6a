package app.dao

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy

/**
 * Abstraction over the most commonly used room DAO operations, to support generic typing.
 *
 * Room will generate the appropriate SQL specific to each operation and table, these queries
 * should only be defined in the actual Room DAO interfaces.
 *
 * @param T     the entry type for the table for which this DAO is implemented
 */
interface BaseDao<T : Any> {

    /**
     * Note: Uses {onConflict = OnConflictStrategy.REPLACE} as the default behaviour for most use
     * cases.
     *
     * @param item    the same row object which is going to be saved in a DB
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: T)

    /**
     * Use found entry (with auto-generated fields) to delete it from the DB.
     *
     * @param item    the same row object which is going to be removed from a DB
     */
    @Delete
    suspend fun delete(item: T)
}
