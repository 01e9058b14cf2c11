/*
 * Drives the bookmarked-news screen end to end under Robolectric. Each test starts from a reset
 * Room database, opens the main screen and picks the drawer's bookmark entry. It then adds rows
 * through its own BookmarkedNewsViewModel and checks what the fragment's list shows. Rows written
 * by that separate view model instance appear in the fragment's list once waitUntil sees them.
 * Deleting and opening a row go through the row's own views, and the started detail intent is read
 * back from the activity's shadow.
 */
package com.edu.samaj.ui.bookmarked_news

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.edu.samaj.R
import com.edu.samaj.TestServer
import com.edu.samaj.roomDatabaseFiles.BookmarksNews
import com.edu.samaj.roomDatabaseFiles.BookmarksNewsRoomDatabase
import com.edu.samaj.ui.main.MainActivity
import com.edu.samaj.ui.news_detail.NewsDetailMainActivity
import com.edu.samaj.openMain
import com.edu.samaj.tapDrawer
import com.edu.samaj.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Room keeps its database in a static across tests of one sandbox; this drops it so each test starts empty. */
fun freshBookmarksDatabase() {
    // INSTANCE is private, so it is reached by reflection; the old database is closed first so its
    // connection is not left open when the reference is dropped.
    val field = BookmarksNewsRoomDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
    (field.get(null) as BookmarksNewsRoomDatabase?)?.close()
    // Nulling the static is what makes the next use build a new database object; closing alone
    // would leave a closed instance in the field.
    field.set(null, null)
}

/** Runs the splash so the categories are stored, opens MainActivity and clicks the drawer entry titled [titleRes]. */
fun openMainAndClickDrawer(titleRes: Int): MainActivity = openMain().apply {
    // The toolbar menu icon opens the drawer before the entry is tapped by its title text.
    findViewById<View>(R.id.imageView_toolbar_menu).performClick()
    tapDrawer(getString(titleRes))
}

@RunWith(RobolectricTestRunner::class)
class BookmarkedNewsFragmentTest {

    @Before
    fun setUp() {
        // Read only for its getter, before the database reset and before any screen sends a
        // request.
        TestServer.server
        freshBookmarksDatabase()
    }

    @Test
    fun drawerListsBookmarksDeletesOneAndOpensDetail() {
        val main = openMainAndClickDrawer(R.string.bookmarked_news)
        // With no bookmarks the fragment shows its empty text, so this wait also proves the
        // fragment has finished its first load.
        waitUntil { main.findViewById<View>(R.id.textView_no_news)?.visibility == View.VISIBLE }
        assertEquals("Bookmarked News", main.findViewById<TextView>(R.id.textView_toolbar_title).text.toString())

        // This second view model writes to the same database the fragment reads, so its inserts
        // reach the open screen.
        val viewModel = BookmarkedNewsViewModel(RuntimeEnvironment.getApplication())
        runBlocking {
            // join waits for each insert to finish, so both rows are stored before the list is
            // polled for two items.
            viewModel.addBookmark(BookmarksNews("112", "<b>Budget</b> passed", "Ravi Kumar", "", "18-12-2020 10:00:00", "")).join()
            viewModel.addBookmark(BookmarksNews("501", "Flood video", "Meena Joshi", "", "17-12-2020 14:30:00", "Vd3kR8sT1bQ")).join()
        }
        val recycler = main.findViewById<RecyclerView>(R.id.recyclerViewBookmarkedNews)
        waitUntil { recycler.adapter?.itemCount == 2 }
        // Measuring and laying out at 1080x1920 makes the RecyclerView create its child views;
        // without it getChildAt has nothing to return.
        recycler.measure(0, 0); recycler.layout(0, 0, 1080, 1920)
        assertEquals(View.GONE, main.findViewById<View>(R.id.textView_no_news).visibility)
        val first = recycler.getChildAt(0)
        val second = recycler.getChildAt(1)
        // The heading's HTML is rendered as text: "<b>Budget</b> passed" shows as "Budget passed".
        assertEquals("Budget passed", first.findViewById<TextView>(R.id.textView_heading).text.toString())
        assertEquals("Ravi Kumar", first.findViewById<TextView>(R.id.textView_author).text.toString())
        // The stored "18-12-2020 10:00:00" is shown as day, short month and 12-hour time, with the
        // year dropped: "18 Dec 10:00 AM".
        assertEquals("18 Dec 10:00 AM", first.findViewById<TextView>(R.id.textView_date).text.toString())
        // The video marker follows the last field: hidden for the empty one on "112", shown for
        // the non-empty one on "501".
        assertEquals(View.GONE, first.findViewById<View>(R.id.imageView_video2).visibility)
        assertEquals(View.VISIBLE, second.findViewById<View>(R.id.imageView_video2).visibility)

        first.findViewById<View>(R.id.imageViewDelete).performClick()
        waitUntil { recycler.adapter?.itemCount == 1 }
        // The delete reaches the database, not only the list: the view model's id list now holds
        // just "501".
        assertEquals(listOf("501"), viewModel.getBookmarkedNewsIdsList())

        recycler.measure(0, 0); recycler.layout(0, 0, 1080, 1920)
        // A row click starts the detail screen with the row's id and video value as the "NewsId"
        // and "VideoURL" extras.
        recycler.getChildAt(0).findViewById<View>(R.id.constraintLayoutMain).performClick()
        val detail = shadowOf(main).nextStartedActivity
        assertEquals(NewsDetailMainActivity::class.java.name, detail.component!!.className)
        assertEquals("501", detail.getStringExtra("NewsId"))
        assertEquals("Vd3kR8sT1bQ", detail.getStringExtra("VideoURL"))

        // deleting the last one leaves no rows, only the empty text
        recycler.getChildAt(0).findViewById<View>(R.id.imageViewDelete).performClick()
        // The empty text coming back is the sign that the last delete went through.
        waitUntil { main.findViewById<View>(R.id.textView_no_news).visibility == View.VISIBLE }
        recycler.measure(0, 0); recycler.layout(0, 0, 1080, 1920)
        assertEquals(0, recycler.childCount)
    }
}
