/*
 * Requests the main pop-up ad and reports the outcome to an ApiResponseListener. connect saves the
 * listener and context, then enqueues the call with this object as the Retrofit callback. When the
 * reply arrives, onResponse sends a body with status "ok" to onSuccess tagged "getpopupad", any
 * other status to onFailure with the server message, and a null body to onException.
 */
package com.edu.samaj.ui.main

import android.content.Context
import com.edu.samaj.R
import com.edu.samaj.model.MainPopupResponseModel
import com.edu.samaj.networking.ApiClient
import com.edu.samaj.networking.ApiResponseListener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetMainPopupAdApiService : Callback<MainPopupResponseModel> {
    private lateinit var apiResponseListener: ApiResponseListener
    private lateinit var context: Context

    fun connect(
        context: Context,
        responseListener: ApiResponseListener
    ) {
        apiResponseListener = responseListener
        this.context = context
        ApiClient.getClient.getMainPopUpAd().enqueue(this)
    }

    override fun onResponse(
        call: Call<MainPopupResponseModel>,
        response: Response<MainPopupResponseModel>
    ) {
        val responseModel: MainPopupResponseModel? =
            response.body()
        if (responseModel != null) {
            // Exact, case-sensitive match: a status of "OK" goes to onFailure, unlike the
            // ignore-case check in the logo service.
            if (responseModel.status == "ok") {
                apiResponseListener.onSuccess(
                    "getpopupad",
                    responseModel
                )
            } else {
                apiResponseListener.onFailure(responseModel.message!!)
            }
        } else {
            // Retrofit's body() is null for non-2xx replies as well as empty ones, so both reach
            // this branch with the localized message.
            apiResponseListener.onException(context.resources.getString(R.string.server_data_not_found))
        }
    }

    override fun onFailure(call: Call<MainPopupResponseModel>, t: Throwable) {
        val message: String? = t.message
    }
}
