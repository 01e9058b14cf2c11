/*
 * Carries three policy texts, each nullable, typed as a SuperCastClass subtype.
 */
package com.edu.samaj.model

import com.edu.samaj.networking.SuperCastClass

data class PrivacyPolicyResponseModel(
    val privacy_policy: String?,
    val about_us: String?,
    val terms_and_conditions: String?,
) : SuperCastClass()
