/*
 * Exposes bookmarked news to the UI and passes bookmark edits to a repository built over the Room
 * database's bookmarks DAO. The init block wires the DAO, repository and LiveData once per
 * ViewModel. Reads come back through LiveData or a plain list. Each write is launched on the IO
 * dispatcher in viewModelScope and returns its Job, so callers can join or cancel it.
 */
package com.edu.samaj.ui.bookmarked_news

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.edu.samaj.roomDatabaseFiles.BookmarksNews
import com.edu.samaj.roomDatabaseFiles.BookmarksNewsRepository
import com.edu.samaj.roomDatabaseFiles.BookmarksNewsRoomDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class BookmarkedNewsViewModel(application: Application) : AndroidViewModel(application) {

    // The ViewModel maintains a reference to the repository to get data.
    private val bookmarksNewsRepository: BookmarksNewsRepository
    // LiveData gives us updated bookmarksNewsList when they change.
    val allBookMarkedNews: LiveData<List<BookmarksNews>>

    // Initialize the allBookMarkedNews from the repository
    init {
        val bookmarksNewsDao = BookmarksNewsRoomDatabase.getDatabase(application,viewModelScope).bookmarksNewsDao()
        bookmarksNewsRepository =
            BookmarksNewsRepository(bookmarksNewsDao)
        allBookMarkedNews = bookmarksNewsRepository.allBookmarkedNewsList
    }


    /**
     * Reads the repository property directly with no dispatcher switch, so any work behind it runs
     * on the caller's thread.
     */
    fun getBookmarkedNewsIdsList(): List<String> {
        return bookmarksNewsRepository.bookmarkedNewsIdsList
    }


    /**
     * The returned Job belongs to viewModelScope and is cancelled with it when the ViewModel is
     * cleared.
     */
    fun addBookmark(bookmarksNews: BookmarksNews): Job =
        viewModelScope.launch (Dispatchers.IO) {
            bookmarksNewsRepository.addBookmark(bookmarksNews)
        }


    fun delete(nId: String): Job =
        viewModelScope.launch (Dispatchers.IO) {
            bookmarksNewsRepository.deleteByID(nId)
        }

    fun deleteAll(): Job =
        viewModelScope.launch (Dispatchers.IO) {
            bookmarksNewsRepository.deleteAll()
        }

}
