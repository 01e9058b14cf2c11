/*
 * Groups eight ad slots for a news detail response, along with a status and a message.
 */
package com.edu.samaj.model

import com.edu.samaj.networking.SuperCastClass

import java.io.Serializable

/**
 * Unlike status and message, all eight ad slots are non-null, and message defaults to an empty
 * string only when a Kotlin caller omits it.
 */
data class GetNewsDetailAdsResponseModel(
    val status: String?,
    val message: String? = "",
    val ad1: NewsDetailAdsResponseModel,
    val ad2: NewsDetailAdsResponseModel,
    val ad3: NewsDetailAdsResponseModel,
    val ad4: NewsDetailAdsResponseModel,
    val top_ad: NewsDetailAdsResponseModel,
    val middle_ad: NewsDetailAdsResponseModel,
    val footer_ad: NewsDetailAdsResponseModel,
    val heading_ad: NewsDetailAdsResponseModel
) : SuperCastClass(), Serializable
