/*
 * Holds an OTP send reply; the OTP arrives as a nullable string.
 */
package com.edu.samaj.model

import com.edu.samaj.networking.SuperCastClass

data class SendOTPResponseModel(
    val status: String?,
    val otp: String?,
    val message: String?
) : SuperCastClass()
