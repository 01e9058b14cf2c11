package com.edu.samaj.roomDatabaseFiles

import androidx.lifecycle.LiveData

/**
 * Wraps BookmarksNewsDao as one entry point for bookmarks. The LiveData list is fetched once at
 * construction and re-emits whenever Room sees the table change. Writes are suspend calls
 * forwarded straight to the DAO.
 */
class BookmarksNewsRepository(private val bookmarksNewsDao: BookmarksNewsDao) {

    val allBookmarkedNewsList: LiveData<List<BookmarksNews>> =
        bookmarksNewsDao.getBookmarkedNews()

    // Queried anew on every access
    val bookmarkedNewsIdsList: List<String>
        get() = bookmarksNewsDao.getBookmarkedNewsIds()

    @Suppress("RedundantSuspendModifier")
    suspend fun addBookmark(bookmarksNews: BookmarksNews) {
        // The row id returned by the DAO is dropped.
        bookmarksNewsDao.addBookmark(bookmarksNews)
    }

    @Suppress("RedundantSuspendModifier")
    suspend fun deleteByID(nId: String) {
        bookmarksNewsDao.deleteBookmarkByNid(nId)
    }

    @Suppress("RedundantSuspendModifier")
    suspend fun deleteAll() {
        bookmarksNewsDao.deleteAllBookmarks()
    }
}
