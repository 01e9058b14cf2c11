/*
 * Fetches one page of important news through a Retrofit call and reports the outcome to an
 * ApiResponseListener, showing a non-cancelable progress dialog meanwhile. connect stores the
 * listener and context, enqueues the call with this object as its callback, then shows the dialog.
 * onResponse or onFailure dismisses the dialog and routes the result, reading the fields that
 * connect set.
 */
package com.edu.samaj.ui.important_news

import android.content.Context

import com.edu.samaj.R
import com.edu.samaj.model.GetImportantNewsListResponseModel
import com.edu.samaj.networking.ApiClient
import com.edu.samaj.networking.ApiResponseListener
import com.edu.samaj.networking.CustomProgressDialog

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetImportantNewsApiService : Callback<GetImportantNewsListResponseModel> {

    private lateinit var apiResponseListener: ApiResponseListener
    private lateinit var context: Context
    /**
     * Stays null until connect first shows a dialog; each later connect puts a new dialog here.
     */
    private var dialog: CustomProgressDialog? = null

    private fun showProgressDialog() {
        dialog = CustomProgressDialog(context)
        dialog!!.setCanceledOnTouchOutside(false)
        dialog!!.setCancelable(false)
        if (dialog != null) {
            dialog!!.show()
        }
    }

    private fun dismissProgressDialog() {
        if (dialog != null) {
            if (dialog!!.isShowing()) {
                dialog!!.dismiss()
            }
        }
    }

    fun connect(context: Context, pageNumber: String, responseListener: ApiResponseListener) {
        try {
            apiResponseListener = responseListener
            this.context = context
            val getImportantNewsCall: Call<GetImportantNewsListResponseModel> =
                ApiClient.getClient.getImportantNews(pageNumber)
            // If building or enqueuing the call throws, the catch skips showProgressDialog, so no
            // dialog is shown.
            getImportantNewsCall.enqueue(this)

            showProgressDialog()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResponse(
        call: Call<GetImportantNewsListResponseModel>,
        response: Response<GetImportantNewsListResponseModel>
    ) {
        dismissProgressDialog()
        if (response.isSuccessful()) {
            try {
                val responseModel: GetImportantNewsListResponseModel? = response.body()
                if (responseModel != null) {
                    // The status is compared case-insensitively, so "OK" also succeeds, and the
                    // "getimportantnews" tag tells a shared listener which request this was.
                    if (responseModel.status!!.equals("Ok", ignoreCase = true)) {
                        apiResponseListener.onSuccess(
                            "getimportantnews",
                            responseModel
                        )
                    } else {
                        apiResponseListener.onFailure(responseModel.message!!)
                    }
                } else {
                    apiResponseListener.onException(context.getResources().getString(R.string.server_data_not_found))
                }
            } catch (e: Exception) {
                // A null status or message throws here, and it is only printed, so the listener
                // gets no callback.
                e.printStackTrace()
            }
        } else {
            // Non-2xx HTTP codes arrive here rather than in onFailure.
            apiResponseListener.onException(context.getResources().getString(R.string.server_data_not_found))
        }
    }

    override fun onFailure(call: Call<GetImportantNewsListResponseModel>, t: Throwable) {
        dismissProgressDialog()
        // Transport errors pass their own message on, using the generic string only when the
        // message is null.
        apiResponseListener.onException(t.message ?: context.resources.getString(R.string.server_data_not_found))
    }

}
