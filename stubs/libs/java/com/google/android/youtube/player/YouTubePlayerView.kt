// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), written for this
// app: it has only the members the app calls. It plays nothing.
package com.google.android.youtube.player

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The view a player would draw in. initialize succeeds at once: the listener gets this view's
 * RecordingYouTubePlayer, the same one on every call, with wasRestored false.
 */
class YouTubePlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), YouTubePlayer.Provider {

    private val player = RecordingYouTubePlayer()

    /** developerKey is not checked. */
    override fun initialize(developerKey: String, listener: YouTubePlayer.OnInitializedListener) {
        listener.onInitializationSuccess(this, player, false)
    }
}
