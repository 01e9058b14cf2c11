/*
 * Fetches the privacy policy, terms and conditions and about-us text while a blocking progress
 * dialog is on screen, then hands the result to an ApiResponseListener. connect sets the listener
 * and context before enqueueing, and the dialog is built from that context, so both lateinit
 * fields are ready when Retrofit calls back. Each callback dismisses the dialog before it reports.
 */
package com.edu.samaj.ui.settings

import android.content.Context

import com.edu.samaj.R
import com.edu.samaj.model.PrivacyPolicyResponseModel
import com.edu.samaj.networking.ApiClient
import com.edu.samaj.networking.ApiResponseListener
import com.edu.samaj.networking.CustomProgressDialog

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PrivacyPolicyApiService: Callback<PrivacyPolicyResponseModel> {
    private lateinit var apiResponseListener: ApiResponseListener
    private lateinit var context : Context
    private var dialog : CustomProgressDialog? = null
    /**
     * The dialog cannot be cancelled by a touch outside or by back, so it stays up until a
     * callback dismisses it.
     */
    private fun showProgressDialog(){
        dialog = CustomProgressDialog(context)
        dialog?.setCanceledOnTouchOutside(false)
        dialog!!.setCancelable(false)
        dialog?.show()
    }
    private fun dismissProgressDialog(){
        if (dialog != null) {
            if (dialog!!.isShowing) {
                dialog!!.dismiss()
            }
        }
    }
    fun connect(context: Context, responseListener: ApiResponseListener) {
        apiResponseListener = responseListener
        this.context = context
        ApiClient.getClient.privacyPolicy().enqueue(this)
        // enqueue returns at once, so the dialog appears while the request is already running.
        showProgressDialog()
    }

    override fun onResponse(
        call: Call<PrivacyPolicyResponseModel>,
        response: Response<PrivacyPolicyResponseModel>
    ) {
        dismissProgressDialog()
        val responseModel = response.body()
        // Failure needs all three texts to be blank; if any one has content, the whole model goes
        // to onSuccess under the tag "PrivacyPolicy".
        responseModel?.let { model->
            if (model.privacy_policy!!.isBlank() && model.terms_and_conditions!!.isBlank() &&
                model.about_us!!.isBlank())
                apiResponseListener.onFailure(context.resources.getString(R.string.server_data_not_found))
            else
                apiResponseListener.onSuccess("PrivacyPolicy", model)
        }?: run {
            apiResponseListener.onException(context.resources.getString(R.string.server_data_not_found))
        }
    }

    override fun onFailure(call: Call<PrivacyPolicyResponseModel>, t: Throwable) {
        dismissProgressDialog()
        apiResponseListener.onException(t.message ?: context.resources.getString(R.string.server_data_not_found))
    }
}
