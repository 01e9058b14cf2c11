/*
 * Fetches the logo through the shared API client and turns each server reply into one call on an
 * ApiResponseListener. connect stores the listener and context, then enqueues the request with
 * this object as its Retrofit callback, so onResponse can run only after connect. A body with an
 * accepted status goes to onSuccess tagged "getlogo", any other status goes to onFailure with the
 * server message, and a missing body goes to onException.
 */
package com.edu.samaj.ui.logo

import android.content.Context
import com.edu.samaj.R
import com.edu.samaj.model.GetLogoResponseModel
import com.edu.samaj.networking.ApiClient
import com.edu.samaj.networking.ApiResponseListener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetLogoApiService : Callback<GetLogoResponseModel> {
    private lateinit var apiResponseListener: ApiResponseListener
    private lateinit var context: Context

    fun connect(
        context: Context,
        responseListener: ApiResponseListener
    ) {
        // Both fields are set before enqueue because onResponse reads them.
        apiResponseListener = responseListener
        this.context = context
        ApiClient.getClient.getLogo().enqueue(this)
    }

    override fun onResponse(
        call: Call<GetLogoResponseModel>,
        response: Response<GetLogoResponseModel>
    ) {
        val responseModel: GetLogoResponseModel? = response.body()
        if (responseModel != null) {
            // Case is ignored, so "OK", "ok" and "Ok" all count as success.
            if (responseModel.status!!.equals("Ok", true)) {
                apiResponseListener.onSuccess(
                    "getlogo",
                    responseModel
                )
            } else {
                apiResponseListener.onFailure(responseModel.message!!)
            }
        } else {
            apiResponseListener.onException(context.resources.getString(R.string.server_data_not_found))
        }
    }

    override fun onFailure(call: Call<GetLogoResponseModel>, t: Throwable) {
        val message: String? = t.message
    }
}
