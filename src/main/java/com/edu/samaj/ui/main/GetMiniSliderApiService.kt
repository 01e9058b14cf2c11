/*
 * Loads the mini slider list and reports the result to an ApiResponseListener. connect keeps the
 * listener and context, then enqueues the request with this object as its callback. onResponse
 * tags a successful body with "getMiniSlider", passes the message of a body with any other status
 * to onFailure, and sends a localized message to onException when Retrofit yields no body.
 */
package com.edu.samaj.ui.main

import android.content.Context
import com.edu.samaj.R
import com.edu.samaj.model.GetMiniSliderListResponseModel
import com.edu.samaj.networking.ApiClient
import com.edu.samaj.networking.ApiResponseListener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetMiniSliderApiService : Callback<GetMiniSliderListResponseModel> {
    private lateinit var apiResponseListener: ApiResponseListener
    private lateinit var context: Context

    fun connect(
        context: Context,
        responseListener: ApiResponseListener
    ) {
        // These must be set before enqueue, because onResponse reads both.
        apiResponseListener = responseListener
        this.context = context
        ApiClient.getClient.getMiniSlider().enqueue(this)
    }

    override fun onResponse(
        call: Call<GetMiniSliderListResponseModel>,
        response: Response<GetMiniSliderListResponseModel>
    ) {
        val responseModel: GetMiniSliderListResponseModel? =
            response.body()
        if (responseModel != null) {
            if (responseModel.status == "ok") {
                // The first argument identifies this request, so a listener can tell this result
                // apart from other requests.
                apiResponseListener.onSuccess(
                    "getMiniSlider",
                    responseModel
                )
            } else {
                apiResponseListener.onFailure(responseModel.message!!)
            }
        } else {
            apiResponseListener.onException(context.resources.getString(R.string.server_data_not_found))
        }
    }

    override fun onFailure(call: Call<GetMiniSliderListResponseModel>, t: Throwable) {
        val message: String? = t.message
    }
}
