// Stand-in for the com.smarteist.autoimageslider library (AutoImageSlider), written for this app:
// it has only the members the app calls.
package com.smarteist.autoimageslider

/**
 * Page transition a SliderView plays when it moves from one page to the next.
 */
enum class SliderAnimations {
    /** Plain horizontal slide. */
    SIMPLETRANSFORMATION,

    /** Pages turn like the outer faces of a cube. */
    CUBEOUTROTATIONTRANSFORMATION
}
