/*
 * Holds the detail of one news item: heading, text, author, date, several image and link strings,
 * a list of tags and a list of related category news entries.
 */
package com.edu.samaj.model

import com.edu.samaj.networking.SuperCastClass

import java.util.ArrayList

/**
 * Only status and message are typed as nullable; every other property is non-null in Kotlin.
 */
data class GetNewsDetailResponseModel(
    val status: String?,
    val message: String?,
    val imageurl: String,
    val nid: String,
    val news_heading: String,
    val category_name: String,
    val news_description: String,
    val nexnewstid: String,
    val video_url: String,
    val author_name: String,
    val author_image: String,
    val news_date: String,
    val news_image: String,
    val news_image1: String,
    val news_image2: String,
    val news_image3: String,
    val newsurl: String,
    val tags: ArrayList<NewsTagsBodyResponseModel>,
    val related: ArrayList<CategoryNewsBodyResponseModel>
) : SuperCastClass()
