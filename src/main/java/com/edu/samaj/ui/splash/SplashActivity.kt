/*
 * Splash screen that loads the category list before opening the main screen. onCreate posts the
 * category request after 100 ms, and the activity acts as its own ApiResponseListener, with
 * onSuccess telling the category reply and the FCM token reply apart by request name. Only a
 * category reply with status Ok stores the list, sets the version text, posts the move to
 * MainActivity and may send the FCM token. Failures, exceptions and a missing connection leave the
 * user on this screen with a toast or a Retry snackbar.
 */
package com.edu.samaj.ui.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.edu.samaj.R
import com.edu.samaj.model.GetCategorySubCategoryResponseModel
import com.edu.samaj.model.GetChildCategoryListResponseModel
import com.edu.samaj.model.GetParentCategoryListResponseModel
import com.edu.samaj.model.SendFCMTokenResponseModel
import com.edu.samaj.networking.ApiResponseListener
import com.edu.samaj.networking.SuperCastClass
import com.edu.samaj.ui.category_subcategory.GetCategorySubCategoryApiService
import com.edu.samaj.ui.main.MainActivity
import com.edu.samaj.ui.send_token_to_server.SendFCMTokenApiService
import com.edu.samaj.utils.CommonSharedPreference
import com.edu.samaj.utils.CommonUtils
import com.edu.samaj.utils.NetworkCheck
import com.google.android.material.snackbar.Snackbar

import kotlinx.android.synthetic.main.activity_splash.*

import java.util.ArrayList

class SplashActivity : AppCompatActivity(), ApiResponseListener {

    private val ACCESS_TOKEN = "DROPBOX_ACCESS_TOKEN_PLACEHOLDER"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CommonUtils.checkAndSetDarkMode(this, this)
        setContentView(R.layout.activity_splash)

        Handler().postDelayed(Runnable {
            getCategorySubCategoryList()
        }, 100)

    }

    /**
     * The move is posted on a delay, so checkTokenSend, called after this in checkVersion, runs
     * before the activity finishes.
     */
    private fun jumpToNext(){
        Handler().postDelayed(Runnable {
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
            finish()
        }, 100)
    }

    /**
     * When offline, no request is made; the snackbar's Retry calls this method again.
     */
    private fun getCategorySubCategoryList(){
        val context = this
        if (NetworkCheck.isConnected(context)) {
            val service = GetCategorySubCategoryApiService()
            service.connect(context, this)
        }else {
            val msg = getString(R.string.please_check_internet_connection)
            showSnackBar(msg)
        }
    }

    override fun onSuccess(requestName: String?, responseModel: SuperCastClass?) {
        if (requestName.equals("getcatesubcate", true)){
            val dataModel = responseModel as GetCategorySubCategoryResponseModel
            val status = dataModel.status!!
            if (status.equals("Ok", true)){
                val sharedPref = CommonSharedPreference()
                val bigNewsTitle = resources.getString(R.string.big_news)
                val children = ArrayList<GetChildCategoryListResponseModel>()
                // A "Big News" parent with id "0", is_child "no" and no children is put first in
                // the list before the list is stored.
                val bigNews = GetParentCategoryListResponseModel("0", bigNewsTitle, "no", children)
                dataModel.data!!.add(0,bigNews)
                // For each parent marked "yes" that has at least one subcategory, the parent is
                // added as its own first child; for example, parent "5" "Sports" with two
                // subcategories ends up with three, starting with "5" "Sports".
                for (item in dataModel.data){
                    if (item.is_child.equals("yes",true)){
                        if (!item.subcategory.isNullOrEmpty())
                            item.subcategory.add(0,GetChildCategoryListResponseModel(item.cate_id, item.cate_name))
                    }
                }
                sharedPref.setCategorySubCategorySharedPref(this@SplashActivity, dataModel)
                checkVersion()
            }
        }else if (requestName.equals("SendFCMToken", true)){
            val model = responseModel as SendFCMTokenResponseModel
            // While this flag stays false, checkTokenSend sends the token again each time the
            // category list loads successfully.
            if (model.message.equals("Ok", true)) {
                CommonSharedPreference().setIsFCMTokenSend(this, true)
            }
        }
    }

    private fun checkVersion() {
        textViewVersion.text = "Version: 4.0.71"
        jumpToNext()
        checkTokenSend()
    }

    override fun onFailure(message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    override fun onException(message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    private fun connectToDropBox() {
    }

    private fun checkTokenSend(){
        val context = this
        val sharedPref = CommonSharedPreference()
        if (NetworkCheck.isConnected(context)){
            val firebaseToken = sharedPref.getFirebaseTokenSharedPref(context)
            // Sends only when a token is stored and the flag shows it has not yet been sent
            // successfully.
            if (firebaseToken.isNotBlank() && !sharedPref.getIsFCMTokenSend(context)){
                sendTokenToServer(firebaseToken)
            }
        }
    }

    private fun sendTokenToServer(token:String){
        // The device's Android ID is sent together with the token.
        val androidId = Settings.Secure.getString(
            this.contentResolver, Settings.Secure.ANDROID_ID
        )

        val context = this
        if (NetworkCheck.isConnected(context)) {
            val service = SendFCMTokenApiService()
            service.connect(context, token, androidId, this)
        }
    }

    private fun showSnackBar(message: String){
        val snackBar = Snackbar.make(
            constraintLayourSplash, message,
            Snackbar.LENGTH_LONG
        )
        // Retry dismisses the snackbar and repeats the category request, which checks the
        // connection again.
        snackBar.setAction("Retry") {
            snackBar.dismiss()
            getCategorySubCategoryList()
        }.setActionTextColor(resources.getColor(R.color.colorOrange)).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        System.gc()
        Runtime.getRuntime().gc()
    }

    override fun onStop() {
        super.onStop()
        System.gc()
        Runtime.getRuntime().gc()
    }

}
