/*
 * Lists tags where both the list and each element may be null.
 */
package com.edu.samaj.model

import com.edu.samaj.networking.SuperCastClass

data class TagsListResponseModel(
    val status: String?,
    val message: String?,
    val data: List<NewsTagsBodyResponseModel?>?
) : SuperCastClass()
