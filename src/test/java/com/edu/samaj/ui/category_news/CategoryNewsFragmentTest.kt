/*
 * Tests the category news screen. Each test opens the main screen, taps a drawer entry and waits
 * until the navigation host's newest child fragment has changed and has an adapter. The helpers
 * here are shared with other screens' tests. navFragment finds the shown fragment, count returns
 * -1 while no adapter is set, pull runs the refresh listener directly, pullFailing runs it against
 * failing calls, and pages reads each recorded request's page parameter. Paging, banner placement,
 * adapter choice and failure handling are all checked against the test server's canned answers.
 */
package com.edu.samaj.ui.category_news

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.edu.samaj.R
import com.edu.samaj.TestServer
import com.edu.samaj.callFails
import com.edu.samaj.deadUrl
import com.edu.samaj.missingUrl
import com.edu.samaj.offline
import com.edu.samaj.openMain
import com.edu.samaj.tapDrawer
import com.edu.samaj.model.GetCategoryNewsListResponseModel
import com.edu.samaj.ui.main.MainActivity
import com.edu.samaj.ui.news_detail.NewsDetailMainActivity
import com.edu.samaj.waitUntil
import com.smarteist.autoimageslider.SliderView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The fragment added last to the host's child manager is taken as the screen on show.
 */
internal fun MainActivity.navFragment(): Fragment =
    supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments.last()

internal fun Fragment.list(id: Int) = requireView().findViewById<RecyclerView>(id)

/**
 * -1 marks a list with no adapter yet, so a wait on count() >= 0 passes once any adapter is set,
 * even an empty one.
 */
internal fun RecyclerView.count() = adapter?.itemCount ?: -1

/** Scrolls to the last row, as a user reaching the bottom does. */
internal fun RecyclerView.scrollToEnd() {
    // With 12 rows this scrolls to position 11; idling the main looper for 200 ms lets scroll
    // listeners and posted work run before the caller goes on.
    scrollToPosition(count() - 1)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
}

/** Pulls to refresh: runs the listener the screen registered. */
internal fun SwipeRefreshLayout.pull() {
    // mListener is private in SwipeRefreshLayout, so the listener is called by reflection; the
    // spinner state is not touched here.
    val f = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
    (f.get(this) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}

/** Pulls to refresh with the connection lost, the server answering 404, and the phone offline: the spinner stops each time. */
internal fun SwipeRefreshLayout.pullFailing() {
    // Each URL is paired with the text expected for it, for a dropped connection and for a 404.
    for ((url, told) in listOf(deadUrl() to "Failed to connect", missingUrl() to "Server data not found")) {
        // The spinner is forced on first, so the assertion shows it was the failure path that
        // turned it off.
        isRefreshing = true
        callFails(url, told) { pull() }
        assertFalse(isRefreshing)
    }
    // The offline case runs the same pull without an endpoint or message.
    offline {
        isRefreshing = true
        pull()
        assertFalse(isRefreshing)
    }
}

/**
 * Returns the page value of every recorded request to the endpoint, oldest first, e.g. ["1", "2"]
 * after one page is loaded more.
 */
internal fun pages(endpoint: String) = TestServer.server.requestsTo(endpoint).map { it["page"] }

@RunWith(RobolectricTestRunner::class)
class CategoryNewsFragmentTest {

    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        main = openMain()
    }

    private fun open(group: String, child: String? = null): Fragment {
        // The current fragment is kept so the wait ends only once navigation has put a different
        // one on top.
        val before = main.navFragment()
        main.tapDrawer(group, child)
        lateinit var f: Fragment
        // f is assigned inside the lambda on each poll; the check also needs the view to exist
        // before the list can be looked up.
        waitUntil { f = main.navFragment(); f !== before && f.view != null && f.list(R.id.recyclerView_categoryNews).count() >= 0 }
        return f
    }

    @Test
    fun drawerCategoryPagesByTenWithTopSliderBannersAndOpensDetail() {
        val f = open("National")
        val rv = f.list(R.id.recyclerView_categoryNews)
        // The first page of "National" holds 10 rows.
        assertEquals(10, rv.count())
        assertTrue(rv.adapter is CategoryNewsRecyclerAdapter)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.imageView_toolbar_menu).visibility)
        assertEquals("National", main.findViewById<TextView>(R.id.textView_toolbar_title).text.toString())
        // Position 0 is the top row that carries the category slider, whose ViewPager holds 2
        // slides.
        val top = rv.findViewHolderForAdapterPosition(0)!!.itemView
        val slider = top.findViewById<SliderView>(R.id.imageSliderCategory)
        assertEquals(View.VISIBLE, slider.visibility)
        assertEquals(2, (slider.getChildAt(0) as ViewPager).adapter!!.count)

        // a second scroll event at the bottom before page 2 arrives asks for no other page
        rv.scrollBy(0, 100000)
        // The small back-and-forth scroll sends another scroll event at the bottom while page 2 is
        // still on its way; the pages check below shows it asked for nothing more.
        rv.scrollBy(0, -10)
        rv.scrollBy(0, 10)
        // 10 rows from page 1 plus 2 from page 2 give 12.
        waitUntil { rv.count() == 12 }
        rv.scrollToEnd()
        // page 2 had 2 rows, below 10: no third page is asked for
        assertEquals(false, (f as CategoryNewsFragment).loadMore)
        assertEquals(listOf("1", "2"), pages("getcatenews"))
        // The drawer's "National" entry is sent as cat_id "1".
        assertEquals("1", TestServer.server.requestsTo("getcatenews")[0]["cat_id"])

        // banners on normal rows 5 and 10, never on the top row
        val banners = (0 until 12).filter { p ->
            val h = rv.adapter!!.createViewHolder(rv, rv.adapter!!.getItemViewType(p))
            rv.adapter!!.bindViewHolder(h, p)
            h.itemView.findViewById<View>(R.id.adView_category_news_adapter).visibility == View.VISIBLE
        }
        // Of the 12 positions, only 5 and 10 show the banner view.
        assertEquals(listOf(5, 10), banners)

        rv.scrollToPosition(0)
        // After scrolling back, the wait lets the top row be laid out before its click.
        waitUntil { rv.findViewHolderForAdapterPosition(0) != null }
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.constraintLayoutMain).performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(NewsDetailMainActivity::class.java.name, next.component!!.className)
        // The top row opens story "112", which has an empty video value.
        assertEquals("112", next.getStringExtra("NewsId"))
        assertEquals("", next.getStringExtra("VideoURL"))
    }

    @Test
    fun subcategoryAndOwnEntryUseSubcategoryCallAndEmptyFirstPageShowsMessage() {
        val f = open("State", "Capital")
        // The "Capital" child of "State" lists 3 rows through getsubcatenews; lang is left out of
        // the compared map.
        assertEquals(3, f.list(R.id.recyclerView_categoryNews).count())
        assertEquals(mapOf("cat_id" to "2", "subcat_id" to "21", "page" to "1"),
            TestServer.server.requestsTo("getsubcatenews")[0].filterKeys { it != "lang" })
        // A non-empty first page keeps the empty text hidden.
        assertEquals(View.GONE, f.requireView().findViewById<View>(R.id.textView_no_news).visibility)

        // "Science" returns an empty first page, so the message is shown instead of rows.
        val empty = open("Science")
        val text = empty.requireView().findViewById<TextView>(R.id.textView_no_news)
        assertEquals(View.VISIBLE, text.visibility)
        assertEquals("No News in this Category!!", text.text.toString())

        // the category's own first entry sends its id as subcat_id and lists the whole category
        assertEquals(5, open("State", "State").list(R.id.recyclerView_categoryNews).count())
        // The last getsubcatenews request sent "2", the category's own id, as subcat_id.
        assertEquals("2", TestServer.server.requestsTo("getsubcatenews").last()["subcat_id"])
    }

    @Test
    fun emptyLaterPageKeepsRowsAndRefreshStartsAtPageOne() {
        val f = open("National") as CategoryNewsFragment
        val rv = f.list(R.id.recyclerView_categoryNews)
        rv.scrollToEnd()
        // Scrolling to the end loads page 2, giving 12 rows.
        waitUntil { rv.count() == 12 }
        // An empty later page is fed straight to onSuccess: the 12 rows stay and the empty text
        // stays hidden.
        f.onSuccess("getcatenews", GetCategoryNewsListResponseModel("Ok", "", 0, arrayListOf(), arrayListOf()))
        assertEquals(12, rv.count())
        assertEquals(View.GONE, f.requireView().findViewById<View>(R.id.textView_no_news).visibility)

        // Clearing recorded requests lets pages() see only what the refresh sends.
        TestServer.server.clearRequests()
        f.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout_categoryNews).pull()
        // The refresh reloads from page 1 alone and replaces the 12 rows with its 10.
        waitUntil { rv.count() == 10 }
        assertEquals(listOf("1"), pages("getcatenews"))
    }

    @Test
    fun failedCallsAreToldAndStopTheSpinner() {
        open("National").requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout_categoryNews).pullFailing()
    }

    @Test
    fun opinionRowsChosenByTitle() {
        val f = open("Opinion")
        // The wait is needed because the adapter can be set before the 3 rows arrive.
        waitUntil { f.list(R.id.recyclerView_categoryNews).count() == 3 }
        assertTrue(f.list(R.id.recyclerView_categoryNews).adapter is OpinionCategoryNewsRecyclerAdapter)

        // The same category is reached from the home page with its title in Hindi; the Opinion
        // adapter is still chosen, so both titles map to it.
        main.findNavController(R.id.nav_host_fragment).navigate(R.id.navigation_category_news, Bundle().apply {
            putString("CategoryID", "4"); putString("SubCategoryID", "0")
            putString("CategoryTitle", "ओपिनियन"); putString("ComingFrom", "HomePage")
        })
        lateinit var hindi: Fragment
        waitUntil { hindi = main.navFragment(); hindi !== f && hindi.view != null && hindi.list(R.id.recyclerView_categoryNews).count() == 3 }
        assertTrue(hindi.list(R.id.recyclerView_categoryNews).adapter is OpinionCategoryNewsRecyclerAdapter)
    }
}
