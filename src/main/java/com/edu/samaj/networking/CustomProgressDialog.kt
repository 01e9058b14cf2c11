package com.edu.samaj.networking

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ProgressBar

/**
 * A dialog that shows only an indeterminate spinner on a transparent window. The API services
 * create it from their stored context, which they keep nullable, so context must be set by then.
 */
class CustomProgressDialog(context: Context?) : Dialog(context!!) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val progressBar = ProgressBar(this.context)
        progressBar.isIndeterminate = true
        setContentView(progressBar)
    }
}
