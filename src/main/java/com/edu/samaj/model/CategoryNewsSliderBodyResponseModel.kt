package com.edu.samaj.model

import com.edu.samaj.networking.SuperCastClass

/**
 * Carries id, slider, mobile and website as strings, each of which may be null.
 */
data class CategoryNewsSliderBodyResponseModel(val id:String?, val slider:String?, val mobile:String?, val website:String?) : SuperCastClass()
