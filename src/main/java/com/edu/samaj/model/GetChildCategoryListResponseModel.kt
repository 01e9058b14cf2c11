/*
 * Pairs a subcategory id with its name, both non-null, and supports Java serialization.
 */
package com.edu.samaj.model

import com.edu.samaj.networking.SuperCastClass

import java.io.Serializable

data class GetChildCategoryListResponseModel(
    val sub_cate_id:String,
    val subcategory_name:String
):SuperCastClass(),Serializable
