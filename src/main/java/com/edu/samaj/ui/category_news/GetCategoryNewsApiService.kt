/*
 * Fetches one page of tag, category or subcategory news through Retrofit and reports the result to
 * an ApiResponseListener. connect stores the listener and context, can show a blocking progress
 * dialog, picks an endpoint and enqueues this object as the callback. onResponse or onFailure then
 * closes the dialog and calls the listener. These values are kept in fields, so calling connect
 * again before a reply arrives replaces them, and both replies go to the newest listener.
 */
package com.edu.samaj.ui.category_news

import android.content.Context

import com.edu.samaj.R
import com.edu.samaj.model.GetCategoryNewsListResponseModel
import com.edu.samaj.networking.ApiClient
import com.edu.samaj.networking.ApiResponseListener
import com.edu.samaj.networking.CustomProgressDialog

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A Service that Gets the Category News List from Server
 */
class GetCategoryNewsApiService : Callback<GetCategoryNewsListResponseModel> {

    private var apiResponseListener: ApiResponseListener? = null
    private var context: Context? = null


    private var dialog: CustomProgressDialog? = null

    /**
     * Chooses the endpoint as follows: isTagList uses getTagNews with categoryId as the tag;
     * otherwise a subCategoryId of "0" uses getCategoryNews, and any other value uses
     * getSubCategoryNews. For example, ("12", "0", "1") requests page 1 of category 12.
     */
    fun connect(context: Context,
                categoryId: String,
                subCategoryId: String,
                pageNumber: String,
                responseListener: ApiResponseListener,
                isTagList: Boolean,
                showProgressBar: Boolean
    ) {
        // An exception raised before enqueue is only printed, and the listener is never called in
        // that case.
        try {
            this.apiResponseListener = responseListener
            this.context = context
            // The context must already be stored at this point, because showProgressDialog builds
            // the dialog from the field.
            if (showProgressBar) {
                showProgressDialog()
            }
            if (isTagList) {

                ApiClient.getClient.getTagNews(categoryId, pageNumber).enqueue(this)
            } else {
                if (subCategoryId.equals("0", true)) {
                    ApiClient.getClient.getCategoryNews(categoryId, pageNumber).enqueue(this)
                } else {

                    ApiClient.getClient.getSubCategoryNews(categoryId, subCategoryId, pageNumber)
                        .enqueue(this)
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The dialog cannot be cancelled by touch or the back key, so only a reply or a failure closes
     * it.
     */
    private fun showProgressDialog() {
        dialog = CustomProgressDialog(context)

        dialog!!.setCanceledOnTouchOutside(false)

        dialog!!.setCancelable(false)

        if ((dialog != null)) {
            dialog!!.show()
        }
    }

    /**
     * The null and isShowing checks let both callbacks call this even when no dialog was shown.
     */
    private fun dismissProgressDialog() {
        if ((dialog != null)) {
            if (dialog!!.isShowing) {
                dialog!!.dismiss()
            }
        }

    }

    /**
     * The dialog closes on any reply. A status of "Ok", in any case, goes to onSuccess under the
     * key "getcatenews". Any other status goes to onFailure with the server's message. A null body
     * or a non-2xx reply goes to onException.
     */
    override fun onResponse(call: Call<GetCategoryNewsListResponseModel>,
                            response: Response<GetCategoryNewsListResponseModel>
    ) {

        dismissProgressDialog()
        if (response.isSuccessful) {
            try {
                val responseModel = response.body()

                if (responseModel != null) {
                    // A null status or message throws inside this try block, and the exception is
                    // only printed, so the listener gets no call for that reply.
                    if (responseModel.status!!.equals("Ok", true)) {

                        apiResponseListener!!.onSuccess("getcatenews", responseModel)
                    } else {
                        apiResponseListener!!.onFailure(responseModel.message!!)
                    }

                } else {
                    apiResponseListener!!.onException(context!!.resources.getString(R.string.server_data_not_found))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            apiResponseListener!!.onException(context!!.resources.getString(R.string.server_data_not_found))
        }

    }

    /**
     * A network failure closes the dialog and goes to onException with its message.
     */
    override fun onFailure(call: Call<GetCategoryNewsListResponseModel>, t: Throwable) {
        dismissProgressDialog()
        // If the throwable has no message, the server_data_not_found string is passed instead.
        apiResponseListener!!.onException(t.message ?: context!!.resources.getString(R.string.server_data_not_found))

    }

}
