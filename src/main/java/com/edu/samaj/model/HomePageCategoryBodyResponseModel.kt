/*
 * Groups a category's news list with its name, id and is_horizontal string.
 */
package com.edu.samaj.model

import com.edu.samaj.networking.SuperCastClass

import java.util.ArrayList

/**
 * isADTYpe is the only mutable property and defaults to false when omitted.
 */
data class HomePageCategoryBodyResponseModel(
    val cate_name: String,
    val cate_id: String,
    val is_horizontal: String,
    val news: ArrayList<CategoryNewsBodyResponseModel>,
    var isADTYpe: Boolean = false
) : SuperCastClass()
