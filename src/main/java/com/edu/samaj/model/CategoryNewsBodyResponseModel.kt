package com.edu.samaj.model

import com.edu.samaj.networking.SuperCastClass

/**
 * One news item: heading, author, image, id, date and video URL, all non-null strings.
 */
data class CategoryNewsBodyResponseModel(val news_heading:String, val author_name:String, val news_image:String, val nid:String, val news_date:String, val video_url:String) : SuperCastClass()
