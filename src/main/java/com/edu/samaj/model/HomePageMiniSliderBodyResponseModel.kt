/*
 * Non-null image and link pair for one mini slider entry, typed as a SuperCastClass.
 */
package com.edu.samaj.model

import com.edu.samaj.networking.SuperCastClass

data class HomePageMiniSliderBodyResponseModel(
    val image: String,
    val link: String
) : SuperCastClass()
