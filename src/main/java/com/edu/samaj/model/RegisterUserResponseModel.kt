/*
 * Wraps a registration reply whose data reuses the LoginResponseModel shape.
 */
package com.edu.samaj.model

import com.edu.samaj.networking.SuperCastClass

data class RegisterUserResponseModel(
    val status: String?,
    val message: String?,
    val data: LoginResponseModel?
) : SuperCastClass()
