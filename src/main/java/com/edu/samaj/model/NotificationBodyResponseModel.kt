/*
 * One notification with six nullable fields, including type and nid, so each field needs a null
 * check before use.
 */
package com.edu.samaj.model

import com.edu.samaj.networking.SuperCastClass

data class NotificationBodyResponseModel(
    val title: String?,
    val message: String?,
    val time: String?,
    val image: String?,
    val type: String?,
    val nid: String?
) : SuperCastClass()
