/*
 * Builds one shared Room database file named BookmarkedNews and hands out its DAO. getDatabase
 * creates it on first call and attaches a callback that launches populateDatabase in the caller's
 * scope each time the database opens.
 */
package com.edu.samaj.roomDatabaseFiles

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Database(entities = [BookmarksNews::class], version = 1, exportSchema = false)
abstract class BookmarksNewsRoomDatabase : RoomDatabase() {

    abstract fun bookmarksNewsDao(): BookmarksNewsDao

    private class StudentDatabaseCallback(
        private val scope: CoroutineScope
    ) : Callback() {
        override fun onOpen(db: SupportSQLiteDatabase) {
            super.onOpen(db)
            INSTANCE?.let { database ->
                scope.launch {
                    populateDatabase()
                }
            }
        }
        fun populateDatabase() {
        }
    }
    companion object {
        /**
         * Volatile makes the instance written by one thread visible to unlocked reads on others.
         */
        @Volatile
        private var INSTANCE : BookmarksNewsRoomDatabase ?= null

        fun getDatabase(context: Context, scope: CoroutineScope): BookmarksNewsRoomDatabase {
            // Once set, the instance returns without taking the lock; otherwise it is built inside
            // the companion's lock.
            return INSTANCE ?: synchronized(this) {
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    BookmarksNewsRoomDatabase::class.java,
                    "BookmarkedNews"
                ).addCallback(StudentDatabaseCallback(scope)).allowMainThreadQueries().build()
                INSTANCE = instance
                return instance
            }
        }
    }
}
