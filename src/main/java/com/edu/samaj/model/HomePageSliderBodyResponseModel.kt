/*
 * A slider entry made of four nullable strings, so any use must handle a missing id, slider,
 * mobile or url.
 */
package com.edu.samaj.model

import com.edu.samaj.networking.SuperCastClass

data class HomePageSliderBodyResponseModel(
    val id: String?,
    val slider: String?,
    val mobile: String?,
    val url: String?
) : SuperCastClass()
