/*
 * Pairs a breaking-news id string with an ad string.
 */
package com.edu.samaj.model

import com.edu.samaj.networking.SuperCastClass

data class HomePageBreakingNewsResponseModel(
    val id: String,
    val ad: String
) : SuperCastClass()
