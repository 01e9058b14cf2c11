/*
 * Posts a registration (mobile number, email, name, gender, token) through Retrofit and reports
 * the result to an ApiResponseListener. connect must run before any callback, because it sets the
 * lateinit listener and context that both callbacks use. Unlike the OTP service it shows no
 * progress UI, so the caller blocks and unblocks its own screen. Status "ok" in any letter case
 * goes to onSuccess tagged "registerUser", any other status goes to onFailure with the body's
 * message, and an empty body goes to onException.
 */
package com.edu.samaj.ui.register

import android.content.Context
import com.edu.samaj.R
import com.edu.samaj.model.RegisterUserResponseModel
import com.edu.samaj.networking.ApiClient
import com.edu.samaj.networking.ApiResponseListener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegisterUserLoginApiService : Callback<RegisterUserResponseModel> {


    private lateinit var apiResponseListener: ApiResponseListener
    private lateinit var context: Context

    fun connect(
        context: Context,
        name: String,
        gender: String,
        mobileNo: String,
        emailId: String,
        tokenId: String,
        responseListener: ApiResponseListener
    ) {

        apiResponseListener = responseListener
        this.context = context
        // The arguments are passed in the order mobile, email, name, gender, token, which differs
        // from connect's own parameter order.
        ApiClient.getClient.registerUserLogin(mobileNo,emailId,name,gender,tokenId).enqueue(this)
    }

    override fun onResponse(call: Call<RegisterUserResponseModel>, response: Response<RegisterUserResponseModel>) {
        val registerUserResponseModel: RegisterUserResponseModel? = response.body()
        if (registerUserResponseModel != null) {
            val status:String=registerUserResponseModel.status!!
            if(status.equals("ok",true))
                apiResponseListener.onSuccess("registerUser", registerUserResponseModel)
            else
                apiResponseListener.onFailure(registerUserResponseModel.message!!)
        } else {
            // A response without a body, such as an error status the converter does not parse, is
            // reported as an exception with a fixed resource message.
            apiResponseListener.onException(context.resources.getString(R.string.server_data_not_found))
        }
    }

    override fun onFailure(call: Call<RegisterUserResponseModel>, t: Throwable) {
        // Report the failure so the caller can release its blocked UI
        apiResponseListener.onException(t.message ?: context.resources.getString(R.string.server_data_not_found))
    }

}
