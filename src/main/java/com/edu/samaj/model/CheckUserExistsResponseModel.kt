package com.edu.samaj.model

import com.edu.samaj.networking.SuperCastClass

/**
 * Status texts plus an optional nested LoginResponseModel, every field nullable.
 */
data class CheckUserExistsResponseModel(val userExists:String?, val status:String?, val message:String?, val data:LoginResponseModel?) : SuperCastClass()
