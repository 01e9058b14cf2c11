/*
 * Wraps e-paper entries with message and status, and any of these may be null.
 */
package com.edu.samaj.model

import com.edu.samaj.networking.SuperCastClass

import java.util.ArrayList

data class GetEPaperResponseModel(
    val message:String?,
    val status:String?,
    val data:ArrayList<EPaperResponseModel>?
):SuperCastClass()
