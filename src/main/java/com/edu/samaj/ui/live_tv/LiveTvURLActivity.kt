/*
 * Shows a live TV stream in a YouTube player view. getLiveTVUrl checks connectivity and then
 * starts GetLiveTVUrlApiService with this activity as its listener. onSuccess extracts a video id
 * from the returned URL and initializes the player view with the API key. onInitializationSuccess
 * loads that id in full screen and registers a full-screen listener, which stores the player and
 * the full-screen flag that back press relies on. If initialization fails with an error the user
 * can fix, a recovery dialog is shown, and its result triggers another initialization.
 */
package com.edu.samaj.ui.live_tv

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.Toast
import com.edu.samaj.R
import com.edu.samaj.model.GetLiveTVUrlResponseModel
import com.edu.samaj.networking.ApiResponseListener
import com.edu.samaj.networking.SuperCastClass
import com.edu.samaj.utils.CommonUtils
import com.edu.samaj.utils.NetworkCheck
import com.google.android.youtube.player.YouTubeBaseActivity
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView

open class LiveTvURLActivity : YouTubeBaseActivity(), ApiResponseListener, YouTubePlayer.OnInitializedListener {

    /**
     * Empty until onSuccess fills it. It has to be set before initialize runs, because
     * onInitializationSuccess loads whatever value it holds at that point.
     */
    private var videoId: String = ""
    /**
     * Request code given to the recovery dialog and matched in onActivityResult to retry
     * initialization.
     */
    private val RECOVERY_REQUEST = 1
    private  lateinit var youTubeView: YouTubePlayerView
    private var isFullScreen: Boolean = false

    /**
     * Assigned only inside the full-screen listener, so it stays uninitialized until that listener
     * first fires. onBackPressed checks for this.
     */
    private lateinit var youTubePlayer: YouTubePlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CommonUtils.checkAndSetDarkMode(this, null)

        setContentView(R.layout.activity_youtube)

        initViews()
    }

    private fun initViews() {
        youTubeView = findViewById(R.id.youtube_view)
        getLiveTVUrl()
    }

    private fun getLiveTVUrl() {
        if (NetworkCheck.isConnected(this)) {
            // The activity acts as both the context and the listener, so results arrive at
            // onSuccess, onFailure and onException below.
            GetLiveTVUrlApiService().connect(this, this)
        } else {
            Toast.makeText(this, getString(R.string.please_check_internet_connection), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onSuccess(serviceUrl: String?, superCastClass: SuperCastClass?) {
        // Only the "liveTvURL" tag is handled. A blank URL leaves the player uninitialized and
        // shows no message.
        if (serviceUrl.equals("liveTvURL", true)) {
            val response = superCastClass as GetLiveTVUrlResponseModel

            if (response.status!!.equals("Ok", true)) {

                if (response.liveTvURL!!.isNotBlank()) {
                    videoId = CommonUtils.extractVideoIdFromYouTubeUrl(response.liveTvURL)
                    youTubeView.initialize(getString(R.string.google_api_key), this)
                }
            }
        }
    }

    override fun onFailure(message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    override fun onException(message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    private fun showProgressBar() {
        findViewById<ProgressBar>(R.id.progressBarLiveTv).visibility = View.VISIBLE
        // Blocks touches on the whole window while the bar is visible. hideProgressBar clears the
        // same flag.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    private fun hideProgressBar() {
        findViewById<ProgressBar>(R.id.progressBarLiveTv).visibility = View.GONE
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    override fun onInitializationSuccess(provider: YouTubePlayer.Provider, player: YouTubePlayer, wasRestored: Boolean) {
        // A restored player keeps its earlier state, so no video is loaded and the full-screen
        // listener is not registered again.
        if (!wasRestored) {
            player.let {
                it.loadVideo(videoId)
                it.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT)
                it.setFullscreen(true)
                // The lambda parameter shadows the field, which is why the assignment uses
                // this.isFullScreen.
                it.setOnFullscreenListener { isFullScreen ->
                    youTubePlayer = player
                    this.isFullScreen = isFullScreen
                }
            }
        }

    }

    override fun onInitializationFailure(provider: YouTubePlayer.Provider, errorReason: YouTubeInitializationResult) {
        // Errors the user can fix show the library's dialog with RECOVERY_REQUEST. Other errors
        // show a toast with the reason formatted into player_error.
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_REQUEST).show()
        } else {
            val errorMessage = String.format(getString(R.string.player_error), errorReason.toString())
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // resultCode is not checked, so dismissing the recovery dialog in any way also leads to
        // another initialization.
        if (requestCode == RECOVERY_REQUEST) {
            // Retry initialization if user performed a recovery action
            getYouTubePlayerProvider()
            youTubeView.initialize(getString(R.string.google_api_key), this)
        }
    }

    private fun getYouTubePlayerProvider() = youTubeView

    /**
     * In full screen, a back press only leaves full screen. When not in full screen, or before the
     * listener has stored the player, it closes the activity. Inside run, super still refers to
     * the activity's superclass.
     */
    override fun onBackPressed() {
        if (::youTubePlayer.isInitialized) {
            youTubePlayer.run {
                if(isFullScreen){
                    setFullscreen(false)
                }else{
                    super.onBackPressed()
                }
            }
        } else super.onBackPressed()
    }
}
