/*
 * Declares the SQL that Room generates for MyBookmarkedNews: one insert, two deletes, and two
 * reads, one observable and one returning Nids directly.
 */
package com.edu.samaj.roomDatabaseFiles

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface BookmarksNewsDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun addBookmark(bookmarksNews: BookmarksNews) : Long

    /**
     * Removes every row carrying this Nid, duplicates included.
     */
    @Query("delete from MyBookmarkedNews where Nid = :nId")
    suspend fun deleteBookmarkByNid(nId: String)

    @Query("select * from MyBookmarkedNews")
    fun getBookmarkedNews(): LiveData<List<BookmarksNews>>

    /**
     * Neither suspend nor LiveData, so it runs on the calling thread.
     */
    @Query("select Nid from MyBookmarkedNews")
    fun getBookmarkedNewsIds(): List<String>

    @Query("delete from MyBookmarkedNews")
    suspend fun deleteAllBookmarks()

}
