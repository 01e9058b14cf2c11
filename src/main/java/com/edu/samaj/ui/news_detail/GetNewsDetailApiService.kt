/*
 * Loads one news article by id through Retrofit, with a non-cancelable progress dialog that stays
 * up while the request runs. connect records the context and listener, enqueues the request and
 * shows the dialog. Each callback first dismisses the dialog. It then reports success under the
 * "getnewsdata" tag, the server's message on a non-Ok status, or an exception message for a
 * missing body or a network error.
 */
package com.edu.samaj.ui.news_detail

import android.content.Context

import com.edu.samaj.R
import com.edu.samaj.model.GetNewsDetailResponseModel
import com.edu.samaj.networking.ApiClient
import com.edu.samaj.networking.ApiResponseListener
import com.edu.samaj.networking.CustomProgressDialog

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetNewsDetailApiService : Callback<GetNewsDetailResponseModel> {

    /**
     * Both fields are filled by connect and dereferenced with !! in the callbacks, so a callback
     * can only follow a connect call.
     */
    private var context: Context? = null
    private var apiResponseListener: ApiResponseListener? = null
    private var dialog: CustomProgressDialog? = null


    private fun showProgressDialog() {
        dialog = CustomProgressDialog(context)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        dialog?.let { it.show() }
    }

    private fun dismissProgressDialog() {
        if (dialog != null) {
            if (dialog!!.isShowing) dialog?.let { it.dismiss() }
        }
    }


    /**
     * NId is passed straight to getNewsDetail and is not checked here.
     */
    fun connect(context: Context, NId: String, responseListener: ApiResponseListener) {
        this.apiResponseListener = responseListener
        this.context = context
        ApiClient.getClient.getNewsDetail(NId).enqueue(this)
        showProgressDialog()
    }

    override fun onResponse(call: Call<GetNewsDetailResponseModel>, response: Response<GetNewsDetailResponseModel>) {
        dismissProgressDialog()
        val responseObj = response.body()

        if (responseObj != null) {
            // The case-insensitive match accepts any casing of "Ok"; a null status falls to
            // onFailure.
            if (responseObj.status != null && responseObj.status.equals("Ok", ignoreCase = true)) {
                apiResponseListener!!.onSuccess("getnewsdata", responseObj)
            } else {
                apiResponseListener!!.onFailure(responseObj.message)
            }
        } else {
            // A null body, including error HTTP codes, reaches the listener as an exception with a
            // localized message.
            apiResponseListener!!.onException(context!!.resources.getString(R.string.server_data_not_found))
        }
    }

    override fun onFailure(call: Call<GetNewsDetailResponseModel>, t: Throwable) {
        dismissProgressDialog()
        // The throwable's message is used when present, and the server_data_not_found string when
        // it is null.
        apiResponseListener!!.onException(t.message ?: context!!.resources.getString(R.string.server_data_not_found))
    }
}
