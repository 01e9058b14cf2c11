// Stand-in for the com.smarteist.autoimageslider library (AutoImageSlider), written for this app:
// it has only the members the app calls.
package com.smarteist.autoimageslider.IndicatorView.animation.type

/**
 * How the page indicator animates. The stand-in's dots switch colour at once whatever is chosen.
 */
enum class IndicatorAnimationType {
    SLIDE
}
