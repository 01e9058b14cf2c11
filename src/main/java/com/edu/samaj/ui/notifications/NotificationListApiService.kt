/*
 * Fetches the list of notifications and reports the result to an ApiResponseListener. connect
 * stores the listener and context, enqueues the call with this object as the Retrofit callback,
 * and shows a progress dialog that cannot be cancelled. Both callbacks close the dialog before
 * they report, so calling connect again before a reply arrives replaces the listener and dialog
 * that the earlier reply will use.
 */
package com.edu.samaj.ui.notifications

import android.content.Context
import com.edu.samaj.R
import com.edu.samaj.model.NotificationListResponseModel
import com.edu.samaj.networking.ApiClient
import com.edu.samaj.networking.ApiResponseListener
import com.edu.samaj.networking.CustomProgressDialog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationListApiService : Callback<NotificationListResponseModel> {

    private lateinit var apiResponseListener: ApiResponseListener
    private var context: Context? = null
    private var dialog: CustomProgressDialog? = null



    private fun showProgressDialog() {
        dialog = CustomProgressDialog(context)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        dialog?.show()
    }

    /**
     * Nothing happens when the dialog is already closed.
     */
    private fun dismissProgressDialog() {
        if (dialog != null && dialog!!.isShowing) {
            dialog?.dismiss()
        }
    }

    fun connect(context: Context, responseListener: ApiResponseListener) {
        apiResponseListener = responseListener
        this.context = context
        val apiService = ApiClient.getClient

        val call = apiService.notificationsList()
        call.enqueue(this)

        showProgressDialog()
    }




    override fun onResponse(
        call: Call<NotificationListResponseModel>,
        response: Response<NotificationListResponseModel>
    ) {
        dismissProgressDialog()
        val result = response.body()
        if (result != null) {
            val status = result.status!!
            // The status is compared with "ok" case-sensitively, so "OK" goes to onFailure with
            // the server's message.
            if (status == "ok") {
                apiResponseListener.onSuccess("getNotificationList", result)
            } else {
                apiResponseListener.onFailure(result.message!!)
            }

        } else
            apiResponseListener.onException(context?.resources!!.getString(R.string.server_data_not_found))
    }

    override fun onFailure(call: Call<NotificationListResponseModel>, t: Throwable) {
        dismissProgressDialog()
        // The throwable's message is used when present, otherwise the string resource.
        apiResponseListener.onException(t.message ?: context?.resources!!.getString(R.string.server_data_not_found))
    }
}
