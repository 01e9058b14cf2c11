// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), written for this
// app: it has only the members the app calls. It plays nothing.
package com.google.android.youtube.player

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog

/**
 * Why a player could or could not be set up. toString gives the constant's name.
 */
enum class YouTubeInitializationResult(private val userRecoverable: Boolean) {
    SUCCESS(false),

    /** The user can fix this, for example by installing the YouTube app. */
    SERVICE_MISSING(true),

    INTERNAL_ERROR(false);

    /** true when the user can fix the error through getErrorDialog. */
    val isUserRecoverableError: Boolean
        @JvmName("userRecoverableError") get() = userRecoverable

    /** The same as the property: the app reads it both ways. */
    fun isUserRecoverableError(): Boolean = userRecoverable

    /**
     * A dialog telling the user about the error. requestCode is the one the activity would get
     * back in onActivityResult after a recovery; the stand-in's dialog starts nothing.
     */
    fun getErrorDialog(activity: Activity, requestCode: Int): Dialog =
        AlertDialog.Builder(activity)
            .setMessage("YouTube player error: $name")
            .setPositiveButton(android.R.string.ok, null)
            .create()
}
