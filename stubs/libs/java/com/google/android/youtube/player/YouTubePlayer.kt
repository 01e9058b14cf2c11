// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), written for this
// app: it has only the members the app calls. It plays nothing.
package com.google.android.youtube.player

/**
 * Controls one player. It is handed out by a Provider through OnInitializedListener.
 */
interface YouTubePlayer {

    /** Loads the video with id videoId and starts playing it. */
    fun loadVideo(videoId: String)

    fun setPlayerStyle(style: PlayerStyle)

    /** Enters fullscreen when fullscreen is true, and leaves it when false. */
    fun setFullscreen(fullscreen: Boolean)

    /** listener is told of each fullscreen change, with the new state. */
    fun setOnFullscreenListener(listener: OnFullscreenListener)

    /** Something that can set up a player, such as a YouTubePlayerView. */
    interface Provider {
        /** Sets up a player and reports the outcome to listener. */
        fun initialize(developerKey: String, listener: OnInitializedListener)
    }

    interface OnInitializedListener {
        /** wasRestored is true when the player kept its state from before, such as its video. */
        fun onInitializationSuccess(provider: Provider, player: YouTubePlayer, wasRestored: Boolean)

        fun onInitializationFailure(provider: Provider, errorReason: YouTubeInitializationResult)
    }

    fun interface OnFullscreenListener {
        fun onFullscreen(isFullscreen: Boolean)
    }

    /** Which controls the player shows over the video. */
    enum class PlayerStyle {
        DEFAULT
    }
}
