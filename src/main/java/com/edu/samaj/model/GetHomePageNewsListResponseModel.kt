/*
 * Gathers the home page response: message, status, one breaking-news item, slider items,
 * per-category sections and important news, all nullable.
 */
package com.edu.samaj.model

import com.edu.samaj.networking.SuperCastClass

import java.util.ArrayList

data class GetHomePageNewsListResponseModel(
    val message:String?,
    val status:String?,
    val breakingNews:HomePageBreakingNewsResponseModel?,
    val slider:ArrayList<HomePageSliderBodyResponseModel>?,
    val data:ArrayList<HomePageCategoryBodyResponseModel>?,
    val important:ArrayList<CategoryNewsBodyResponseModel>?
):SuperCastClass()
