package com.edu.samaj.model

import com.edu.samaj.networking.SuperCastClass

/**
 * Pairs a category id with its category text, both non-null.
 */
data class EPaperCategoryResponseModel(val id: String, val category:String) : SuperCastClass()
