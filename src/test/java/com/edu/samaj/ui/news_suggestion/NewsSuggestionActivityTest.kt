/*
 * Robolectric tests of NewsSuggestionActivity, the form where a logged-in user sends a heading, a
 * description and pictures. setUp stores a login and grants gallery access. pick answers the
 * screen's ACTION_PICK request with a small PNG served through a registered content URI. submit
 * clicks the button, waits for the screen to finish, and returns the one logged newsSuggestion
 * request. The tests then check what TestServer stored, which image fields the call carried, and
 * the validation errors.
 */
package com.edu.samaj.ui.news_suggestion

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.edu.samaj.R
import com.edu.samaj.TestServer
import com.edu.samaj.callFails
import com.edu.samaj.model.LoginResponseModel
import com.edu.samaj.ui.main.MainActivity
import com.edu.samaj.utils.CommonSharedPreference
import com.edu.samaj.openMain
import com.edu.samaj.tapDrawer
import com.edu.samaj.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class NewsSuggestionActivityTest {

    /**
     * Getters, so each use reads the current server and application rather than a value captured
     * when the test object was built.
     */
    private val server get() = TestServer.server
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestServer.server
        // Asha Verma (id 1) is logged in; the user has allowed gallery access.
        CommonSharedPreference().setLoginDataSharedPref(context,
            LoginResponseModel("1", "Asha Verma", "9876543210", "asha@example.com", "F"))
        // Both the login data and the logged-in flag are set; the stored id "1" is expected back
        // as user_id in saved suggestions.
        CommonSharedPreference().setIsLoginSharedPref(context, true)
        // Granted up front, so picking a picture does not stop at a permission request.
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /** Taps image slot [slot] and answers the gallery pick with a small picture at a content URI. */
    private fun pick(screen: NewsSuggestionActivity, slot: Int) {
        // Runs pending main-looper work, so the image list is laid out before its holder is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle()
        val recycler = screen.findViewById<RecyclerView>(R.id.recyclerView_add_images)
        recycler.findViewHolderForAdapterPosition(slot)!!.itemView.findViewById<android.view.View>(R.id.imageView).performClick()
        // The screen must ask for a result with an ACTION_PICK Intent.
        val request = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, request.intent.action)
        // A gallery app's own provider (Robolectric's media provider cannot hand out files here).
        val uri = Uri.parse("content://com.example.gallery.provider/picture/$slot")
        // A solid red 8 by 8 bitmap compressed to PNG bytes.
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        // Registered on the content resolver, so opening this URI returns the PNG bytes.
        shadowOf(context.contentResolver).registerInputStream(uri, ByteArrayInputStream(png))
        // The reply carries the picked URI as its data.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    private fun fill(screen: Activity, heading: String, desc: String) {
        screen.findViewById<EditText>(R.id.editText_heading).setText(heading)
        screen.findViewById<EditText>(R.id.editText_desc).setText(desc)
    }

    /** Submits and waits for the server's answer; returns the logged newsSuggestion call. */
    private fun submit(screen: NewsSuggestionActivity): String {
        // Cleared first so single finds only this submit's request; no matching call, or more than
        // one, fails the test.
        server.clearRequests()
        screen.findViewById<android.view.View>(R.id.button_submit).performClick()
        // The screen finishing is what marks a successful answer here.
        waitUntil { screen.isFinishing }
        return server.requests().single { it.startsWith("newsSuggestion") }
    }

    @Test
    fun suggestionWithTwoImagesFromDrawerIsStored() {
        val main = openMain()
        main.tapDrawer("News Suggestion")
        // The drawer item must start the suggestion screen, and that Intent is used to build it.
        val open = shadowOf(main).nextStartedActivity
        val screen = Robolectric.buildActivity(NewsSuggestionActivity::class.java, open).setup().get()

        fill(screen, "Bridge opened", "The new bridge opened today.")
        assertTrue(screen.findViewById<android.view.View>(R.id.button_submit).isEnabled)
        pick(screen, 0)
        pick(screen, 1)
        // The returned call is not needed here, because the stored record is checked instead.
        submit(screen)
        val back = shadowOf(screen).nextStartedActivity
        assertEquals(MainActivity::class.java.name, back.component!!.className)
        // Only the CLEAR_TASK bit is required, and other flags may be set as well.
        assertTrue(back.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)

        // last() takes the most recent suggestion the server kept.
        val stored = server.suggestions().last()
        assertEquals(listOf("1", "Bridge opened", "The new bridge opened today."),
            listOf(stored["user_id"], stored["title"], stored["description"]))
        val images = stored["images"] as List<*>
        assertEquals(2, images.size)
        // Each picture arrives as the JPEG the app made from the picked bitmap.
        images.forEach {
            // Only the first two bytes of each uploaded file are compared.
            assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), Files.readAllBytes(server.uploadDir().resolve(it as String)).take(2))
        }
    }

    @Test
    fun imageCountChoosesTheCall() {
        val none = Robolectric.buildActivity(NewsSuggestionActivity::class.java).setup().get()
        fill(none, "No picture", "Text only")
        // With no picture, the request names no image field at all.
        assertFalse(submit(none).contains("image"))

        val one = Robolectric.buildActivity(NewsSuggestionActivity::class.java).setup().get()
        fill(one, "One picture", "With one")
        pick(one, 0)
        val oneCall = submit(one)
        // One picture sends image1 and nothing for image2.
        assertTrue(oneCall.contains("image1=@") && !oneCall.contains("image2"))

        val three = Robolectric.buildActivity(NewsSuggestionActivity::class.java).setup().get()
        fill(three, "Three pictures", "With three")
        (0..2).forEach { pick(three, it) }
        // After three picks, the image list holds three items.
        assertEquals(3, three.findViewById<RecyclerView>(R.id.recyclerView_add_images).adapter!!.itemCount)
        val threeCall = submit(three)
        assertTrue(listOf("image1=@", "image2=@", "image3=@").all { threeCall.contains(it) })
        assertEquals(3, (server.suggestions().last()["images"] as List<*>).size)
    }

    @Test
    fun headingAndDescriptionRequired() {
        val screen = Robolectric.buildActivity(NewsSuggestionActivity::class.java).setup().get()
        val heading = screen.findViewById<EditText>(R.id.editText_heading)
        val desc = screen.findViewById<EditText>(R.id.editText_desc)
        server.clearRequests()
        fill(screen, "", "Some text")
        // An empty heading keeps the submit button disabled.
        assertFalse(screen.findViewById<android.view.View>(R.id.button_submit).isEnabled)
        // The keyboard Done action still runs the check and puts the error on the heading.
        desc.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals(screen.getString(R.string.please_enter_news_heading), heading.error)
        fill(screen, "A heading", "  ")
        // A description of spaces only counts as empty.
        desc.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals(screen.getString(R.string.please_enter_news_description), desc.error)
        // Neither invalid form reached the server.
        assertTrue(server.requestsTo("newsSuggestion").isEmpty())

        // a lost connection is told and the form stays
        fill(screen, "A heading", "Some text")
        callFails { screen.findViewById<android.view.View>(R.id.button_submit).performClick() }
        // After the failed call, the screen stays open with the user's input.
        assertFalse(screen.isFinishing)
    }
}
