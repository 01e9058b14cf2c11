package com.edu.samaj.utils

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatDelegate

import java.util.regex.Pattern

object CommonUtils {

    /**
     * Captures the 11-character id after "v=" in a watch link's query, after youtu.be/, or after
     * /embed/.
     */
    private val youTubeVideoIdPattern: Pattern =
        Pattern.compile("(?:[?&]v=|youtu\\.be/|/embed/)([A-Za-z0-9_-]{11})")

    /**
     * Applies the night mode the user stored with the in-app toggle: yes or no once the user has
     * changed it, otherwise MODE_NIGHT_FOLLOW_SYSTEM. Returns the mode passed to
     * setDefaultNightMode, so it equals AppCompatDelegate.getDefaultNightMode() until the mode is
     * changed again. Call it before setContentView. setDefaultNightMode itself updates every
     * AppCompat screen already created, so activity is not needed for that and may be null.
     */
    fun checkAndSetDarkMode(context: Context, @Suppress("UNUSED_PARAMETER") activity: Activity?): Int {
        val commonSharedPreference = CommonSharedPreference()
        val mode = if (commonSharedPreference.getIsDarkModeUserChangedSharedPref(context)) {
            if (commonSharedPreference.getIsDarkModeOnSharedPref(context)) {
                AppCompatDelegate.MODE_NIGHT_YES
            } else {
                AppCompatDelegate.MODE_NIGHT_NO
            }
        } else {
            AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        }
        AppCompatDelegate.setDefaultNightMode(mode)
        return mode
    }

    /**
     * Hides the keyboard from the activity's window, whichever view has focus.
     */
    fun hideSoftKeyboard(activity: Activity) {
        val inputMethodManager =
            activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
    }

    /**
     * Returns the video id from https://www.youtube.com/watch?v=ID, https://youtu.be/ID and
     * .../embed/ID links. Anything else, a bare id included, comes back trimmed but otherwise
     * unchanged, and null gives an empty string.
     */
    fun extractVideoIdFromYouTubeUrl(url: String?): String {
        if (url.isNullOrBlank()) {
            return ""
        }
        val matcher = youTubeVideoIdPattern.matcher(url)
        return if (matcher.find()) {
            matcher.group(1)!!
        } else {
            url.trim()
        }
    }
}
