package com.edu.samaj.ui.tags

import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.edu.samaj.R
import com.edu.samaj.TestServer
import com.edu.samaj.model.GetCategoryNewsListResponseModel
import com.edu.samaj.ui.category_news.count
import com.edu.samaj.ui.category_news.list
import com.edu.samaj.ui.category_news.navFragment
import com.edu.samaj.openMain
import com.edu.samaj.ui.category_news.pages
import com.edu.samaj.ui.category_news.pull
import com.edu.samaj.ui.category_news.pullFailing
import com.edu.samaj.callFails
import com.edu.samaj.callsAnswered
import com.edu.samaj.settle
import com.edu.samaj.openMainController
import com.edu.samaj.tapDrawer
import com.edu.samaj.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TagsTest {

    @Test
    fun drawerTagsListOpensTagNewsWhichPagesRefreshesAndShowsEmptyText() {
        val main = openMain()
        main.tapDrawer("Tags")
        lateinit var f: Fragment
        waitUntil { f = main.navFragment(); f is TagsListFragment && f.view != null && f.list(R.id.recyclerView_tags_list).count() == 4 }
        val rows = f.list(R.id.recyclerView_tags_list)
        assertEquals("Elections", rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvTagName).text.toString())
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(TagsNewsActivity::class.java.name, intent.component!!.className)

        val tag = Robolectric.buildActivity(TagsNewsActivity::class.java, intent).setup().get()
        val rv = tag.findViewById<RecyclerView>(R.id.recyclerView_tagsNews)
        waitUntil { rv.count() == 5 }
        assertEquals("Elections", tag.findViewById<TextView>(R.id.textView_toolbar_title).text.toString())
        assertEquals(mapOf("tag_id" to "1", "page" to "1"), TestServer.server.requestsTo("gettagnews")[0].filterKeys { it != "lang" })
        assertEquals(false, tag.loadMore)

        // as after a full page: reaching the bottom asks for page 2, whose empty answer keeps
        // the rows and shows no empty text
        tag.loadMore = true
        val scroll = tag.findViewById<NestedScrollView>(R.id.nestedScrollView_tags_news)
        scroll.scrollTo(0, 100000)
        // the window's draw pass, which Robolectric skips, tells the tree of the scroll; a second
        // one before page 2 arrives asks for no other page
        repeat(2) {
            ViewTreeObserver::class.java.getDeclaredMethod("dispatchOnScrollChanged")
                .apply { isAccessible = true }.invoke(scroll.viewTreeObserver)
        }
        waitUntil { pages("gettagnews").size == 2 && !tag.loadMore }
        settle() // its (empty) answer arrives
        assertEquals(listOf("1", "2"), pages("gettagnews"))
        val empty = tag.findViewById<TextView>(R.id.textView_no_news)
        assertEquals(5, rv.count())
        assertEquals(View.GONE, empty.visibility)

        val before = rv.adapter
        tag.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout_tagsNews).pull()
        waitUntil { rv.adapter !== before }
        assertEquals(5, rv.count())
        assertEquals(listOf("1", "2", "1"), pages("gettagnews"))

        tag.onSuccess("getcatenews", GetCategoryNewsListResponseModel("Ok", "", 0, arrayListOf(), arrayListOf()))
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals("No News in this Tag!!", empty.text.toString())

        tag.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout_tagsNews).pullFailing()
    }

    @Test
    fun failedTagListIsToldAndAnAnswerAfterLeavingIsDropped() {
        val main = openMainController()
        callFails { main.get().tapDrawer("Tags") }

        // the user leaves while the list is on its way
        main.get().tapDrawer("Tags")
        main.pause().stop().destroy()
        waitUntil { TestServer.server.requestsTo("getTagList").isNotEmpty() &&
            callsAnswered() }
    }
}
