/*
 * Holds one e-paper entry as three non-null strings: id, category and epaper.
 */
package com.edu.samaj.model

import com.edu.samaj.networking.SuperCastClass

data class EPaperResponseModel(
    val id:String,
    val category:String,
    val epaper:String
):SuperCastClass()
