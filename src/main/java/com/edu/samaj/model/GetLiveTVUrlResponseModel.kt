/*
 * Holds a live TV response's status and stream URL, both nullable.
 */
package com.edu.samaj.model

import com.edu.samaj.networking.SuperCastClass

data class GetLiveTVUrlResponseModel(
    val status: String?,
    val liveTvURL: String?
) : SuperCastClass()
