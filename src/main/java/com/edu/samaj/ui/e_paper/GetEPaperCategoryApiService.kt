/*
 * Loads the list of e-paper categories through the shared Retrofit client and hands the result to
 * an ApiResponseListener, with a non-cancellable progress dialog shown meanwhile. connect saves
 * the listener and context, enqueues the request with this object as its callback, and then shows
 * the dialog. Whichever callback arrives first dismisses the dialog and forwards success, failure
 * or exception. The fields hold one request's state, so connect must come before the callbacks.
 */
package com.edu.samaj.ui.e_paper

import android.content.Context
import com.edu.samaj.R
import com.edu.samaj.model.GetEPaperCategoryResponseModel
import com.edu.samaj.networking.ApiClient
import com.edu.samaj.networking.ApiResponseListener
import com.edu.samaj.networking.CustomProgressDialog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetEPaperCategoryApiService : Callback<GetEPaperCategoryResponseModel> {

    private var apiResponseListener: ApiResponseListener? = null
    private var dialog: CustomProgressDialog? = null
    private var context: Context? = null


    //For Showing Progress Dialog
    private fun showProgressDialog() {
        dialog = CustomProgressDialog(context)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        dialog?.show()

    }

    //For Dismissing Progress Dialog
    private fun dismissProgressDialog() {
        if (dialog != null && dialog!!.isShowing) {
            dialog?.dismiss()
        }
    }

    fun connect(
        context: Context, responseListener: ApiResponseListener
    ) {
        this.apiResponseListener = responseListener
        this.context = context
        ApiClient.getClient.getEPaperCategory().enqueue(this@GetEPaperCategoryApiService)
        showProgressDialog()
    }

    override fun onResponse(
        call: Call<GetEPaperCategoryResponseModel>,
        response: Response<GetEPaperCategoryResponseModel>
    ) {
        dismissProgressDialog()
        if (response.body() != null) {
            val body = response.body()

            // Status is compared to "Ok" ignoring case; a match goes to onSuccess tagged
            // "getepapercategory", anything else sends the server message to onFailure.
            if (body!!.status!!.equals("Ok", true)) {
                apiResponseListener!!.onSuccess("getepapercategory", body)
            } else {
                apiResponseListener!!.onFailure(body.message!!)
            }
        } else {
            apiResponseListener!!.onException(context!!.resources.getString(R.string.server_data_not_found))
        }
    }

    override fun onFailure(call: Call<GetEPaperCategoryResponseModel>, t: Throwable) {
        dismissProgressDialog()
        // A network or parsing failure passes the throwable's message, or the string resource when
        // that message is null.
        apiResponseListener!!.onException(t.message ?: context!!.resources.getString(R.string.server_data_not_found))
    }
}
