/*
 * Fetches the home page news list with Retrofit and reports the result to one ApiResponseListener.
 * connect stores the listener and context, shows a progress dialog that cannot be dismissed, and
 * enqueues the call with this object as its callback. Retrofit then calls either onResponse or
 * onFailure, which send the result to the listener and close the dialog. connect must run before
 * either callback, because both read the lateinit fields it sets.
 */
package com.edu.samaj.ui.home

import android.content.Context

import com.edu.samaj.R
import com.edu.samaj.model.GetHomePageNewsListResponseModel
import com.edu.samaj.networking.ApiClient
import com.edu.samaj.networking.ApiResponseListener
import com.edu.samaj.networking.CustomProgressDialog

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetHomePageNewsApiService : Callback<GetHomePageNewsListResponseModel?> {

    /**
     * Set by showProgressDialog and read by dismissProgressDialog; null until connect runs.
     */
    private var dialog: CustomProgressDialog? = null
    private lateinit var apiResponseListener: ApiResponseListener
    private lateinit var context: Context

    fun connect(context: Context, responseListener: ApiResponseListener) {
        this.apiResponseListener = responseListener
        this.context = context

        val myCall = ApiClient.getClient.getHomePageNews()
        showProgressDialog()
        myCall.enqueue(this)

    }

    private fun showProgressDialog() {
        dialog = CustomProgressDialog(context)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        dialog?.show()
    }

    private fun dismissProgressDialog() {
        // Checking isShowing makes a second call do nothing once the dialog is gone.
        if (dialog != null && dialog!!.isShowing) dialog?.dismiss()
    }

    /**
     * A non-2xx reply has no body, so it goes to the onException branch. An "Ok" status in any
     * letter case is a success, sent with the tag "Gethomenews"; any other status sends the
     * server's message to onFailure.
     */
    override fun onResponse(call: Call<GetHomePageNewsListResponseModel?>, response: Response<GetHomePageNewsListResponseModel?>) {
        val responseModel = response.body()
        if (responseModel != null) {
            if (responseModel.status!!.equals("Ok", ignoreCase = true)) {
                apiResponseListener.onSuccess("Gethomenews", responseModel)
            } else {
                apiResponseListener.onFailure(responseModel.message!!)
            }
        } else {
            apiResponseListener.onException(context.resources.getString(R.string.server_data_not_found))
        }
        dismissProgressDialog()
    }

    /**
     * Runs on network errors or when the body cannot be converted; the message falls back to a
     * string resource when the exception has none.
     */
    override fun onFailure(call: Call<GetHomePageNewsListResponseModel?>, t: Throwable) {
        dismissProgressDialog()
        apiResponseListener.onException(t.message ?: context.resources.getString(R.string.server_data_not_found))
    }

}
