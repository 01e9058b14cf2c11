/*
 * Plays a live audio stream in a screen-on activity with a play button and a stop button, and only
 * one of them is visible at a time. listenNews builds a new MediaPlayer, prepares it
 * asynchronously and starts it when it is prepared. stopListenNews releases the player and clears
 * isPlaying. The isPlaying flag stops a second player from being built while one is active. Pause,
 * stop and destroy each release the player and leave the buttons as they are.
 */
package com.edu.samaj.ui.live_fm

import android.media.MediaPlayer
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.edu.samaj.R
import com.edu.samaj.utils.CommonUtils
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.io.IOException

open class LiveFmURLActivity : AppCompatActivity() {

    /**
     * True from the moment listenNews starts building a player, before preparation finishes, until
     * stopListenNews resets it.
     */
    var isPlaying: Boolean = false
    /**
     * Assigned only in listenNews, so it stays uninitialized until the first tap on the play
     * button.
     */
    lateinit var mp: MediaPlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CommonUtils.checkAndSetDarkMode(this, null)
        setContentView(R.layout.activity_fm)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        initViews()
    }

    private fun initViews() {
        findViewById<FloatingActionButton>(R.id.button_listen_news).setOnClickListener { listenNews() }
        findViewById<FloatingActionButton>(R.id.button_listen_news_stop).setOnClickListener { stopListenNews(true) }
    }

    /**
     * While playing, the first back press only stops playback and shows the play button again. A
     * later press closes the activity.
     */
    override fun onBackPressed() {
        if (isPlaying) {
            stopListenNews(true)
        } else
            super.onBackPressed()
    }

    private fun listenNews() {

        // When a player is already active, no new one is built and only the button swap below
        // runs.
        if (!isPlaying) {
            isPlaying = true
            try {
                mp = MediaPlayer()
                mp.setDataSource("https://prclive1.listenon.in/")
                mp.prepareAsync()
                mp.setOnPreparedListener { mp.start() }
            } catch (e: IOException) {
                Log.e("LiveFM", "prepare() failed")
            }
        }
        findViewById<FloatingActionButton>(R.id.button_listen_news_stop).visibility = View.VISIBLE
        findViewById<FloatingActionButton>(R.id.button_listen_news).visibility = View.INVISIBLE
    }

    private fun stopListenNews(updateUi: Boolean) {
        // The player only exists once playback has been started
        if (::mp.isInitialized) mp.release()
        isPlaying = false
        // The lifecycle callbacks pass false, so the buttons keep their state. Only the stop
        // button and a back press pass true and swap the buttons.
        if (updateUi) {
            findViewById<FloatingActionButton>(R.id.button_listen_news_stop).visibility = View.INVISIBLE
            findViewById<FloatingActionButton>(R.id.button_listen_news).visibility = View.VISIBLE
        }
    }

    override fun onPause() {
        super.onPause()
        System.gc()
        Runtime.getRuntime().gc()
        // This runs from onPause, onStop and onDestroy, so it can run several times. Resetting
        // isPlaying lets listenNews build a fresh player on return.
        stopListenNews(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        System.gc()
        Runtime.getRuntime().gc()
        stopListenNews(false)
    }

    override fun onStop() {
        super.onStop()
        System.gc()
        Runtime.getRuntime().gc()
        stopListenNews(false)
    }

}
