/*
 * Fetches the category and subcategory list with Retrofit and forwards the outcome to an
 * ApiResponseListener. connect must be called first, because it stores the listener and context
 * that both callbacks dereference with !!. A body whose status is "Ok" goes to onSuccess under the
 * tag "getcatesubcate". A body with any other status goes to onFailure with its message. A missing
 * body or a transport error goes to onException.
 */
package com.edu.samaj.ui.category_subcategory

import android.content.Context
import com.edu.samaj.R
import com.edu.samaj.model.GetCategorySubCategoryResponseModel
import com.edu.samaj.networking.ApiClient
import com.edu.samaj.networking.ApiResponseListener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetCategorySubCategoryApiService : Callback<GetCategorySubCategoryResponseModel> {
    private var apiResponseListener: ApiResponseListener? = null
    private var context: Context? = null
    fun connect(context: Context, responseListener: ApiResponseListener) {
        apiResponseListener = responseListener
        this.context = context
        ApiClient.getClient.getCategorySubcategory().enqueue(this)
    }

    override fun onResponse(
        call: Call<GetCategorySubCategoryResponseModel>,
        response: Response<GetCategorySubCategoryResponseModel>
    ) {
        // response.body() is null when the HTTP response is not successful, so that case falls
        // through to the generic server-data-not-found message.
        val model = response.body()
        if (model != null) {
            val status: String = model.status!!
            if (status.equals("Ok", ignoreCase = true)) {
                apiResponseListener!!.onSuccess("getcatesubcate", model)
            } else {
                val message: String = model.message!!
                apiResponseListener!!.onFailure(message)
            }
        } else {
            apiResponseListener!!.onException(context!!.resources.getString(R.string.server_data_not_found))
        }
    }

    override fun onFailure(
        call: Call<GetCategorySubCategoryResponseModel>,
        t: Throwable
    ) {
        // Uses the throwable's message when there is one, and otherwise falls back to the same
        // string resource as an empty response.
        apiResponseListener!!.onException(t.message ?: context!!.resources.getString(R.string.server_data_not_found))
    }
}
