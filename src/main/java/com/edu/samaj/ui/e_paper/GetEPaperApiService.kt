/*
 * Fetches e-paper data for one category and date through the shared Retrofit client and reports
 * the outcome to an ApiResponseListener, showing a non-cancellable progress dialog while the
 * request runs. connect stores the listener and context, enqueues the call with this object as its
 * callback, then shows the dialog. onResponse or onFailure dismisses the dialog and routes the
 * result. Each instance holds a single listener, context and dialog, so connect must run before
 * either callback, and a reused instance overwrites the earlier request's fields.
 */
package com.edu.samaj.ui.e_paper

import android.content.Context
import com.edu.samaj.R
import com.edu.samaj.model.GetEPaperResponseModel
import com.edu.samaj.networking.ApiClient
import com.edu.samaj.networking.ApiResponseListener
import com.edu.samaj.networking.CustomProgressDialog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetEPaperApiService : Callback<GetEPaperResponseModel> {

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
        context: Context, categoryId: String, date: String, responseListener: ApiResponseListener
    ) {
        this.apiResponseListener = responseListener
        this.context = context
        ApiClient.getClient.getEPaper(categoryId, date).enqueue(this@GetEPaperApiService)
        showProgressDialog()
    }

    override fun onResponse(
        call: Call<GetEPaperResponseModel>,
        response: Response<GetEPaperResponseModel>
    ) {
        dismissProgressDialog()
        if (response.body() != null) {
            val body = response.body()

            // A status equal to "Ok" in any letter case, such as "OK" or "ok", goes to onSuccess
            // tagged "getepaper"; a null or other status passes the server's message to onFailure.
            if (body!!.status != null && body.status.equals("Ok", true)) {
                apiResponseListener!!.onSuccess("getepaper", body)
            } else {
                apiResponseListener!!.onFailure(body.message!!)
            }
        } else {
            // A null body, which Retrofit gives for non-2xx replies, is reported as an exception
            // using a string resource.
            apiResponseListener!!.onException(context!!.resources.getString(R.string.server_data_not_found))
        }
    }

    override fun onFailure(call: Call<GetEPaperResponseModel>, t: Throwable) {
        dismissProgressDialog()
        apiResponseListener!!.onException(t.message ?: context!!.resources.getString(R.string.server_data_not_found))
    }
}
