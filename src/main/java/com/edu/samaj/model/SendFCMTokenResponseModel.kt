/*
 * Holds one message string, declared non-nullable unlike these other replies.
 */
package com.edu.samaj.model

import com.edu.samaj.networking.SuperCastClass

data class SendFCMTokenResponseModel(
    val message: String
) : SuperCastClass()
