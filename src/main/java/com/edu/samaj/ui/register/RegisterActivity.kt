/*
 * Registration screen that collects a name, an email and a gender for the mobile number passed in
 * the intent. Text watchers on both fields enable Next only while the name is non-blank and the
 * email matches the platform email pattern. Next checks both fields again and checks connectivity,
 * then blocks touches and starts RegisterUserLoginApiService with this activity as its listener.
 * Every listener callback lifts the block first. A "registerUser" success with status ok saves the
 * login data and opens NewsSuggestionActivity, while failures and exceptions show a toast.
 */
package com.edu.samaj.ui.register

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.Group
import com.edu.samaj.R
import com.edu.samaj.model.LoginResponseModel
import com.edu.samaj.model.RegisterUserResponseModel
import com.edu.samaj.networking.ApiResponseListener
import com.edu.samaj.networking.SuperCastClass
import com.edu.samaj.ui.news_suggestion.NewsSuggestionActivity
import com.edu.samaj.utils.CommonSharedPreference
import com.edu.samaj.utils.CommonUtils
import com.edu.samaj.utils.NetworkCheck

class RegisterActivity : AppCompatActivity() , ApiResponseListener{
    /**
     * Stays empty when the intent has no "mobileNumber" extra, and is sent to the server unchanged
     * either way.
     */
    var mobileNumber:String=""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CommonUtils.checkAndSetDarkMode(this@RegisterActivity, this@RegisterActivity)
        setContentView(R.layout.activity_registration)
        setupToolbar()
        initViews()
    }

    private fun setupToolbar() {
        val groupBack: Group = findViewById(R.id.group_toolbar_back)
        groupBack.visibility = View.VISIBLE
        val groupMenu: Group = findViewById(R.id.group_toolbar_menu)
        groupMenu.visibility = View.GONE
        val textViewTitle: TextView = findViewById(R.id.textView_toolbar_title)
        textViewTitle.text = "Registration"
        val imageViewBack: ImageView = findViewById(R.id.imageView_toolbar_back)
        imageViewBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
    }

     fun initViews(){
        if(intent.getStringExtra("mobileNumber")!=null){
            var mobileNo = intent.getStringExtra("mobileNumber")
            mobileNumber = mobileNo!!
        }


        val editTextEmail: EditText = findViewById(R.id.editText_email)
        // Both watchers call changeButtonColor after every edit, so the button always reflects the
        // current text of both fields.
        editTextEmail.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                changeButtonColor()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        val editTextName: EditText = findViewById(R.id.editText_name)
        editTextName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                changeButtonColor()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        // The keyboard's Done action on the email field runs the Next button's click handler, also
        // while the button is disabled, so the handler checks the email itself. Returning true
        // consumes the action.
        editTextEmail.setOnEditorActionListener { textView, actionId, event ->
            if(actionId== EditorInfo.IME_ACTION_DONE){
                findViewById<AppCompatButton>(R.id.button_next).performClick()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
        val buttonNext: AppCompatButton = findViewById(R.id.button_next)
        buttonNext.setOnClickListener{
            val name: String = findViewById<EditText>(R.id.editText_name).text.toString()
            // isBlank already counts whitespace, so a name of only spaces is rejected here and the
            // name field gets the error and focus.
            if(name.trim().isBlank()){
                findViewById<EditText>(R.id.editText_name).error = getString(R.string.please_enter_name)
                findViewById<EditText>(R.id.editText_name).requestFocus()
            } else if(!isValidEmail(findViewById<EditText>(R.id.editText_email).text.toString().trim())){
                findViewById<EditText>(R.id.editText_email).error = getString(R.string.please_enter_valid_email)
                findViewById<EditText>(R.id.editText_email).requestFocus()
            } else {
                CommonUtils.hideSoftKeyboard(this@RegisterActivity)
                if(NetworkCheck.isConnected(this@RegisterActivity)) {
                    showProgressBar()
                    // "F" only when the female button is checked; any other state, including
                    // nothing checked, sends "M".
                    var gender:String = if(findViewById<RadioButton>(R.id.radioButton_female).isChecked) "F" else "M"
                    // apply on a new CommonSharedPreference gives access to
                    // getFirebaseTokenSharedPref, whose result is passed as the token argument.
                    CommonSharedPreference().apply {
                        val registerUserLoginApiService = RegisterUserLoginApiService()
                        registerUserLoginApiService.connect(this@RegisterActivity,findViewById<EditText>(R.id.editText_name).text.toString().trim(),gender,mobileNumber,
                            findViewById<EditText>(R.id.editText_email).text.toString().trim(),getFirebaseTokenSharedPref(this@RegisterActivity),this@RegisterActivity)
                    }
                }else{
                    Toast.makeText(
                        this@RegisterActivity,
                        getString(R.string.please_check_internet_connection),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    fun changeButtonColor(){
        val name:String = findViewById<EditText>(R.id.editText_name).text.toString()
        val email:String = findViewById<EditText>(R.id.editText_email).text.toString()
        if(!name.trim().isBlank() && !email.trim().isBlank() && isValidEmail(findViewById<EditText>(R.id.editText_email).text.toString().trim())){
            findViewById<AppCompatButton>(R.id.button_next).background=getDrawable(R.drawable.rectangle_rounded_black_shape)
            findViewById<AppCompatButton>(R.id.button_next).isClickable=true
            findViewById<AppCompatButton>(R.id.button_next).isEnabled=true
        }else {
            findViewById<AppCompatButton>(R.id.button_next).background = getDrawable(R.drawable.rectangle_rounded_gray_shape)
            findViewById<AppCompatButton>(R.id.button_next).isClickable = false
            findViewById<AppCompatButton>(R.id.button_next).isEnabled = false
        }
    }

    /**
     * The empty check runs first; matches() then requires the whole text to fit the pattern, not
     * just a part of it.
     */
    private fun isValidEmail(target: CharSequence): Boolean {
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches()
    }

    fun showProgressBar() {
        findViewById<ProgressBar>(R.id.progressBarRegister).visibility = View.VISIBLE
        // FLAG_NOT_TOUCHABLE makes the whole window ignore touches while the request runs.
        // hideProgressBar clears it, which is why each listener callback below calls it first.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    fun hideProgressBar() {
        findViewById<ProgressBar>(R.id.progressBarRegister).visibility = View.GONE
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    override fun onSuccess(requestName: String?, superCastClass: SuperCastClass?) {
        hideProgressBar()
        when {
            // Only the "registerUser" request name is handled, ignoring case; any other name just
            // hides the progress bar.
            requestName.equals("registerUser", true) -> {
                val registerUserResponseModel:RegisterUserResponseModel= superCastClass as RegisterUserResponseModel
                val status:String=registerUserResponseModel.status!!
                if(status.equals("ok",true)) {
                    CommonSharedPreference().apply {
                        val loginResponseData: LoginResponseModel=registerUserResponseModel.data!!
                        // Login data and the logged-in flag are saved before the next screen
                        // starts, so that screen can read them.
                        setLoginDataSharedPref(this@RegisterActivity, loginResponseData)
                        setIsLoginSharedPref(this@RegisterActivity, true)
                        startActivity(
                            Intent(
                                this@RegisterActivity,
                                NewsSuggestionActivity::class.java
                            )
                        )
                        // finish removes this screen from the back stack, so pressing back on the
                        // next screen does not return to registration.
                        finish()
                    }
                }
            }
        }
    }

    /**
     * Called by the service with the server's message when the status is not ok; the form stays
     * filled so the user can retry.
     */
    override fun onFailure(message: String?) {
        hideProgressBar()
        Toast.makeText(this@RegisterActivity,message, Toast.LENGTH_LONG).show()
    }

    override fun onException(message: String?) {
        hideProgressBar()
        Toast.makeText(this@RegisterActivity, message, Toast.LENGTH_LONG).show()
    }

}
