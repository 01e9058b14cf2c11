/*
 * News tag whose id and name are both non-null; data class equality compares both fields.
 */
package com.edu.samaj.model

import com.edu.samaj.networking.SuperCastClass

data class NewsTagsBodyResponseModel(
    val id: String,
    val name: String
) : SuperCastClass()
