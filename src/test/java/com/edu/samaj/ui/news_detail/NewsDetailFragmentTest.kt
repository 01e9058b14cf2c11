/*
 * Robolectric tests that drive one news page of NewsDetailMainActivity through its actions:
 * bookmarking, the video, the image slider and full-screen pager, sharing, text size, read-aloud,
 * night mode, and the tag, related and author links. Each test builds the screen with openDetail
 * and detailIntent. It then waits in page until the pager fragment for a given news id shows its
 * title, clicks views under that fragment's root, and reads the Intent the screen started through
 * next. These helpers sit in NewsDetailMainActivityTest.kt in the same package. The expected
 * titles, ids and counts depend on the answers of TestServer.
 */
package com.edu.samaj.ui.news_detail

import android.content.Intent
import android.net.ConnectivityManager
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.edu.samaj.R
import com.edu.samaj.forgetActivitiesOfEarlierTests
import com.edu.samaj.TestServer
import com.edu.samaj.networking.ApiClient
import com.edu.samaj.roomDatabaseFiles.BookmarksNewsRoomDatabase
import com.edu.samaj.ui.full_screen_pager.FullScreenPagerActivity
import com.edu.samaj.ui.home.FullScreenAdsImageActivity
import com.edu.samaj.ui.tags.TagsNewsActivity
import com.edu.samaj.waitUntil
import com.google.android.youtube.player.RecordingYouTubePlayer
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView
import kotlinx.coroutines.GlobalScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech
import java.util.Locale

/** Job 9: the actions of a news page. */
@RunWith(RobolectricTestRunner::class)
class NewsDetailFragmentTest {

    /**
     * The Robolectric application, used for the Room database, package manager lookups, system
     * services and display metrics.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Only read for its effect, before any screen is opened; the value is discarded.
        TestServer.server
    }

    /**
     * Gives the drawable resource id that the ImageView's current image was created from, through
     * its Robolectric shadow, so the tests can tell which icon is showing without comparing
     * bitmaps.
     */
    private fun View.iconRes(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId

    @Test
    fun bookmarkToggleIsStoredInRoomAndShown() {
        // Room's instance outlives the app files of the previous test: start from a fresh one.
        BookmarksNewsRoomDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        // The DAO is taken after the INSTANCE reset, so the checks below read the newly built
        // database and not one left by an earlier test.
        val dao = BookmarksNewsRoomDatabase.getDatabase(app, GlobalScope).bookmarksNewsDao()
        // Clicks go to the fragment's root view, and click finds the button by id beneath it.
        val v = page(openDetail(detailIntent("101")), "101").requireView()
        v.click(R.id.imageView_toolbar_bookmark_fragment)
        // The test waits until the stored ids are exactly this one id instead of asserting right
        // after the click.
        waitUntil { dao.getBookmarkedNewsIds() == listOf("101") }
        assertEquals(R.drawable.ic_action_bookmark, v.iconRes(R.id.imageView_toolbar_bookmark_fragment))
        // A second screen for the same id must read the bookmark back and start with the filled
        // icon.
        val reopened = page(openDetail(detailIntent("101")), "101").requireView()
        assertEquals(R.drawable.ic_action_bookmark, reopened.iconRes(R.id.imageView_toolbar_bookmark_fragment))
        // The second click is on the first page's view and removes the entry, so the list must end
        // empty and not merely lack the id.
        v.click(R.id.imageView_toolbar_bookmark_fragment)
        waitUntil { dao.getBookmarkedNewsIds().isEmpty() }
        assertEquals(R.drawable.ic_action_bookmark_border, v.iconRes(R.id.imageView_toolbar_bookmark_fragment))
    }

    @Test
    fun videoThumbnailPlaysInTheAppPlayer() {
        val a = openDetail(detailIntent("501"))
        page(a, "501").requireView().click(R.id.constraintLayoutVideo)
        // The tap starts an Intent whose data is a vnd.youtube URI carrying the video id.
        val play = next(a)
        assertEquals("vnd.youtube:Vd3kR8sT1bQ", play.dataString)
        // The app must declare an activity that resolves this URI, and it must be
        // YoutubeViewActivity, so the video plays inside the app.
        val target = app.packageManager.resolveActivity(play, 0)!!.activityInfo.name
        assertEquals(YoutubeViewActivity::class.java.name, target)
        // setClassName makes the implicit Intent explicit, so Robolectric can build the resolved
        // activity with the same data.
        val yt = Robolectric.buildActivity(YoutubeViewActivity::class.java, play.setClassName(app, target)).setup().get()
        var player: RecordingYouTubePlayer? = null
        yt.findViewById<YouTubePlayerView>(R.id.youtube_view).initialize("", object : YouTubePlayer.OnInitializedListener {
            // The cast expects the player handed over here to be a RecordingYouTubePlayer; its
            // loadedVideoId then shows which video was loaded.
            override fun onInitializationSuccess(p: YouTubePlayer.Provider, pl: YouTubePlayer, r: Boolean) { player = pl as RecordingYouTubePlayer }
            // A failure is ignored, so the player stays null and the !! below fails the test.
            override fun onInitializationFailure(p: YouTubePlayer.Provider, e: YouTubeInitializationResult) {}
        })
        assertEquals("Vd3kR8sT1bQ", player!!.loadedVideoId)
    }

    @Test
    fun rulesOfVideoIdAuthorLineAndImageOrder() {
        val a = openDetail(detailIntent("501"))
        val f = page(a, "501")
        val v = f.requireView()
        // Fetches the detail straight from ApiClient, so each variant below differs from the
        // server answer only in the copied fields.
        val news = ApiClient.getClient.getNewsDetail("501").execute().body()!!
        // A watch URL with a time parameter, a short link and a bare id must all yield the same
        // id.
        for (url in listOf("https://www.youtube.com/watch?v=Vd3kR8sT1bQ&t=30", "https://youtu.be/Vd3kR8sT1bQ", "Vd3kR8sT1bQ")) {
            // Calling onSuccess with the getnewsdata tag re-renders the page from the edited model
            // without a network round trip. The author is blank, and the images mix a blank name,
            // an empty name and two file names.
            f.onSuccess("getnewsdata", news.copy(author_name = "", video_url = url,
                news_image = " ", news_image1 = "red.png", news_image2 = "", news_image3 = "green.png"))
            v.click(R.id.constraintLayoutVideo)
            // This time the id is read from the youtubeVideoId extra; next removes each started
            // Intent from the queue, so every loop reads its own tap.
            assertEquals("Vd3kR8sT1bQ", next(a).getStringExtra("youtubeVideoId"))
        }
        // With a blank author, the line keeps only the date, led by a space.
        assertEquals(" 18 Dec 2026 09:20 AM", v.text(R.id.textView_date_time))
        // Blank images are skipped, the others keep their order.
        val slider = v.findViewById<ViewPager>(R.id.view_pager_news_images)
        // Each slide is built through the adapter directly, so the check does not depend on which
        // pages the ViewPager has laid out.
        val order = (0 until slider.adapter!!.count).map {
            val item = slider.adapter!!.instantiateItem(slider, it) as View
            // Glide keeps its request in this tag; the file name is cut from the request's string
            // form, after files/ and before the first comma.
            val request = item.findViewById<View>(R.id.imageView_slide).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)
            request.toString().substringAfter("files/").substringBefore(",")
        }
        // For example, images " ", "red.png", "" and "green.png" leave two slides, with red first.
        assertEquals(listOf("red.png", "green.png"), order)
    }

    @Test
    fun imageOpensFullScreenPagerWithCountAndShare() {
        val a = openDetail(detailIntent("112"))
        page(a, "112").requireView().click(R.id.imageView_slide)
        val open = next(a)
        // Tapping a slide must open FullScreenPagerActivity through an explicit component.
        assertEquals(FullScreenPagerActivity::class.java.name, open.component!!.className)
        val full = Robolectric.buildActivity(FullScreenPagerActivity::class.java, open).setup().get()
        val count = full.findViewById<TextView>(R.id.textView_count)
        // The counter is 1-based over news 112's four images: item 0 shows 1/4, and setting
        // currentItem to 2 shows 3/4.
        waitUntil { count.text.toString() == "1/4" }
        full.findViewById<ViewPager>(R.id.view_pager_full_screen).currentItem = 2
        assertEquals("3/4", count.text.toString())
        // The share tap is made only once the full-screen image has a drawable.
        waitUntil { full.findViewById<ImageView>(R.id.imageView_full_screen).drawable != null }
        full.click(R.id.imageView_toolbar_share_full_screen_pager)
        // Sharing goes through a chooser: the actual share Intent sits in EXTRA_INTENT, and its
        // text starts with the title and a blank line and holds the news link.
        val text = next(full).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.startsWith("Budget session dates announced\n\n") && text.contains("news?nid=112"))
    }

    @Test
    fun shareTextSizeListenAndNightMode() {
        forgetActivitiesOfEarlierTests()
        // Registered before the activity is built, so the language is already known when the
        // screen sets up its engine.
        ShadowTextToSpeech.addLanguageAvailability(Locale("hi"))
        // The controller is kept, unlike in openDetail, so the test can pause and resume the
        // screen and later read the recreated activity.
        val controller = Robolectric.buildActivity(NewsDetailMainActivity::class.java, detailIntent("101")).setup()
        val a = controller.get()
        val v = page(a, "101").requireView()
        // Opens the share dialog, picks one option, and returns the Intent wrapped inside the
        // chooser that the option starts.
        fun share(option: Int): Intent {
            v.click(R.id.imageView_toolbar_share_fragment)
            ShadowDialog.getLatestDialog().findViewById<View>(option).performClick()
            return next(a).getParcelableExtra(Intent.EXTRA_INTENT)!!
        }
        assertTrue(share(R.id.constraintLayoutOther).getStringExtra(Intent.EXTRA_TEXT)!!.contains("news?nid=101"))
        // The Facebook option shares through the sharer web URL rather than as text.
        assertTrue(share(R.id.constraintLayoutFacebook).dataString!!.startsWith("https://www.facebook.com/sharer/sharer.php?u="))

        v.click(R.id.imageView_toolbar_change_text_size_fragment)
        ShadowDialog.getLatestDialog().click(R.id.linearLayout_20b18)
        // The 20b18 choice sets the title to 20, the date to 16 and both content views to 18, in
        // sp; textSize is in pixels, so it is divided by scaledDensity before comparing.
        assertEquals(listOf(20f, 16f, 18f, 18f), listOf(R.id.textView_title, R.id.textView_date_time, R.id.textView_content,
            R.id.textView_content2).map { v.findViewById<TextView>(it).textSize / app.resources.displayMetrics.scaledDensity })

        // The engine reports ready; Hindi is there, so the listen button shows.
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        v.click(R.id.button_listen_news)
        // One phrase of news 101's body is enough to show that the content was spoken.
        assertTrue(tts.lastSpokenText.contains("eleven bills listed for discussion"))
        v.click(R.id.button_listen_news_stop)
        assertTrue(tts.isStopped)
        // After a stop, the listen button must be visible again.
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.button_listen_news).visibility)
        // the engine still speaks after a stop, and after the user left the app and came back
        v.click(R.id.button_listen_news)
        controller.pause().resume()
        v.click(R.id.button_listen_news)
        // Three listen taps, one after the stop and one after the pause and resume, give three
        // spoken texts in total.
        assertEquals(3, tts.spokenTextList.size)

        // Robolectric runs each of the several recreate requests (a device merges them): kept offline,
        // the short-lived screens send no requests whose answers would reach a destroyed one.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        v.click(R.id.imageView_toolbar_night_mode_fragment)
        // The default night mode is a process-wide AppCompatDelegate setting, not one tied to this
        // activity.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // Recreation replaces the activity: the old one is destroyed and the controller ends up
        // holding a new instance.
        waitUntil { a.isDestroyed && controller.get() !== a }
        // The night-mode icon is read from the new activity's decor view, because the old
        // fragment's view belongs to the destroyed activity.
        assertEquals(R.drawable.ic_action_night_mode, controller.get().window.decorView.iconRes(R.id.imageView_toolbar_night_mode))
    }

    @Test
    fun tagRelatedAndAuthorImageOpenTheirScreens() {
        val a = openDetail(detailIntent("112"))
        val v = page(a, "112").requireView()
        v.findViewById<RecyclerView>(R.id.recyclerView_tags_list).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val tag = next(a)
        assertEquals(TagsNewsActivity::class.java.name, tag.component!!.className)
        // The first tag of news 112 must pass id 1 and title Elections as CategoryID and
        // CategoryTitle.
        assertEquals("1" to "Elections", tag.getStringExtra("CategoryID") to tag.getStringExtra("CategoryTitle"))
        val related = v.findViewById<RecyclerView>(R.id.recyclerView_related_articles).findViewHolderForAdapterPosition(0)!!
        // A related item opens through its inner constraintLayoutMain, not through the item view
        // itself; 111 is the first related news of 112.
        related.itemView.click(R.id.constraintLayoutMain)
        assertEquals("111", next(a).getStringExtra("NewsId"))

        val b = openDetail(detailIntent("403"))
        // News 403 has an author image, and tapping it opens the ad image viewer with that image's
        // URL.
        page(b, "403").requireView().click(R.id.imageViewAuthorImage)
        val author = next(b)
        assertTrue(author.getStringExtra("imageUrl")!!.endsWith("/files/purple.png"))
        val full = Robolectric.buildActivity(FullScreenAdsImageActivity::class.java, author).setup().get()
        // For an author image, both the call button and the website button must stay hidden.
        assertEquals(View.GONE, full.findViewById<View>(R.id.imageView_Call).visibility)
        assertEquals(View.GONE, full.findViewById<View>(R.id.imageView_Website).visibility)
    }
}
