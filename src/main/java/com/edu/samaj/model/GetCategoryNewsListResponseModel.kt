/*
 * Carries a category news response with status, message, count, slider items and news items, each
 * nullable and needing null checks.
 */
package com.edu.samaj.model

import com.edu.samaj.networking.SuperCastClass

import java.util.ArrayList

data class GetCategoryNewsListResponseModel (
    val status:String?,
    val message:String?,
    val count:Int?,
    val slider:ArrayList<CategoryNewsSliderBodyResponseModel>?,
    val data:ArrayList<CategoryNewsBodyResponseModel>?
):SuperCastClass()
