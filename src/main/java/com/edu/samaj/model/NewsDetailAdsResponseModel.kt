/*
 * Ad for a news detail where status and ad are never null and the rest are optional; it also
 * implements Serializable so Java serialization can write it.
 */
package com.edu.samaj.model

import com.edu.samaj.networking.SuperCastClass

import java.io.Serializable

data class NewsDetailAdsResponseModel(
    val status: String,
    val mobile: String?,
    val title: String?,
    val url: String?,
    val ad: String
) : SuperCastClass(), Serializable
