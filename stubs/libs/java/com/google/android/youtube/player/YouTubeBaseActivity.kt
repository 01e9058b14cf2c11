// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), written for this
// app: it has only the members the app calls. It plays nothing.
package com.google.android.youtube.player

import android.app.Activity

/**
 * Base class for an activity that shows a YouTubePlayerView. The stand-in adds nothing to
 * Activity, since its players have no playback to pause or release.
 */
open class YouTubeBaseActivity : Activity()
