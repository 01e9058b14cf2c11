package com.edu.samaj.utils

import android.content.Context
import android.net.ConnectivityManager

object NetworkCheck {

    /**
     * True only when there is an active network and it is connected.
     */
    @Suppress("DEPRECATION")
    fun isConnected(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }
}
