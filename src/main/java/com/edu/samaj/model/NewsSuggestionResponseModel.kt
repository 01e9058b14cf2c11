/*
 * Message and status from a news suggestion reply, both nullable.
 */
package com.edu.samaj.model

import com.edu.samaj.networking.SuperCastClass

data class NewsSuggestionResponseModel(
    val message: String?,
    val status: String?
) : SuperCastClass()
