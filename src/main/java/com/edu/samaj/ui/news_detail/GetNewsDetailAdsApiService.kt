/*
 * Fetches the news detail screen's ads through Retrofit and shows a non-cancelable progress dialog
 * while the request is pending. connect stores the context and listener that the callbacks read,
 * then enqueues the call. onResponse dismisses the dialog and routes the result to the listener's
 * onSuccess, onFailure or onException. A transport failure only dismisses the dialog, and the
 * listener is not called.
 */
package com.edu.samaj.ui.news_detail

import android.content.Context

import com.edu.samaj.R
import com.edu.samaj.model.GetNewsDetailAdsResponseModel
import com.edu.samaj.networking.ApiClient
import com.edu.samaj.networking.ApiResponseListener
import com.edu.samaj.networking.CustomProgressDialog

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetNewsDetailAdsApiService : Callback<GetNewsDetailAdsResponseModel> {

    /**
     * Set only in connect and read with !! in the callbacks, so connect must run before any
     * callback.
     */
    private var context: Context? = null
    private var apiResponseListener: ApiResponseListener? = null
    private var dialog: CustomProgressDialog? = null

    private fun showProgressDialog() {
        dialog = CustomProgressDialog(context)
        dialog?.setCanceledOnTouchOutside(false)
        // The dialog cannot be dismissed by the user and stays up until a callback dismisses it.
        dialog?.setCancelable(false)
        dialog?.let { it.show() }
    }

    private fun dismissProgressDialog() {
        if (dialog != null) {
            // The isShowing check skips dismissing a dialog that is no longer shown.
            if (dialog!!.isShowing) dialog?.let { it.dismiss() }
        }
    }

    fun connect(context: Context, responseListener: ApiResponseListener) {
        this.apiResponseListener = responseListener
        this.context = context
        // Retrofit on Android delivers callbacks on the main thread, so the dialog is shown before
        // a response can dismiss it.
        ApiClient.getClient.getFourAds().enqueue(this)
        showProgressDialog()
    }

    override fun onResponse(call: Call<GetNewsDetailAdsResponseModel>, response: Response<GetNewsDetailAdsResponseModel>) {
        dismissProgressDialog()
        val responseObj = response.body()

        if (responseObj != null) {
            // The status match ignores case, so "OK" and "ok" both succeed; a null status goes to
            // onFailure with the server's message.
            if (responseObj.status != null && responseObj.status.equals("Ok", ignoreCase = true)) {
                apiResponseListener!!.onSuccess("fourads", responseObj)
            } else {
                apiResponseListener!!.onFailure(responseObj.message)
            }
        } else {
            // Retrofit gives a null body for error HTTP codes, so those responses end here with
            // the localized message.
            apiResponseListener!!.onException(context!!.resources.getString(R.string.server_data_not_found))
        }
    }

    override fun onFailure(call: Call<GetNewsDetailAdsResponseModel>, t: Throwable) {
        dismissProgressDialog()
        t.message
    }
}
