// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), written for this
// app: it has only the members the app calls. It plays nothing.
package com.google.android.youtube.player

import android.os.Handler
import android.os.Looper

/**
 * The player a YouTubePlayerView hands out. It plays nothing: it records what it was asked to do
 * so that tests can read it.
 */
class RecordingYouTubePlayer : YouTubePlayer {

    /** The id last passed to loadVideo, or null before any. */
    var loadedVideoId: String? = null
        private set

    var playerStyle: YouTubePlayer.PlayerStyle = YouTubePlayer.PlayerStyle.DEFAULT
        private set

    /** The state last passed to setFullscreen; false at first. */
    var isFullscreen: Boolean = false
        private set

    private var fullscreenListener: YouTubePlayer.OnFullscreenListener? = null

    override fun loadVideo(videoId: String) {
        loadedVideoId = videoId
    }

    override fun setPlayerStyle(style: YouTubePlayer.PlayerStyle) {
        playerStyle = style
    }

    /** Records fullscreen; the fullscreen listener, if one is set, hears of it once the view has switched. */
    override fun setFullscreen(fullscreen: Boolean) {
        isFullscreen = fullscreen
        Handler(Looper.getMainLooper()).post { fullscreenListener?.onFullscreen(fullscreen) }
    }

    override fun setOnFullscreenListener(listener: YouTubePlayer.OnFullscreenListener) {
        fullscreenListener = listener
    }
}
