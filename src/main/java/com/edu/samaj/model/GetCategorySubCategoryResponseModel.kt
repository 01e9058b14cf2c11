/*
 * Wraps parent categories with status and message and supports Java serialization only if the
 * listed elements are serializable too.
 */
package com.edu.samaj.model

import com.edu.samaj.networking.SuperCastClass

import java.io.Serializable
import java.util.ArrayList

data class GetCategorySubCategoryResponseModel(
    val status:String?,
    val message:String?="",
    val data:ArrayList<GetParentCategoryListResponseModel>?
):SuperCastClass(),Serializable
