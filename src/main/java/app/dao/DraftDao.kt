/*
 * Room DAO giving Agent rows only the inherited replace-insert and delete.
 */
package app.dao

import androidx.room.Dao
import data.agent.Agent

@Dao
interface DraftDao : BaseDao<Agent>
