/*
 * Carries important news with status, message and count, reusing the category news item type, with
 * every field nullable.
 */
package com.edu.samaj.model

import com.edu.samaj.networking.SuperCastClass

import java.util.ArrayList

data class GetImportantNewsListResponseModel(
    val status:String?,
    val message:String?,
    val count:Int?,
    val data:ArrayList<CategoryNewsBodyResponseModel>?
):SuperCastClass()
