/*
 * Drives the phone login flow across its screens. The phone screen asks Play services for a number
 * hint; Next sends an OTP and opens the verify screen with the number and the code in its extras.
 * Verify then opens Register for an unknown number, or News Suggestion for a known one, and only
 * then is the login flag set. The helpers hand each screen's next intent to start, which retargets
 * it and builds the activity, so each screen is created the way the app would create it. Further
 * tests check field validation, the Done-key errors, a wrong OTP, and lost connections.
 */
package com.edu.samaj.ui.phone_number

import android.app.Activity
import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RadioButton
import com.edu.samaj.R
import com.edu.samaj.TestServer
import com.edu.samaj.callFails
import com.edu.samaj.ui.news_suggestion.NewsSuggestionActivity
import com.edu.samaj.ui.register.RegisterActivity
import com.edu.samaj.ui.verify_phone_number.VerifyPhoneNumberActivity
import com.edu.samaj.utils.CommonSharedPreference
import com.edu.samaj.openMain
import com.edu.samaj.tapDrawer
import com.edu.samaj.waitUntil
import com.google.android.gms.auth.api.credentials.Credential
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PhoneLoginTest {

    private val server get() = TestServer.server
    private val context get() = RuntimeEnvironment.getApplication()

    /** Splash, then the main screen's drawer entry News Suggestion; returns the started screen. */
    private fun openSuggestionFromDrawer(): Intent =
        shadowOf(openMain().apply { tapDrawer("News Suggestion") }).nextStartedActivity

    /**
     * The class is set on the intent, so an intent captured from a start, or a bare Intent(),
     * launches cls with its extras kept.
     */
    private fun <T : Activity> start(cls: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(cls, intent.setClass(context, cls)).setup().get()

    /** Opens the phone screen, which first asks Play services for the phone-number hint. */
    private fun startPhone(intent: Intent): PhoneNumberActivity {
        val phone = start(PhoneNumberActivity::class.java, intent)
        // Asserting the picker action also takes that intent off the queue. Otherwise sendOtp
        // would read it instead of the verify screen.
        assertEquals("com.google.android.gms.auth.api.credentials.PICKER", shadowOf(phone).nextStartedActivity.action)
        return phone
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.click(id: Int) = findViewById<android.view.View>(id).performClick()

    /** Types the number and taps Next; returns the verify screen the sent OTP opens. */
    private fun sendOtp(phoneScreen: PhoneNumberActivity, phone: String): VerifyPhoneNumberActivity {
        phoneScreen.type(R.id.editText_phone, phone)
        phoneScreen.click(R.id.button_next)
        var next: Intent? = null
        // Each poll takes the next started intent, if any. The lambda returns true once one has
        // appeared.
        waitUntil { next = shadowOf(phoneScreen).nextStartedActivity; next != null }
        assertEquals(phone, next!!.getStringExtra("mobileNumber"))
        // The OTP travels in the extras and must equal the last code the server issued for this
        // number.
        assertEquals(server.lastOtp(phone), next!!.getStringExtra("otp"))
        return start(VerifyPhoneNumberActivity::class.java, next!!)
    }

    private fun verify(screen: VerifyPhoneNumberActivity, phone: String): Intent {
        // The server's code is typed in, and the button must then be enabled before it is tapped.
        screen.type(R.id.editText_otp, server.lastOtp(phone)!!)
        assertTrue(screen.findViewById<android.view.View>(R.id.button_verify).isEnabled)
        screen.click(R.id.button_verify)
        var next: Intent? = null
        waitUntil { next = shadowOf(screen).nextStartedActivity; next != null }
        return next!!
    }

    @Test
    fun newUserFromDrawerRegistersAndReachesSuggestion() {
        val first = openSuggestionFromDrawer()
        assertEquals(PhoneNumberActivity::class.java.name, first.component!!.className)
        val phone = startPhone(first)
        val next = verify(sendOtp(phone, "9123456780"), "9123456780")
        assertEquals(RegisterActivity::class.java.name, next.component!!.className)
        // A new user is not logged in after verifying, only after registering.
        assertFalse(CommonSharedPreference().getIsLoginSharedPref(context))
        // the calls are logged without their bodies: neither the number nor its OTP is in the log
        assertTrue(ShadowLog.getLogsForTag("Result").isNotEmpty())
        // The Result log tag must have entries, yet none may contain the phone number or its OTP.
        assertTrue(ShadowLog.getLogsForTag("Result").none { it.msg.contains("9123456780") || it.msg.contains(server.lastOtp("9123456780")!!) })

        val register = start(RegisterActivity::class.java, next)
        register.type(R.id.editText_name, "Ravi Kumar")
        // "ravi@" has no domain, so Next stays disabled and Done shows the invalid-email error.
        register.type(R.id.editText_email, "ravi@")
        assertFalse(register.findViewById<android.view.View>(R.id.button_next).isEnabled)
        val email = register.findViewById<EditText>(R.id.editText_email)
        email.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals(register.getString(R.string.please_enter_valid_email), email.error)
        register.type(R.id.editText_email, "ravi@example.com")
        // Choosing female is stored by the server as gender "F".
        register.findViewById<RadioButton>(R.id.radioButton_female).isChecked = true
        register.click(R.id.button_next)
        var done: Intent? = null
        waitUntil { done = shadowOf(register).nextStartedActivity; done != null }
        assertEquals(NewsSuggestionActivity::class.java.name, done!!.component!!.className)
        val user = server.users().first { it["mobile"] == "9123456780" }
        assertEquals(listOf("Ravi Kumar", "ravi@example.com", "F"), listOf(user["name"], user["email"], user["gender"]))
        assertTrue(CommonSharedPreference().getIsLoginSharedPref(context))
        // The saved login data carries the id the server gave the new user.
        assertEquals(user["id"], CommonSharedPreference().getLoginDataSharedPref(context).id)
    }

    @Test
    fun knownUserPickedFromHintGoesStraightToSuggestion() {
        val phone = startPhone(openSuggestionFromDrawer())
        // This feeds the hint picker's result back with a credential for +919876543210. The field
        // then shows 9876543210, with the country code dropped.
        shadowOf(phone).callOnActivityResult(shadowOf(phone).lastIntentSenderRequest.requestCode, Activity.RESULT_OK,
            Intent().putExtra(Credential.EXTRA_KEY, Credential.Builder("+919876543210").build()))
        assertEquals("9876543210", phone.findViewById<EditText>(R.id.editText_phone).text.toString())
        val next = verify(sendOtp(phone, "9876543210"), "9876543210")
        assertEquals(NewsSuggestionActivity::class.java.name, next.component!!.className)
        assertTrue(CommonSharedPreference().getIsLoginSharedPref(context))
        // For a known number the login data comes from the server's existing user, here Asha
        // Verma.
        assertEquals("Asha Verma", CommonSharedPreference().getLoginDataSharedPref(context).name)
    }

    /** A too short [short] keeps [button] off and on Done shows [invalid]; an empty field shows [missing]. */
    private fun Activity.checkField(field: EditText, button: android.view.View, short: String, invalid: Int, missing: Int) {
        // A value one digit short, such as "98765" for a phone number or "12345" for an OTP, keeps
        // the button disabled.
        field.setText(short)
        assertFalse(button.isEnabled)
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals(getString(invalid), field.error)
        field.setText("")
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals(getString(missing), field.error)
    }

    @Test
    fun phoneAndOtpChecks() {
        // The request count is taken first, so the later check shows that typing and validating
        // sent no OTP request.
        val sent = server.requestsTo("sendOtp").size
        val phone = startPhone(Intent())
        val field = phone.findViewById<EditText>(R.id.editText_phone)
        val next = phone.findViewById<android.view.View>(R.id.button_next)
        phone.checkField(field, next, "98765", R.string.please_enter_valid_mobile_number, R.string.please_enter_mobile_number)
        field.setText("9876543210")
        assertTrue(next.isEnabled)
        assertEquals(sent, server.requestsTo("sendOtp").size)

        // The verify screen is started directly, with 123456 as the expected code in its extras.
        val verify = start(VerifyPhoneNumberActivity::class.java,
            Intent().putExtra("mobileNumber", "9876543210").putExtra("otp", "123456"))
        val otp = verify.findViewById<EditText>(R.id.editText_otp)
        val button = verify.findViewById<android.view.View>(R.id.button_verify)
        verify.checkField(otp, button, "12345", R.string.please_enter_valid_otp, R.string.please_enter_otp)
        // 654321 has the right length, so it passes the length check. Tapping Verify then shows
        // the invalid-OTP error and starts nothing.
        otp.setText("654321")
        button.performClick()
        assertEquals(verify.getString(R.string.please_enter_valid_otp), otp.error)
        assertNull(shadowOf(verify).nextStartedActivity)

        // with the connection lost, asking for the OTP and checking the user tell the user so
        callFails { next.performClick() }
        assertNull(shadowOf(phone).nextStartedActivity)
        // The matching code is entered so that the tap goes past the local check to the server
        // call.
        otp.setText("123456")
        callFails { button.performClick() }
        assertNull(shadowOf(verify).nextStartedActivity)
    }
}
