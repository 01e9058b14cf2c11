/*
 * Screen where the user enters the OTP sent to a mobile number. The entry is compared with the OTP
 * passed in the intent, and then the server is asked whether that number already has an account.
 * onCreate starts the SMS Retriever, sets up the toolbar and calls initViews. initViews reads the
 * extras and wires the six-character button enabling, the verify checks and a 60-second countdown.
 * The activity acts as the ApiResponseListener for CheckUserExistsApiService: a success opens
 * registration or the news suggestion screen and finishes this one, while failures show a toast.
 */
package com.edu.samaj.ui.verify_phone_number

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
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
import com.edu.samaj.model.CheckUserExistsResponseModel
import com.edu.samaj.networking.ApiResponseListener
import com.edu.samaj.networking.SuperCastClass
import com.edu.samaj.ui.news_suggestion.NewsSuggestionActivity
import com.edu.samaj.ui.register.RegisterActivity
import com.edu.samaj.utils.CommonSharedPreference
import com.edu.samaj.utils.CommonUtils
import com.edu.samaj.utils.NetworkCheck
import com.google.android.gms.auth.api.phone.SmsRetriever

class VerifyPhoneNumberActivity : AppCompatActivity(), ApiResponseListener {

    /**
     * Stays empty if the intent has no "mobileNumber" extra, and is then sent to the server as an
     * empty number.
     */
    var mobileNumber = ""
    /**
     * If the "otp" extra is missing, this stays empty, and a non-blank entry such as "123456"
     * never equals it, so verification cannot pass.
     */
    var serverOtp = ""
    // Cancelled in onDestroy, so a screen left before the minute is up is not updated any more.
    private var timer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CommonUtils.checkAndSetDarkMode(this, this)
        setContentView(R.layout.activity_verify_phone_number)
        startSmsListener()
        setupToolbar()
        initViews()
    }

    private fun setupToolbar() {
        val toolbarBack = findViewById<Group>(R.id.group_toolbar_back)
        toolbarBack.visibility = View.VISIBLE

        val toolbarMenu = findViewById<Group>(R.id.group_toolbar_menu)
        toolbarMenu.visibility = View.GONE

        val textViewTitle = findViewById<TextView>(R.id.textView_toolbar_title)
        textViewTitle.text = "Phone Number Verification"

        findViewById<ImageView>(R.id.imageView_toolbar_back).setOnClickListener{
            onBackPressed()
        }

    }

    fun initViews() {
        // Only when the extra exists is the default replaced and the wait message filled in with
        // the number.
        if(intent.getStringExtra("mobileNumber") != null)
        {
            mobileNumber = intent.getStringExtra("mobileNumber")!!
            findViewById<TextView>(R.id.textView_please_wait).setText(getString(R.string.please_wait_nwe_will_auto_verify_the_otp_sent,mobileNumber))
        }
        if(intent.getStringExtra("otp") != null){
            serverOtp = intent.getStringExtra("otp")!!
        }
        addTextChangeWatcher()
        // The keyboard's Done action reuses the verify button's click handler, so both paths run
        // the same checks.
        findViewById<EditText>(R.id.editText_otp).setOnEditorActionListener({ v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                findViewById<AppCompatButton>(R.id.button_verify).performClick()
                true
            } else {
                false
            }
        })

        findViewById<AppCompatButton>(R.id.button_verify).setOnClickListener{
            // The blank check runs first, and then the trimmed text is compared exactly. For
            // example, " 123456 " trims to "123456" and matches a serverOtp of "123456".
            if(findViewById<EditText>(R.id.editText_otp).text.toString().trim().isBlank()){
                findViewById<EditText>(R.id.editText_otp).error = getString(R.string.please_enter_otp)
                findViewById<EditText>(R.id.editText_otp).requestFocus()
            }else if(findViewById<EditText>(R.id.editText_otp).text.toString().trim() != serverOtp){
                findViewById<EditText>(R.id.editText_otp).error = getString(R.string.please_enter_valid_otp)
                findViewById<EditText>(R.id.editText_otp).requestFocus()
            }
            else{
                CommonUtils.hideSoftKeyboard(this)
                // Each valid click creates a new service instance. The stored Firebase token is
                // sent as the token id.
                if (NetworkCheck.isConnected(this)) {
                    val firebaseToken = CommonSharedPreference().getFirebaseTokenSharedPref(this)
                    CheckUserExistsApiService().connect(this, mobileNumber, firebaseToken, this)
                } else {
                    Toast.makeText(this, getString(R.string.please_check_internet_connection), Toast.LENGTH_SHORT).show()
                }
            }
        }

        //Timer
        timer = object : CountDownTimer(60000, 1000) {

            override fun onFinish() {
                // After 60 seconds, only the auto-verify label and the countdown are hidden, and
                // manual entry stays available.
                findViewById<TextView>(R.id.textView_auto_verifying).setVisibility(View.GONE);
                findViewById<TextView>(R.id.textView_timer).setVisibility(View.GONE);
            }

            override fun onTick(millisUntilFinished: Long) {
                // Seconds left are computed by integer division and passed after a fixed 0. For
                // example, 45300 ms gives 45.
                findViewById<TextView>(R.id.textView_timer).setText(getString(R.string.timer_time, 0, millisUntilFinished / 1000))
            }
        }.start()
    }

    /**
     * Keeps the drawable, clickable and enabled states in step, so a gray button never accepts
     * clicks.
     */
    fun changeButtonColor(change: Boolean) {
        if (change) {
            with(findViewById<AppCompatButton>(R.id.button_verify)) {
                background = getDrawable(R.drawable.rectangle_rounded_black_shape)
                isClickable = true
                isEnabled = true
            }
        } else {
            with(findViewById<AppCompatButton>(R.id.button_verify)) {
                background = getDrawable(R.drawable.rectangle_rounded_gray_shape)
                isClickable = false
                isEnabled = false
            }
        }
    }

    private fun addTextChangeWatcher() {
        findViewById<EditText>(R.id.editText_otp).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Only an exact length of 6 enables the button, so 5 or 7 characters disable it.
                // Spaces count here, even though the verify check trims them.
                if (s.length == 6) {
                    changeButtonColor(true)
                } else {
                    changeButtonColor(false)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })
    }

    private fun showProgressBar() {
        findViewById<ProgressBar>(R.id.progressBarVerifyPhoneNumber).visibility = View.VISIBLE
        // FLAG_NOT_TOUCHABLE makes the window ignore all touches while the bar is visible.
        // hideProgressBar clears the flag again.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
    }

    private fun hideProgressBar() {
        findViewById<ProgressBar>(R.id.progressBarVerifyPhoneNumber).visibility = View.GONE
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    override fun onSuccess(serviceUrl: String?, responseObject: SuperCastClass?) {
        // The tag is matched case-insensitively against the one CheckUserExistsApiService passes.
        if (serviceUrl.equals("checkUserExists", true)) {
            val response = responseObject as CheckUserExistsResponseModel
            // "false" sends the user to registration with the number. Values other than "true" or
            // "false" do nothing.
            if (response.userExists!!.equals("false",ignoreCase = true)){
                //Show register
                startActivity(Intent(this,RegisterActivity::class.java).putExtra("mobileNumber",mobileNumber))
                // finish() removes this screen, so pressing back from the next screen does not
                // return to OTP entry.
                finish()
            }
            else if (response.userExists.equals("true",ignoreCase = true)){
                //open the dasboard directly
                CommonSharedPreference().setLoginDataSharedPref(this,response.data!!)
                // Login data is stored before the login flag is set, and then the news suggestion
                // screen opens and this one finishes.
                CommonSharedPreference().setIsLoginSharedPref(this,true)
                startActivity(Intent(this,NewsSuggestionActivity::class.java))
                finish()
            }
        }
    }

    /**
     * The server's own message is shown for a non-"ok" status.
     */
    override fun onFailure(message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Network errors and missing bodies arrive here as a message, which may be null.
     */
    override fun onException(message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    override fun onDestroy() {
        timer?.cancel()
        super.onDestroy()
    }

    /**
     * Asks the Play services SMS Retriever to start listening. Its success listener is empty, so
     * nothing here acts on the result.
     */
    private fun startSmsListener() {
        SmsRetriever.getClient(this)
            .startSmsRetriever()
            .addOnSuccessListener { }
    }
}
