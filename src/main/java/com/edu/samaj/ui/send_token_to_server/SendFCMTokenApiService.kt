/*
 * Sends the device's FCM token and Android ID to the server and reports the outcome to an
 * ApiResponseListener. connect stores the listener and context before enqueueing the call with
 * this object as its Retrofit callback, so both lateinit fields are set before onResponse or
 * onFailure reads them.
 */
package com.edu.samaj.ui.send_token_to_server

import android.content.Context

import com.edu.samaj.R
import com.edu.samaj.model.SendFCMTokenResponseModel
import com.edu.samaj.networking.ApiClient
import com.edu.samaj.networking.ApiResponseListener

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SendFCMTokenApiService: Callback<SendFCMTokenResponseModel> {
    private lateinit var apiResponseListener: ApiResponseListener
    private lateinit var context : Context
    fun connect(context: Context, token:String, androidId:String, responseListener: ApiResponseListener) {
        apiResponseListener = responseListener
        this.context = context
        ApiClient.getClient.sendFCMTokenToServer(token, androidId).enqueue(this)
    }

    override fun onResponse(
        call: Call<SendFCMTokenResponseModel>,
        response: Response<SendFCMTokenResponseModel>
    ) {
        val responseModel = response.body()
        // A body whose message equals "ok" in any case is passed to onSuccess under the tag
        // "SendFCMToken", which the caller matches on; any other message goes to onFailure as it
        // stands.
        responseModel?.let { model->
            if (model.message.equals("ok",true)){
                apiResponseListener.onSuccess("SendFCMToken", model)
            }else {
                apiResponseListener.onFailure(model.message)
            }
        }?: run {
            // A response with no parsed body, as Retrofit gives for an error status, is reported
            // through onException, not onFailure.
            apiResponseListener.onException(context.resources.getString(R.string.server_data_not_found))
        }
    }

    override fun onFailure(call: Call<SendFCMTokenResponseModel>, t: Throwable) {
        apiResponseListener.onException(t.message ?: context.resources.getString(R.string.server_data_not_found))
    }
}
