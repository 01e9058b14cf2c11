/*
 * Sends a news suggestion to the server in one of four forms, with three, two, one or no image
 * parts, and turns the reply into a call on an ApiResponseListener. Each connect method stores the
 * listener and context in fields and enqueues its Retrofit call with this object as the callback.
 * All of them except the no-image form then show a progress dialog that cannot be cancelled.
 * onResponse and onFailure close the dialog and report through the stored listener. Because these
 * fields are shared, starting a second request before the first reply arrives replaces the
 * listener and dialog that the first reply will use.
 */
package com.edu.samaj.ui.news_suggestion

import android.content.Context
import com.edu.samaj.R
import com.edu.samaj.model.NewsSuggestionResponseModel
import com.edu.samaj.networking.ApiClient
import com.edu.samaj.networking.ApiResponseListener
import com.edu.samaj.networking.CustomProgressDialog
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NewsSuggestionApiService : Callback<NewsSuggestionResponseModel> {

    private lateinit var apiResponseListener: ApiResponseListener
    private var context: Context? = null
    /**
     * A new dialog is created for every request, so dismissProgressDialog can only close the most
     * recent one.
     */
    private var dialog: CustomProgressDialog? = null



    private fun showProgressDialog() {
        dialog = CustomProgressDialog(context)
        // The user cannot close the dialog with back or an outside tap, so it stays open until
        // onResponse or onFailure runs.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        dialog?.show()
    }

    private fun dismissProgressDialog() {
        // Nothing happens when no dialog was created, as on the no-image path, or when the dialog
        // is already closed.
        if (dialog != null && dialog!!.isShowing) {
            dialog?.dismiss()
        }
    }

    fun connectAllFieldsApi(
        context: Context, userId: RequestBody,
        title: RequestBody, description: RequestBody,
        image1: MultipartBody.Part,
        image2: MultipartBody.Part,
        image3: MultipartBody.Part,
        responseListener: ApiResponseListener) {
        apiResponseListener = responseListener
        this.context = context
        val apiService = ApiClient.getClient

        val call = apiService.newsSuggestionAllFields(userId, title,description, image1, image2, image3)
        // Retrofit runs the call in the background and delivers the callback on the main thread.
        // The reply therefore cannot be handled before this method returns and the dialog below is
        // shown.
        call.enqueue(this)

        showProgressDialog()
    }


    fun connectDoubleImageApi(
        context: Context, userId: RequestBody,
        title: RequestBody, description: RequestBody,
        image1: MultipartBody.Part,
        image2: MultipartBody.Part,
        responseListener: ApiResponseListener) {
        apiResponseListener = responseListener
        this.context = context
        val apiService = ApiClient.getClient

        val call = apiService.newsSuggestionDoubleImage(userId, title,description, image1, image2)
        call.enqueue(this)

        showProgressDialog()
    }


    fun connectSingleImageApi(
        context: Context, userId: RequestBody,
        title: RequestBody, description: RequestBody,
        image1: MultipartBody.Part,
        responseListener: ApiResponseListener) {
        apiResponseListener = responseListener
        this.context = context
        val apiService = ApiClient.getClient

        val call = apiService.newsSuggestionSingleImage(userId, title,description, image1)
        call.enqueue(this)

        showProgressDialog()
    }


    /**
     * This form takes plain strings instead of RequestBody parts and opens no progress dialog.
     */
    fun connectNoImageApi(
        context: Context, userId: String,
        title: String, description: String,
        responseListener: ApiResponseListener) {
        apiResponseListener = responseListener
        this.context = context
        val apiService = ApiClient.getClient

        val call = apiService.newsSuggestionNoImage(userId, title,description)
        call.enqueue(this)
    }




    override fun onResponse(
        call: Call<NewsSuggestionResponseModel>,
        response: Response<NewsSuggestionResponseModel>
    ) {
        dismissProgressDialog()
        val result = response.body()
        if (result != null) {
            val message = result.message!!
            // Success requires the message to equal "Submitted" with case ignored. For example,
            // "submitted" counts as success, but "Submitted successfully" goes to onFailure.
            if (message.equals("Submitted", true)) {
                apiResponseListener.onSuccess("newsSuggestion", result)
            } else {
                apiResponseListener.onFailure(result.message)
            }

        } else
            apiResponseListener.onException(context?.resources!!.getString(R.string.server_data_not_found))
    }

    override fun onFailure(call: Call<NewsSuggestionResponseModel>, t: Throwable) {
        dismissProgressDialog()
        // Network and conversion errors report the throwable's message, or the string resource
        // when that message is null.
        apiResponseListener.onException(t.message ?: context?.resources!!.getString(R.string.server_data_not_found))
    }

}
