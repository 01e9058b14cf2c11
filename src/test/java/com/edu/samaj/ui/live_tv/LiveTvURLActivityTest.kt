/*
 * Tests the live TV screen opened from the drawer and the YouTube id parser it relies on. playerOf
 * gets the player by initializing the view again with a listener of its own, and the test reads
 * the loaded id and fullscreen flag from it. Back leaves fullscreen before it finishes the
 * activity. A failed link call is also covered.
 */
package com.edu.samaj.ui.live_tv

import android.os.Looper
import com.edu.samaj.R
import com.edu.samaj.callFails
import com.edu.samaj.utils.CommonUtils
import com.edu.samaj.startFromDrawer
import com.edu.samaj.waitUntil
import com.google.android.youtube.player.RecordingYouTubePlayer
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LiveTvURLActivityTest {

    /** The player the view hands out: initialize again with a listener of our own. */
    private fun playerOf(view: YouTubePlayerView): RecordingYouTubePlayer {
        // player is read right after initialize returns, so the success callback has to run during
        // that call; a null left here makes the cast below throw.
        var player: YouTubePlayer? = null
        view.initialize("key", object : YouTubePlayer.OnInitializedListener {
            override fun onInitializationSuccess(p: YouTubePlayer.Provider, pl: YouTubePlayer, r: Boolean) { player = pl }
            override fun onInitializationFailure(p: YouTubePlayer.Provider, e: YouTubeInitializationResult) {}
        })
        return player as RecordingYouTubePlayer
    }

    @Test
    fun drawerLiveTvPlaysLiveIdFullScreenAndBackLeavesFullScreenFirst() {
        val tv = startFromDrawer("Live TV", LiveTvURLActivity::class.java)
        val player = playerOf(tv.findViewById(R.id.youtube_view))
        // The video id arrives after the link call, so the wait allows up to 30000 ms.
        waitUntil(30000) { player.loadedVideoId != null }
        assertEquals("Lv7xQ2mN9pA", player.loadedVideoId)
        assertTrue(player.isFullscreen)

        // The first back only leaves fullscreen and keeps the activity.
        tv.onBackPressed()
        assertFalse(player.isFullscreen)
        assertFalse(tv.isFinishing)
        // Idling the looper runs the work posted by the fullscreen change before the second back.
        shadowOf(Looper.getMainLooper()).idle()
        tv.onBackPressed()
        assertTrue(tv.isFinishing)
    }

    @Test
    fun videoIdIsTakenFromEachLinkShape() {
        val id = "Lv7xQ2mN9pA"
        // Each URL is also the assertion message, so a failure names the link shape that broke.
        for (url in listOf(
            "https://www.youtube.com/watch?v=$id", "https://m.youtube.com/watch?feature=share&v=$id&t=5",
            "https://youtu.be/$id?t=10", "https://www.youtube.com/embed/$id", " $id "
        )) assertEquals(url, id, CommonUtils.extractVideoIdFromYouTubeUrl(url))
        // A null link gives an empty id rather than an exception.
        assertEquals("", CommonUtils.extractVideoIdFromYouTubeUrl(null))
        // A link in none of the YouTube shapes is returned unchanged.
        assertEquals("https://example.com/live", CommonUtils.extractVideoIdFromYouTubeUrl("https://example.com/live"))
    }

    @Test
    fun failedLinkCallIsTold() {
        // Building and starting the activity sends the link request that is made to fail.
        callFails { Robolectric.buildActivity(LiveTvURLActivity::class.java).setup() }
    }
}
