/*
 * User details from a login reply; all five fields are nullable, so any of them may be absent.
 */
package com.edu.samaj.model

import com.edu.samaj.networking.SuperCastClass

data class LoginResponseModel(
    val id: String?,
    val name: String?,
    val mobile: String?,
    val email: String?,
    val gender: String?
) : SuperCastClass()
