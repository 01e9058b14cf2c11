/*
 * Sends a check-user-exists request for a mobile number and token, shows a blocking progress
 * dialog while it runs, and reports the outcome to a single listener. connect stores the context
 * and listener, enqueues the Retrofit call with this object as its callback, and then shows the
 * dialog. onResponse or onFailure dismisses the dialog and routes the result to the listener's
 * onSuccess, onFailure or onException. The context and listener are only set by connect, so
 * connect must run before any callback.
 */
package com.edu.samaj.ui.verify_phone_number

import android.content.Context
import com.edu.samaj.R
import com.edu.samaj.model.CheckUserExistsResponseModel
import com.edu.samaj.networking.ApiClient
import com.edu.samaj.networking.ApiResponseListener
import com.edu.samaj.networking.CustomProgressDialog
import com.edu.samaj.networking.SuperCastClass
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CheckUserExistsApiService : Callback<CheckUserExistsResponseModel> {
    private var dialog: CustomProgressDialog? = null
    private var context: Context? = null
    private var apiResponseListener: ApiResponseListener? = null

    private fun showProgressDialog() {
        dialog = CustomProgressDialog(context)
        // The dialog cannot be closed by an outside touch or by back, so it stays up until a
        // callback dismisses it.
        dialog!!.setCanceledOnTouchOutside(false)
        dialog!!.setCancelable(false)
        if (dialog != null) {
            dialog!!.show()
        }
    }

    private fun dismissProgressDialog() {
        if (dialog != null) {
            if (dialog!!.isShowing) {
                dialog!!.dismiss()
            }
        }
    }


    fun connect(context: Context, mobileNumber: String, tokenId: String, responseListener: ApiResponseListener) {
        apiResponseListener = responseListener
        this.context = context
        ApiClient.getClient.checkUserExists(mobileNumber,tokenId).enqueue(this)
        // enqueue delivers its callbacks asynchronously, so the dialog is showing before
        // onResponse or onFailure tries to dismiss it.
        showProgressDialog()
    }


    override fun onResponse(call: Call<CheckUserExistsResponseModel>, response: Response<CheckUserExistsResponseModel>) {
        dismissProgressDialog()
        val body = response.body()
        if (body != null) {
            // The status is compared case-insensitively, so "OK" also counts as success and the
            // body goes to onSuccess tagged "checkUserExists".
            if (body.status!!.equals("ok", ignoreCase = true)) {
                apiResponseListener!!.onSuccess("checkUserExists",body)
            } else {
                apiResponseListener!!.onFailure(body.message!!)
            }
        } else {
            // Retrofit gives a null body for non-2xx responses and empty replies, and both take
            // this branch with a fixed resource message.
            apiResponseListener!!.onException(context!!.resources.getString(R.string.server_data_not_found))
        }
    }

    override fun onFailure(call: Call<CheckUserExistsResponseModel>, t: Throwable) {
        dismissProgressDialog()
        // Uses the resource message when the throwable carries no message of its own.
        apiResponseListener!!.onException(t.message ?: context!!.resources.getString(R.string.server_data_not_found))
    }
}
