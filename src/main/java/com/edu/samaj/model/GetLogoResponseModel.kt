/*
 * Carries a status, a message, and separate day and night logo URLs, all nullable and
 * serializable.
 */
package com.edu.samaj.model

import com.edu.samaj.networking.SuperCastClass

import java.io.Serializable

data class GetLogoResponseModel(
    val status: String?,
    val message: String?,
    val dayLogoURL: String?,
    val nightLogoURL: String?
) : SuperCastClass(), Serializable
