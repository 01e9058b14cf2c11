/*
 * Fetches the tag list with one asynchronous Retrofit call and reports the outcome to an
 * ApiResponseListener, showing a non-cancelable progress dialog meanwhile. connect stores the
 * listener and context that the callbacks later read, enqueues the call and shows the dialog.
 * onResponse maps a body with status "ok" to onSuccess, any other status to onFailure with the
 * server's message, and a missing body to onException. onFailure reports the throwable's message
 * or a fallback string; both callbacks dismiss the dialog first.
 */
package com.edu.samaj.ui.tags

import android.content.Context

import com.edu.samaj.R
import com.edu.samaj.model.TagsListResponseModel
import com.edu.samaj.networking.ApiClient
import com.edu.samaj.networking.ApiResponseListener
import com.edu.samaj.networking.CustomProgressDialog

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TagsListApiService : Callback<TagsListResponseModel> {

    private var apiResponseListener: ApiResponseListener? = null
    /**
     * Set only in connect, so the callbacks, which come from the call enqueued there, always find
     * it initialized.
     */
    private lateinit var context: Context
    private var dialog: CustomProgressDialog? = null

    private fun showProgressDialog() {
        dialog = CustomProgressDialog(context)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        dialog?.show()
    }

    private fun dismissProgressDialog() {
        if (dialog != null && dialog?.isShowing == true) {
            dialog?.dismiss()
        }
    }

    fun connect(context: Context, responseListener: ApiResponseListener) {
        apiResponseListener = responseListener
        this.context = context
        ApiClient.getClient.tagList().enqueue(this)
        showProgressDialog()
    }

    override fun onResponse(call: Call<TagsListResponseModel>, response: Response<TagsListResponseModel>) {
        dismissProgressDialog()
        // Retrofit gives a null body for non-2xx responses as well as for an empty reply, so both
        // end in onException.
        val apiResponse: TagsListResponseModel? = response.body()
        if (apiResponse != null) {
            if (apiResponse.status!! == "ok") {
                // The fragment matches this key to recognise the tag list reply.
                apiResponseListener!!.onSuccess("getTagList", apiResponse)
            } else {
                apiResponseListener!!.onFailure(apiResponse.message!!)
            }
        } else {
            apiResponseListener!!.onException(context.resources.getString(R.string.server_data_not_found))
        }
    }

    override fun onFailure(call: Call<TagsListResponseModel>, t: Throwable) {
        dismissProgressDialog()
        apiResponseListener!!.onException(t.message ?: context.resources.getString(R.string.server_data_not_found))
    }
}
