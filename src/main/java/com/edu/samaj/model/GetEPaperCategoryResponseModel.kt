/*
 * Wraps the e-paper category list with message and status, and any of these may be null.
 */
package com.edu.samaj.model

import com.edu.samaj.networking.SuperCastClass

import java.util.ArrayList

data class GetEPaperCategoryResponseModel(
    val message:String?,
    val status:String?,
    val data:ArrayList<EPaperCategoryResponseModel>?
):SuperCastClass()
