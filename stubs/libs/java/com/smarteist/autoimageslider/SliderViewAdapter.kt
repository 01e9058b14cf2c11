// Stand-in for the com.smarteist.autoimageslider library (AutoImageSlider), written for this app:
// it has only the members the app calls.
package com.smarteist.autoimageslider

import android.view.View
import android.view.ViewGroup

/**
 * Supplies the pages of a SliderView. Each page gets a new view holder from onCreateViewHolder,
 * which onBindViewHolder then fills for its position.
 */
abstract class SliderViewAdapter<VH : SliderViewAdapter.ViewHolder> {

    /** Set by the SliderView showing this adapter, so notifyDataSetChanged can reach it. */
    internal var dataSetChangedCallback: (() -> Unit)? = null

    /**
     * parent is the pager the page will be added to.
     */
    abstract fun onCreateViewHolder(parent: ViewGroup?): VH

    abstract fun onBindViewHolder(viewHolder: VH, position: Int)

    abstract fun getCount(): Int

    /**
     * Rebuilds every page and the indicator dots from the adapter's current data.
     */
    fun notifyDataSetChanged() {
        dataSetChangedCallback?.invoke()
    }

    /** Makes and fills the page for position. */
    internal fun createPage(parent: ViewGroup, position: Int): ViewHolder {
        val viewHolder = onCreateViewHolder(parent)
        onBindViewHolder(viewHolder, position)
        return viewHolder
    }

    /**
     * One page. itemView is what the slider shows for it.
     */
    abstract class ViewHolder(val itemView: View)
}
