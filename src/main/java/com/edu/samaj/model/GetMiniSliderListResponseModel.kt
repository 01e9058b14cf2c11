/*
 * Wraps a status, a message and a nullable list of mini slider entries.
 */
package com.edu.samaj.model

import com.edu.samaj.networking.SuperCastClass

import java.util.ArrayList

data class GetMiniSliderListResponseModel(
    val message: String?,
    val status: String?,
    val data: ArrayList<HomePageMiniSliderBodyResponseModel>?
) : SuperCastClass()
