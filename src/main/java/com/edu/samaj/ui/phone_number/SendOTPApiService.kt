/*
 * Sends an OTP request for a mobile number and turns the Retrofit result into one call on an
 * ApiResponseListener, with a progress dialog shown while the call is pending. connect stores the
 * listener and context, enqueues this object as the callback, then shows the dialog. Both
 * callbacks dismiss the dialog before reporting. A body whose status is exactly "ok" goes to
 * onSuccess tagged "sendOtp", any other status goes to onFailure with the body's message, and a
 * missing body or a transport error goes to onException.
 */
package com.edu.samaj.ui.phone_number

import android.content.Context
import com.edu.samaj.R
import com.edu.samaj.model.SendOTPResponseModel
import com.edu.samaj.networking.ApiClient
import com.edu.samaj.networking.ApiResponseListener
import com.edu.samaj.networking.CustomProgressDialog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SendOTPApiService : Callback<SendOTPResponseModel> {

    private var dialog: CustomProgressDialog? = null
    private lateinit var apiResponseListener: ApiResponseListener
    private lateinit var context: Context

    private fun showProgressDialog() {
        dialog = CustomProgressDialog(context)
        // With touch-outside and back cancellation both off, the dialog stays up until one of the
        // Retrofit callbacks dismisses it.
        dialog!!.setCanceledOnTouchOutside(false)
        dialog!!.setCancelable(false)
        dialog?.let {
            it.show()
        }
    }

    private fun dismissProgressDialog() {
        dialog?.let {
            // Guarded by isShowing, so dismissing a dialog that was never shown or is already
            // closed does nothing.
            if (it.isShowing)
                it.dismiss()
        }
    }

    fun connect(context: Context, mobileNumber: String, responseListener: ApiResponseListener) {
        apiResponseListener = responseListener
        this.context = context
        ApiClient.getClient.sendOTPonGivenNumber(mobileNumber).enqueue(this)
        showProgressDialog()
    }

    override fun onResponse(
        call: Call<SendOTPResponseModel>,
        response: Response<SendOTPResponseModel>
    ) {
        dismissProgressDialog()
        val sendOtpResponseModel: SendOTPResponseModel? = response.body()
        if (sendOtpResponseModel != null) {
            // This comparison is case-sensitive, so "OK" is reported as a failure here, unlike the
            // registration service, which ignores case.
            if(sendOtpResponseModel.status!! == "ok") {
                apiResponseListener.onSuccess("sendOtp", sendOtpResponseModel)
            }else{
                apiResponseListener.onFailure(sendOtpResponseModel.message!!)
            }
        } else {
            apiResponseListener.onException(context.resources.getString(R.string.server_data_not_found))
        }
    }

    override fun onFailure(call: Call<SendOTPResponseModel>, t: Throwable) {
        dismissProgressDialog()
        apiResponseListener.onException(t.message ?: context.resources.getString(R.string.server_data_not_found))
    }

}
