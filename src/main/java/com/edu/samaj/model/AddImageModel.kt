/*
 * Pairs a list position with an image Uri and a bitmap, either of which may be null.
 */
package com.edu.samaj.model

import android.graphics.Bitmap
import android.net.Uri
import com.edu.samaj.networking.SuperCastClass

data class AddImageModel(val position: Int, val imageUri: Uri?, val bitmap: Bitmap?) :
    SuperCastClass() {
}
