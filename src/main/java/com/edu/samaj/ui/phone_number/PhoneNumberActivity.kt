/*
 * Collects a ten-digit mobile number and asks the server to send a one-time code to it. On
 * creation it applies the dark-mode setting, sets up the shared toolbar and wires the input and
 * Next button. It then opens the Google Credentials phone-number hint picker at once, and
 * onActivityResult writes the picked number into the field. Each edit enables Next only at exactly
 * ten trimmed characters. A click checks the input again, hides the keyboard and, when online,
 * sends the request with this activity as the listener. A "sendOtp" reply opens the verification
 * screen with the number and the returned code as extras.
 */
package com.edu.samaj.ui.phone_number

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.Group

import com.edu.samaj.R
import com.edu.samaj.model.SendOTPResponseModel
import com.edu.samaj.networking.ApiResponseListener
import com.edu.samaj.networking.SuperCastClass
import com.edu.samaj.ui.verify_phone_number.VerifyPhoneNumberActivity
import com.edu.samaj.utils.AppSignatureHelper
import com.edu.samaj.utils.CommonUtils
import com.edu.samaj.utils.NetworkCheck
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.HintRequest
import com.google.android.gms.common.api.GoogleApiClient

class PhoneNumberActivity : AppCompatActivity(), ApiResponseListener {

    /**
     * Request code passed with the hint picker intent and matched in onActivityResult to recognise
     * its result.
     */
    private val RESOLVE_HINT = 105

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CommonUtils.checkAndSetDarkMode(this,this)
        setContentView(R.layout.activity_phone_number)
        setupToolbar()
        initViews()
    }

    private fun setupToolbar() {
        findViewById<Group>(R.id.group_toolbar_back).visibility = View.VISIBLE
        findViewById<Group>(R.id.group_toolbar_menu).visibility = View.GONE
        findViewById<TextView>(R.id.textView_toolbar_title).text = "Phone Number"
        // The toolbar back arrow acts like the system back action.
        findViewById<ImageView>(R.id.imageView_toolbar_back).setOnClickListener {
            onBackPressed()
        }
    }

    fun initViews()
    {
        findViewById<EditText>(R.id.editText_phone).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Length is counted after trimming, so " 1234567890 " enables the button, while
                // "12345 67890" counts as 11 characters and disables it.
                changeButtonColor(s.toString().trim().length)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })

        // Routes the keyboard's Done action through the Next button's click handler, so both paths
        // run the same checks. Returning true consumes Done, and every other action falls through
        // to default handling.
        findViewById<EditText>(R.id.editText_phone).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                findViewById<AppCompatButton>(R.id.button_next).performClick()
                return@setOnEditorActionListener true
            }
            false
        }

        findViewById<AppCompatButton>(R.id.button_next).setOnClickListener {
            // Blank or wrong-length input sets an error on the field and refocuses it instead of
            // calling the server. The length is trimmed as in the watcher, so the two rules agree.
            if(findViewById<EditText>(R.id.editText_phone).text.toString().trim().isBlank())
            {
                findViewById<EditText>(R.id.editText_phone).error = getString(R.string.please_enter_mobile_number)
                findViewById<EditText>(R.id.editText_phone).requestFocus()
            }
            else if(findViewById<EditText>(R.id.editText_phone).text.toString().trim().length != 10)
            {
                findViewById<EditText>(R.id.editText_phone).error = getString(R.string.please_enter_valid_mobile_number)
                findViewById<EditText>(R.id.editText_phone).requestFocus()
            }
            else
            {
                CommonUtils.hideSoftKeyboard(this)
                if(NetworkCheck.isConnected(this)) {
                    // The trimmed number is what gets sent to the server.
                    SendOTPApiService().connect(this,findViewById<EditText>(R.id.editText_phone).text.toString().trim(),this)
                }
                else {
                    Toast.makeText(
                        this,
                        getString(R.string.please_check_internet_connection),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
            }
        }
        // Runs on every onCreate, so the hint picker opens again whenever the activity is
        // recreated.
        requestHint()
    }

    fun changeButtonColor(count: Int)
    {
        // Exactly 10 turns the button black and enables it. Any other count, such as 9 or 11,
        // turns it gray and disables it. Until the first edit, the button keeps whatever state the
        // layout gives it.
        if(count == 10)
        {
            findViewById<AppCompatButton>(R.id.button_next).background = getDrawable(R.drawable.rectangle_rounded_black_shape)
            findViewById<AppCompatButton>(R.id.button_next).isClickable = true
            findViewById<AppCompatButton>(R.id.button_next).isEnabled = true
        }
        else
        {
            findViewById<AppCompatButton>(R.id.button_next).background = getDrawable(R.drawable.rectangle_rounded_gray_shape)
            findViewById<AppCompatButton>(R.id.button_next).isClickable = false
            findViewById<AppCompatButton>(R.id.button_next).isEnabled = false
        }
    }

    override fun onSuccess(tag: String?, response: SuperCastClass?) {
        if (tag.equals("sendOtp", true)) {
            response as SendOTPResponseModel
            val intent = Intent(this, VerifyPhoneNumberActivity::class.java)
            // This extra holds the field's untrimmed text, while the request sent the trimmed
            // value.
            intent.putExtra("mobileNumber",findViewById<EditText>(R.id.editText_phone).text.toString())
            // Throws if the reply has no otp.
            intent.putExtra("otp",response.otp!!)
            startActivity(intent)
        }
    }

    override fun onFailure(error: String?)
    {
        Toast.makeText(this,
            error, Toast.LENGTH_LONG)
            .show()
    }

    override fun onException(exception: String?)
    {
        Toast.makeText(this,
            exception, Toast.LENGTH_LONG)
            .show()
    }

    private fun showProgressBar()
    {
        findViewById<ProgressBar>(R.id.progressBarPhoneNumber).visibility = View.VISIBLE
        // Blocks touches on the whole window until hideProgressBar clears the flag, so the two
        // calls must be paired.
        window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    private fun hideProgressBar()
    {
        findViewById<ProgressBar>(R.id.progressBarPhoneNumber).visibility = View.GONE
        window.clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    private fun requestHint() {
        val appSignatureHelper = AppSignatureHelper(this)
        appSignatureHelper.getAppSignatures()

        val hintRequest = HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .build()
        // enableAutoManage ties the client's connection to this activity's lifecycle. A failed
        // connection is only logged.
        val googleApiClient = GoogleApiClient.Builder(this)
                .addApi(Auth.CREDENTIALS_API)
                .enableAutoManage(this) { connectionResult ->
                        Log.d("TAG", "Client connection failed: " + connectionResult.errorMessage)
                }
                .build()


        val intent = Auth.CredentialsApi.getHintPickerIntent(
                googleApiClient, hintRequest)
        // The picked credential comes back to onActivityResult under RESOLVE_HINT.
        startIntentSenderForResult(intent.intentSender, RESOLVE_HINT, null, 0, 0, 0)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RESOLVE_HINT) {
            // A cancelled or failed pick is ignored and leaves the field unchanged. On success,
            // the data and the credential are both required to be non-null.
            if (resultCode == RESULT_OK) {
                val cred = data!!.getParcelableExtra<Credential>(Credential.EXTRA_KEY)
                var phone = cred!!.id
                // Drop the country code and a leading zero so only the local number remains
                phone = phone.replace("+91","",false)
                // Only the first character is removed, so "09876543210" becomes "9876543210", and
                // a number starting with "00" keeps one zero.
                phone = if(phone.startsWith("0",false)) phone.replaceFirst("0","",false) else phone
                findViewById<EditText>(R.id.editText_phone).setText(phone)
            }
        }
    }


}
