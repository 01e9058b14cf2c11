/*
 * Reaches the important-news screen through the read-more link of the home page's last section. It
 * then checks the screen's rows, its paging and its pull-to-refresh, using the category-news test
 * helpers. Paging is switched on by feeding a full page of 10 to onSuccess directly. The requests
 * recorded by the test server show which pages were asked for.
 */
package com.edu.samaj.ui.important_news

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.edu.samaj.R
import com.edu.samaj.model.CategoryNewsBodyResponseModel
import com.edu.samaj.model.GetImportantNewsListResponseModel
import com.edu.samaj.ui.category_news.count
import com.edu.samaj.ui.category_news.list
import com.edu.samaj.ui.category_news.navFragment
import com.edu.samaj.openMain
import com.edu.samaj.ui.category_news.pages
import com.edu.samaj.ui.category_news.pull
import com.edu.samaj.ui.category_news.pullFailing
import com.edu.samaj.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImportantNewsFragmentTest {

    @Test
    fun homeBigNewsReadMoreListsImportantNewsPagesAndRefreshes() {
        val main = openMain()
        lateinit var home: RecyclerView
        // More than 3 home rows means the sections have arrived, not just the top rows.
        waitUntil { home = main.findViewById(R.id.recyclerView_home); home.count() > 3 }
        // the response's important list is the last home section
        home.scrollToPosition(home.count() - 1)
        // The last row has to be laid out before its read-more view can be found and clicked.
        waitUntil { home.findViewHolderForAdapterPosition(home.count() - 1) != null }
        home.findViewHolderForAdapterPosition(home.count() - 1)!!.itemView.findViewById<TextView>(R.id.textView_read_more).performClick()
        lateinit var nav: Fragment
        // The wait needs the right fragment type, a created view and all 5 rows before the list is
        // inspected.
        waitUntil { nav = main.navFragment(); nav is ImportantNewsFragment && nav.view != null && nav.list(R.id.recyclerView_importantNews).count() == 5 }
        val f = nav as ImportantNewsFragment
        // The screen lists the same ids, in the same order, as the home page's important section.
        assertEquals(listOf("112", "403", "301", "201", "103"), f.importantNewsList.map { it.nid })
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.imageView_toolbar_menu).visibility)
        // A first page of 5, fewer than 10, leaves paging off.
        assertEquals(false, f.loadMore)

        // a full page of 10 turns paging on: scrolling down asks for page 2, which appends
        val rv = f.list(R.id.recyclerView_importantNews)
        // Ten rows numbered 1 to 10, each with id "$it", make a full page.
        val ten = ArrayList((1..10).map { CategoryNewsBodyResponseModel("News $it", "", "", "$it", "18-12-2026 07:50:00", "") })
        // Fed directly as a page of 10 with a total of 10, these rows replace the list and turn
        // loadMore on.
        f.onSuccess("getimportantnews", GetImportantNewsListResponseModel("Ok", "", 10, ten))
        waitUntil { rv.findViewHolderForAdapterPosition(0) != null }
        // Scrolling far past the end triggers the load-more listener.
        rv.scrollBy(0, 100000)
        waitUntil { pages("getimportantnews").size == 2 }
        assertEquals(listOf("1", "2"), pages("getimportantnews"))
        // Checked as soon as the second request is recorded, the list still holds the 10 rows fed
        // above.
        assertEquals(10, rv.count())

        // The refresh goes back to page 1, whose 5 rows replace the 10.
        f.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout_importantNews).pull()
        waitUntil { rv.count() == 5 }
        assertEquals(listOf("1", "2", "1"), pages("getimportantnews"))

        // Failing refreshes run on the same screen after the successful ones.
        f.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout_importantNews).pullFailing()
    }
}
