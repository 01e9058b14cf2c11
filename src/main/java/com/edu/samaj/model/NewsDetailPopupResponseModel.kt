/*
 * Popup ad for a news detail with all five strings nullable, unlike the non-null ad in the ads
 * model.
 */
package com.edu.samaj.model

import com.edu.samaj.networking.SuperCastClass

data class NewsDetailPopupResponseModel(
    val message: String?,
    val ad: String?,
    val mobile: String?,
    val url: String?,
    val status: String?
) : SuperCastClass()
