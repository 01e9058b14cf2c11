/*
 * Plays the live FM stream opened from the drawer, using Robolectric's MediaPlayer shadow. Play
 * and stop buttons swap visibility as playback starts and ends. The back key first stops a playing
 * stream and only finishes the activity when pressed with nothing playing.
 */
package com.edu.samaj.ui.live_fm

import android.view.View
import com.edu.samaj.R
import com.edu.samaj.startFromDrawer
import com.edu.samaj.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class LiveFmURLActivityTest {

    @Test
    fun drawerLiveFmPlaysAndStopsStreamAndBackStopsFirst() {
        // The shadow rejects data sources it has no info for, so the stream URL is registered with
        // a 60000 ms duration and a 100 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(
            DataSource.toDataSource("https://prclive1.listenon.in/"), ShadowMediaPlayer.MediaInfo(60000, 100)
        )
        val fm = startFromDrawer("Live FM", LiveFmURLActivity::class.java)
        val play = fm.findViewById<View>(R.id.button_listen_news)
        val stop = fm.findViewById<View>(R.id.button_listen_news_stop)
        play.performClick()
        // fm.mp is read after the click because playing creates the player.
        val first = fm.mp
        // The preparation delay means the state reaches STARTED only after the main looper runs,
        // hence the wait.
        waitUntil(30000) { shadowOf(first).state == State.STARTED }
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE), listOf(play.visibility, stop.visibility))

        stop.performClick()
        // Stop releases the player at once, leaving it in END.
        assertEquals(State.END, shadowOf(first).state)
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE), listOf(play.visibility, stop.visibility))

        play.performClick()
        // Each play builds a new MediaPlayer instead of reusing the released one.
        assertNotSame(first, fm.mp)
        waitUntil(30000) { shadowOf(fm.mp).state == State.STARTED }
        // Back while playing only stops and releases the stream; the activity stays open.
        fm.onBackPressed()
        assertEquals(State.END, shadowOf(fm.mp).state)
        assertEquals(View.VISIBLE, play.visibility)
        assertFalse(fm.isFinishing)
        // With nothing playing, back finishes the activity.
        fm.onBackPressed()
        assertTrue(fm.isFinishing)
    }
}
