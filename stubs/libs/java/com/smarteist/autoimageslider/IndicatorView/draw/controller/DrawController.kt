// Stand-in for the com.smarteist.autoimageslider library (AutoImageSlider), written for this app:
// it has only the members the app calls.
package com.smarteist.autoimageslider.IndicatorView.draw.controller

/**
 * Holds the listener type for taps on the page indicator of a SliderView.
 */
class DrawController private constructor() {

    /**
     * Told which page's indicator dot was tapped.
     */
    fun interface ClickListener {
        fun onIndicatorClicked(position: Int)
    }
}
