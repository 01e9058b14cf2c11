/*
 * Plays one YouTube video whose id arrives in the "youtubeVideoId" extra. onCreate applies dark
 * mode and the layout, then initViews stores the id and starts asynchronous player initialization
 * with the API key. On success the video is loaded unless the player state was restored. A
 * recoverable failure shows a dialog whose result triggers a retry in onActivityResult, and any
 * other failure shows a toast. Back leaves fullscreen first once the fullscreen listener has
 * stored the player.
 */
package com.edu.samaj.ui.news_detail

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.edu.samaj.R
import com.edu.samaj.utils.CommonUtils
import com.google.android.youtube.player.YouTubeBaseActivity
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView

open class YoutubeViewActivity : YouTubeBaseActivity(), YouTubePlayer.OnInitializedListener {
    private lateinit var youTubeView: YouTubePlayerView
    /**
     * Stays empty when the extra is missing or blank, in which case initialize is never called.
     */
    private var videoId = ""
    /**
     * Request code shared by the error dialog and onActivityResult.
     */
    private val RECOVERY_REQUEST = 1
    private var isFullScreen = false
    /**
     * Assigned only inside the fullscreen listener, so it stays uninitialized until the first
     * fullscreen change.
     */
    lateinit var youTubePlayer: YouTubePlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CommonUtils.checkAndSetDarkMode(this,null)
        setContentView(R.layout.activity_youtube)
        // bind views
        initViews();
    }

    private fun initViews() {
        // bind view
        youTubeView = findViewById(R.id.youtube_view)
        // This local shadows the field, so this.videoId is needed to store it.
        val videoId = intent.getStringExtra("youtubeVideoId")
        if (!videoId.isNullOrBlank()){
            this.videoId = videoId
            youTubeView.initialize(getString(R.string.google_api_key), this)
        }

    }

    override fun onInitializationSuccess(
        provider: YouTubePlayer.Provider,
        player: YouTubePlayer,
        wasRestored: Boolean
    ) {
        // do any work here to cue video, play video, etc.

        if (!wasRestored) {
            // Skipped when wasRestored is true, since the player then resumes its saved state.
            player.loadVideo(videoId)
            player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT)

            player.setOnFullscreenListener {
                youTubePlayer = player
                isFullScreen = it
            }

        }
    }

    override fun onInitializationFailure(
        provider: YouTubePlayer.Provider,
        errorReason: YouTubeInitializationResult
    ) {
        // print or show error if initialization failed
        if (errorReason.isUserRecoverableError) {
            // Let the user resolve the error; the result comes back in onActivityResult()
            errorReason.getErrorDialog(this, RECOVERY_REQUEST).show()
        } else { // Handle other errors
            val errorMessage = String.format(getString(R.string.player_error), errorReason.toString())
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Other request codes are ignored.
        if (requestCode == RECOVERY_REQUEST) { // Retry initialization if user performed a recovery action
            // youTubeView is already set because initViews runs in onCreate.
            val youTubeView = getYouTubePlayerProvider()!!
            youTubeView.initialize(getString(R.string.google_api_key), this)
        }

    }

    private fun getYouTubePlayerProvider(): YouTubePlayerView? {
        return youTubeView
    }

    override fun onBackPressed() {
        // While fullscreen, back exits fullscreen instead of closing the activity.
        if (::youTubePlayer.isInitialized){
            if (isFullScreen){
                youTubePlayer.setFullscreen(false)
            }else{
                super.onBackPressed()
            }
        }else{
            super.onBackPressed()
        }

    }
}
