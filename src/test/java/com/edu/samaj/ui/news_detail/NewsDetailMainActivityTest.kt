/*
 * Shared helpers for the news-detail tests, plus tests of NewsDetailMainActivity: loading by
 * extra, paging on to next news, the ad slots and popup ad, a failed call, and opening by web
 * link. The helpers build a resumed activity, wait for the pager page of an id once its title is
 * filled, read the next started Intent, and click a view by id under a view, activity or dialog.
 * FixedAnswer is a local HttpServer that returns one fixed body, can hold it until a latch opens,
 * and counts calls. Tests pass its url to withServerAt to see how the screen handles answers with
 * missing fields or answers that arrive after the user has left.
 */
package com.edu.samaj.ui.news_detail

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler
import com.edu.samaj.R
import com.edu.samaj.TestServer
import com.edu.samaj.callFails
import com.edu.samaj.settle
import com.edu.samaj.withServerAt
import com.sun.net.httpserver.HttpServer
import com.edu.samaj.ui.home.FullScreenAdsImageActivity
import com.edu.samaj.ui.main.MainActivity
import com.edu.samaj.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger

/**
 * The id travels as a String extra under NewsId, while page checks the fragment argument NewsID.
 */
internal fun detailIntent(nid: String): Intent =
    Intent(RuntimeEnvironment.getApplication(), NewsDetailMainActivity::class.java).putExtra("NewsId", nid)

/**
 * setup() runs create, start, resume and visible, so the returned activity is already resumed.
 */
internal fun openDetail(intent: Intent): NewsDetailMainActivity =
    Robolectric.buildActivity(NewsDetailMainActivity::class.java, intent).setup().get()

/** Waits until the pager page of [nid] shows its news, and returns it. */
internal fun page(a: NewsDetailMainActivity, nid: String): NewsDetailFragment {
    var found: NewsDetailFragment? = null
    waitUntil {
        // A fragment matches only when its NewsID argument equals nid and its title is non-empty,
        // so a page still waiting for its answer is skipped.
        found = a.supportFragmentManager.fragments.filterIsInstance<NewsDetailFragment>().firstOrNull {
            it.arguments?.getString("NewsID") == nid && !it.view?.findViewById<TextView>(R.id.textView_title)?.text.isNullOrEmpty()
        }
        found != null
    }
    return found!!
}

/**
 * Robolectric's nextStartedActivity removes the Intent from the activity's queue, so each call
 * returns the next one started, or null once none is left.
 */
internal fun next(a: Activity): Intent = shadowOf(a).nextStartedActivity

internal fun Any.click(id: Int) {
    // Any receiver other than a View, Activity or Dialog fails the cast, and an id that is not
    // found ends in a NullPointerException on performClick.
    when (this) { is View -> findViewById<View>(id); is Activity -> findViewById(id); else -> (this as Dialog).findViewById(id) }.performClick()
}

/**
 * toString drops any spans, leaving plain text to compare.
 */
internal fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

/** A server that answers every call with [json], an answer the stand-in never gives, once [held] opens, and counts the calls. */
private class FixedAnswer(json: String, held: CountDownLatch = CountDownLatch(0)) {
    val calls = AtomicInteger()
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            calls.incrementAndGet()
            // Blocks the server thread until the test counts down; the default latch of zero never
            // blocks.
            held.await()
            val body = json.toByteArray()
            // Sends the exact byte length, and closing the body through use ends the exchange.
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        start()
    }
    // Read from the bound address after start, so it carries the port the system chose for port 0.
    val url = "http://127.0.0.1:${http.address.port}/apiclass/"
}

/** Job 8: the news detail screen, opened by extra or by link. */
@RunWith(RobolectricTestRunner::class)
class NewsDetailMainActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Only read for its effect, before any screen is opened.
        TestServer.server
    }

    @Test
    fun detailFromExtraFillsPageAddsNextNewsAndShowsAds() {
        val a = openDetail(detailIntent("112"))
        val v = page(a, "112").requireView()
        assertEquals("Budget session dates announced", v.text(R.id.textView_title))
        // The author and the date are joined by a bar.
        assertEquals("By Anil Sharma | 18 Dec 2026 07:50 AM", v.text(R.id.textView_date_time))
        val body = v.findViewById<TextView>(R.id.textView_content).text as Spanned
        assertTrue(body.contains("first of February"))
        // single() requires exactly one inline image in the body.
        val inline = body.getSpans(0, body.length, ImageSpan::class.java).single().drawable
        waitUntil { inline.level == 1 } // the inline <img> arrived through PicassoImageGetter
        assertEquals(4, v.findViewById<ViewPager>(R.id.view_pager_news_images).adapter!!.count)
        waitUntil { v.findViewById<ImageView>(R.id.imageView_slide_bg).drawable != null } // blurred
        // News 112 has two tags.
        assertEquals(2, v.findViewById<RecyclerView>(R.id.recyclerView_tags_list).adapter!!.itemCount)
        assertTrue(v.findViewById<RecyclerView>(R.id.recyclerView_related_articles).adapter!!.itemCount > 0)

        // The adjacent page loads 111 and adds 110; swiping on loads 110, which adds 109.
        val pager = a.findViewById<ViewPager>(R.id.view_pager)
        page(a, "111")
        // Starting at 112, loading 111 as the adjacent page appends 110, which gives three ids.
        assertEquals(listOf("112", "111", "110"), (pager.adapter as NewsDetailMainSectionsPagerAdapter).dataList)
        pager.currentItem = 1
        // Index 1 makes the page at index 2 adjacent, so 110 loads and 109 is appended.
        page(a, "110")

        // heading_ad fills the "Top" slot, top_ad the "Heading" slot; ad4 and footer_ad are blank.
        assertEquals("New flats" to "Travel deals", v.text(R.id.textViewTitleAdsTop) to v.text(R.id.textViewTitleAdsHeading))
        // The two false entries below are Ads4 and Bottom.
        val slots = listOf(R.id.constraintLayoutAds1, R.id.constraintLayoutAds2, R.id.constraintLayoutAds3, R.id.constraintLayoutAds4,
            R.id.constraintLayoutAdsTop, R.id.constraintLayoutAdsHeading, R.id.constraintLayoutAdsMiddle, R.id.constraintLayoutAdsBottom)
        assertEquals(listOf(true, true, true, false, true, true, true, false), slots.map { v.findViewById<View>(it).visibility == View.VISIBLE })
        v.click(R.id.imageViewAds1)
        val ad = next(a)
        // The ad tap passes the image URL, and the viewer is then built from that same Intent.
        assertTrue(ad.getStringExtra("imageUrl")!!.endsWith("/files/orange.png"))
        val full = Robolectric.buildActivity(FullScreenAdsImageActivity::class.java, ad).setup().get()
        // Pinch zoom is recognised by the type of the image's touch listener.
        assertTrue(shadowOf(full.findViewById<View>(R.id.imageView_slide)).onTouchListener is ImageMatrixTouchHandler)
        assertEquals(View.VISIBLE, full.findViewById<View>(R.id.imageView_Call).visibility)
        full.click(R.id.imageView_Website)
        // This ad has a website, opened as a view Intent on its URL.
        assertEquals("https://shop.example.com", next(full).dataString)

        // 5 s after fourads the popup ad shows (close button once its image is in); with a number
        // and a site a tap offers both.
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.imageViewCancel)?.visibility == View.VISIBLE }
        // The first tap on the popup image offers both actions, and the call choice dials the ad's
        // number.
        ShadowDialog.getLatestDialog().click(R.id.imageViewPopUpAds)
        ShadowDialog.getLatestDialog().click(R.id.imageViewCall)
        assertEquals("tel:9800000022", next(a).dataString)

        // Going on drops the first page; back on it, it loads again and adds no page twice.
        pager.currentItem = 2
        // At index 2, page 112 at index 0 is no longer adjacent and is dropped, and 109 loads and
        // appends 108.
        page(a, "109")
        pager.currentItem = 1
        page(a, "112")
        // At index 1, page 0 is adjacent again, so 112 is rebuilt and loads; its next news, 111,
        // is already listed and is not added twice.
        assertEquals(listOf("112", "111", "110", "109", "108"), (pager.adapter as NewsDetailMainSectionsPagerAdapter).dataList)
    }

    @Test
    fun failedDetailCallIsTold() {
        val a = openDetail(detailIntent("112"))
        page(a, "111")
        // Index 1 makes index 2 adjacent, so that page's detail call is the one made inside
        // callFails.
        callFails { a.findViewById<ViewPager>(R.id.view_pager).currentItem = 1 }
    }

    @Test
    fun adAnswersWithoutTheirFieldsShowNoAd() {
        // fourads fails without a message: the screen stays empty
        val failed = FixedAnswer("""{"status":"Failed"}""")
        val empty = withServerAt(failed.url) { openDetail(detailIntent("112")).also { settle() } }
        // A single call reaching this server means nothing else was requested once fourads failed.
        assertEquals(1, failed.calls.get())
        assertNull(empty.findViewById<ViewPager>(R.id.view_pager).adapter)

        // no popup ad is set up: 5 s after fourads nothing shows
        val a = openDetail(detailIntent("112"))
        page(a, "112")
        val noAd = FixedAnswer("""{"status":"ok"}""")
        withServerAt(noAd.url) {
            // The popup request arrives while this server is in use, and settle lets the screen
            // handle its answer before the block ends.
            waitUntil { noAd.calls.get() == 1 }
            settle()
        }
        // A popup dialog is recognised by its imageViewPopUpAds view.
        assertTrue(ShadowDialog.getShownDialogs().none { it.findViewById<View>(R.id.imageViewPopUpAds) != null })
    }

    @Test
    fun leavingBeforeThePopupAdOrItsAnswerShowsNone() {
        // The controller is kept so the lifecycle can be driven by hand.
        val controller = Robolectric.buildActivity(NewsDetailMainActivity::class.java, detailIntent("101")).setup()
        page(controller.get(), "101")
        // Cleared after the page has loaded, so only requests made after leaving are counted.
        TestServer.server.clearRequests()
        controller.pause().stop().destroy()
        // Six seconds on the main looper goes past the 5 s popup delay, and a destroyed screen
        // must not ask for the popup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        settle()
        assertTrue(TestServer.server.requestsTo("getnewsdetailpopup").isEmpty())

        // the popup ad is on its way when the user leaves
        val left = Robolectric.buildActivity(NewsDetailMainActivity::class.java, detailIntent("101")).setup()
        page(left.get(), "101")
        // Holds the popup answer at the server, so the screen is destroyed while the call is still
        // open.
        val held = CountDownLatch(1)
        // This answer carries an ad image from the test server's files, so it would show a dialog
        // if it reached a live screen.
        val popup = FixedAnswer("""{"status":"ok","ad":"${TestServer.server.filesUrl()}red.png","mobile":"","url":""}""", held)
        // The block ends as soon as the request arrives, while its answer still waits on the
        // latch.
        withServerAt(popup.url) { waitUntil { popup.calls.get() == 1 } }
        left.pause().stop().destroy()
        // Released only after destroy, so the answer reaches a destroyed screen.
        held.countDown()
        settle()
        assertTrue(ShadowDialog.getShownDialogs().none { it.findViewById<View>(R.id.imageViewPopUpAds) != null })
    }

    @Test
    fun linkOpensDetailWithoutNextPageAndBackOpensMain() {
        // BROWSABLE is added as a browser would add it, so only activities that accept web links
        // resolve it.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("http://app.newsportal.example/news?nid=101"))
            .addCategory(Intent.CATEGORY_BROWSABLE)
        val target = app.packageManager.resolveActivity(link, 0)!!.activityInfo
        assertEquals(NewsDetailMainActivity::class.java.name, target.name)
        val a = openDetail(link.setClassName(app, target.name))
        val v = page(a, "101").requireView()
        assertEquals("Parliament opens winter session with a busy agenda", v.text(R.id.textView_title))
        // A screen opened by link holds one page and does not add next news.
        assertEquals(1, a.findViewById<ViewPager>(R.id.view_pager).adapter!!.count)

        v.click(R.id.imageView_toolbar_back_news_detail_fragment)
        val main = next(a)
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // Back from a link starts MainActivity as the root of a cleared task and then finishes
        // this screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, main.flags)
        assertTrue(a.isFinishing)

        // A link without nid asks for news "null", which the server does not know.
        openDetail(Intent(Intent.ACTION_VIEW, Uri.parse("http://app.newsportal.example/news?id=1")).setClassName(app, target.name))
        waitUntil { ShadowToast.getTextOfLatestToast() == "News not found" }
    }
}
