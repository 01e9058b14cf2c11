/*
 * Asks the server for a popup ad on the news detail screen and shows no progress dialog. connect
 * stores the context and listener and enqueues the call. onResponse sends a usable ad to onSuccess
 * under the "getnewsdetailpopup" tag and sends every other body to onFailure. Network errors do
 * not reach the listener.
 */
package com.edu.samaj.ui.news_detail

import android.content.Context

import com.edu.samaj.R
import com.edu.samaj.model.NewsDetailPopupResponseModel
import com.edu.samaj.networking.ApiClient
import com.edu.samaj.networking.ApiResponseListener

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetNewsDetailPopupAdApiService : Callback<NewsDetailPopupResponseModel> {

    private var context: Context? = null
    /**
     * Read with !! in onResponse, so connect must set it first.
     */
    private var apiResponseListener: ApiResponseListener? = null

    fun connect(context: Context, responseListener: ApiResponseListener) {
        this.apiResponseListener = responseListener
        this.context = context
        ApiClient.getClient.getNewsDetailPopUpAd().enqueue(this)
    }

    override fun onResponse(call: Call<NewsDetailPopupResponseModel>, response: Response<NewsDetailPopupResponseModel>) {
        val responseObj = response.body()

        if (responseObj != null) {
            // Success needs status exactly "ok" in lowercase and a non-blank ad. A missing status
            // or ad counts as no ad.
            if (responseObj.status == "ok" && !responseObj.ad.isNullOrBlank()) {
                apiResponseListener!!.onSuccess("getnewsdetailpopup", responseObj)
            } else {
                // A body without a usable ad reports the local server_data_not_found string rather
                // than any message from the server.
                apiResponseListener!!.onFailure(context!!.resources.getString(R.string.server_data_not_found))
            }
        } else {
            // A null body, which includes error HTTP codes, goes to onException instead.
            apiResponseListener!!.onException(context!!.resources.getString(R.string.server_data_not_found))
        }
    }

    override fun onFailure(call: Call<NewsDetailPopupResponseModel>, t: Throwable) {
        // The message is read and discarded, so the caller gets no callback for a failed request.
        t.message
    }
}
