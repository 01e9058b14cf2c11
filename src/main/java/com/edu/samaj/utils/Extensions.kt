package com.edu.samaj.utils

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes

/**
 * Inflates layoutRes with this ViewGroup as parent, so the root's layout params are kept, and
 * attaches it only when attachToRoot is true. Adapters pass false and let RecyclerView attach it.
 */
fun ViewGroup.inflate(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View {
    return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
}
