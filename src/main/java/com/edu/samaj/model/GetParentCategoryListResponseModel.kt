/*
 * Describes one parent category with its id, name, is_child string and child category list.
 */
package com.edu.samaj.model

import com.edu.samaj.networking.SuperCastClass

import java.io.Serializable
import java.util.ArrayList

/**
 * Serializable also requires each child entry to serialize.
 */
data class GetParentCategoryListResponseModel(
    val cate_id: String,
    val cate_name: String,
    val is_child: String,
    val subcategory: ArrayList<GetChildCategoryListResponseModel>
) : SuperCastClass(), Serializable
