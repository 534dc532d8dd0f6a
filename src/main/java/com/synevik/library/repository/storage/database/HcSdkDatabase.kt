/*
 * Declares the Room database holding rating history, agents and draft messages, with DAO accessors
 * and a factory that builds either an in-memory or a file-backed instance.
 */
package com.synevik.library.repository.storage.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.dao.DraftMessageDao
import app.dao.RatingHistoryDao
import app.draft.DDraftMessage
import rating.DRatingHistory
import data.agent.Agent

@Database(entities = [
    DRatingHistory::class,
    Agent::class,
    DDraftMessage::class
], version = 1, exportSchema = false)
abstract class HcSdkDatabase : RoomDatabase() {

    abstract fun chatDao(): RatingHistoryDao

    abstract fun messageDao(): DraftMessageDao

    companion object {
        fun create(context: Context, useInMemory: Boolean): HcSdkDatabase {
            val databaseBuilder = if (useInMemory) {
                // In-memory data is lost once the database is closed.
                Room.inMemoryDatabaseBuilder(context, HcSdkDatabase::class.java)
            } else {
                Room.databaseBuilder(context, HcSdkDatabase::class.java, "hc.sdk.database")
            }
            return databaseBuilder
                .fallbackToDestructiveMigration()
                .build()
        }
    }
}
