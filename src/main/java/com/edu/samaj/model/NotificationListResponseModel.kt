/*
 * Holds a notification list reply; status, message and list may each be null.
 */
package com.edu.samaj.model

import com.edu.samaj.networking.SuperCastClass

data class NotificationListResponseModel(
    val status: String?,
    val message: String?,
    val data: List<NotificationBodyResponseModel>?,
) : SuperCastClass()
