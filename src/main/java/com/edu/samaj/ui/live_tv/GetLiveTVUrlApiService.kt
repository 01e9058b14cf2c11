/*
 * Fetches the live TV URL through a Retrofit call and reports the result to an ApiResponseListener
 * while a non-cancelable progress dialog is shown. connect must run first, because it stores the
 * context and listener that both callbacks read. It then enqueues the call with this object as the
 * callback. Each callback dismisses the dialog before it notifies the listener.
 */
package com.edu.samaj.ui.live_tv

import android.content.Context
import com.edu.samaj.R
import com.edu.samaj.model.GetLiveTVUrlResponseModel
import com.edu.samaj.networking.ApiClient
import com.edu.samaj.networking.ApiResponseListener
import com.edu.samaj.networking.CustomProgressDialog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetLiveTVUrlApiService : Callback<GetLiveTVUrlResponseModel> {

    private lateinit var context: Context
    private lateinit var apiResponseListener: ApiResponseListener
    private var dialog: CustomProgressDialog? = null

    /**
     * Display progress
     */
    private fun showProgressDialog() {
        dialog = CustomProgressDialog(context)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        dialog?.show()
    }

    /**
     * dismiss progress dialog
     */
    private fun dismissProgressDialog() {
        if (dialog != null && dialog!!.isShowing)
            dialog!!.dismiss()
    }

    /**
     * connect to server
     */
    fun connect(context: Context, responseListener: ApiResponseListener) {
        apiResponseListener = responseListener
        this.context = context
        // Retrofit on Android delivers callbacks on the main thread, so the dialog shown on the
        // next line is up before either callback can dismiss it.
        ApiClient.getClient.getLiveTVUrl().enqueue(this)
        showProgressDialog()
    }

    override fun onResponse(call: Call<GetLiveTVUrlResponseModel>, response: Response<GetLiveTVUrlResponseModel>) {
        dismissProgressDialog()

        val responseModel = response.body()
        if (responseModel != null) {

            // The status is compared ignoring case, so "OK" and "ok" also count as success. Any
            // other status is reported as the URL not having been added.
            if (responseModel.status!!.equals("Ok", true)) {
                apiResponseListener.onSuccess("liveTvURL", responseModel)
            } else {
                apiResponseListener.onFailure(context.getString(R.string.live_tv_url_not_added))
            }
        } else {
            // A missing body, as Retrofit returns for a non-2xx response, is reported as an
            // exception with the not-found message.
            apiResponseListener.onException(context.resources.getString(R.string.server_data_not_found))
        }
    }

    override fun onFailure(call: Call<GetLiveTVUrlResponseModel>, t: Throwable) {
        dismissProgressDialog()
        // Network and conversion errors pass their own message. The not-found string is used when
        // the throwable has no message.
        apiResponseListener.onException(t.message ?: context.resources.getString(R.string.server_data_not_found))
    }
}
