/*
 * Main popup reply whose five strings are all nullable, so every use must handle an absent value.
 */
package com.edu.samaj.model

import com.edu.samaj.networking.SuperCastClass

data class MainPopupResponseModel(
    val message: String?,
    val popup: String?,
    val link: String?,
    val mobile: String?,
    val status: String?
) : SuperCastClass()
