/*
 * Launches the app from its launcher entry and checks what the splash screen does before handing
 * over to the main screen. Online, it stores the server's categories reshaped, opens the main
 * screen, finishes itself, and sends the saved messaging token once. A later launch sees the sent
 * flag and sends nothing more. Offline, it shows a Retry snackbar and stores and requests nothing.
 * Tapping Retry once the network is back loads the categories and moves on. The setup clears the
 * server's request log, so request counts cover only the current test.
 */
package com.edu.samaj.ui.splash

import android.content.Context
import android.net.ConnectivityManager
import android.provider.Settings
import android.widget.TextView
import com.edu.samaj.TestServer
import com.edu.samaj.ui.main.MainActivity
import com.edu.samaj.utils.CommonSharedPreference
import com.edu.samaj.waitUntil
import com.google.android.material.R as MaterialR
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val prefs = CommonSharedPreference()
    private val server get() = TestServer.server

    @Before
    fun setUp() {
        server.clearRequests()
    }

    /** Starts the app from its launcher entry and runs the splash until it opens the next screen. */
    private fun launchUntilNext(): SplashActivity {
        // The !! fails the test if the package declares no launcher entry.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        // peek leaves the intent queued, so the caller can still take it and check its target.
        waitUntil { shadowOf(splash).peekNextStartedActivity() != null }
        return splash
    }

    @Test
    fun launchStoresReshapedCategoriesOpensMainAndSendsTheTokenOnce() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-issue4")
        // A token is saved before launch, so the splash has one to send.
        prefs.setFirebaseTokenSharedPref(app, "fcm-token-issue4")

        val splash = launchUntilNext()
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)

        // "Big News" (id 0) first; a parent with children leads its own subcategory list
        val stored = prefs.getCategorySubCategorySharedPref(app).data!!
        // Seven categories are stored, ids 0 to 6, with the added Big News entry at id 0 first.
        assertEquals(listOf("0", "1", "2", "3", "4", "5", "6"), stored.map { it.cate_id })
        assertEquals("Big News", stored[0].cate_name)
        // Category 2 heads its own list as "2 State", followed by its children 21, 22 and 23.
        assertEquals(
            listOf("2 State", "21 Capital", "22 Districts", "23 Villages"),
            stored[2].subcategory.map { "${it.sub_cate_id} ${it.subcategory_name}" })
        // A category without children keeps an empty subcategory list.
        assertTrue(stored[1].subcategory.isEmpty())

        waitUntil { prefs.getIsFCMTokenSend(app) }
        assertEquals("fcm-token-issue4", server.fcmTokens()["device-issue4"])

        // once marked as sent, a later launch does not send it again
        launchUntilNext()
        // Two launches together made one SendFCMToken call, because the second launch found the
        // flag already set.
        assertEquals(1, server.requestsTo("SendFCMToken").size)
    }

    @Test
    fun offlineShowsRetrySnackbarStoresNothingAndRetryGoesOn() {
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The current network is kept so that it can be restored before Retry.
        val network = manager.activeNetworkInfo
        val connectivity = shadowOf(manager)
        connectivity.setActiveNetworkInfo(null)

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var retry: TextView? = null
        // The snackbar's action view is looked up in the window by Material's id. The test polls
        // because the snackbar appears asynchronously.
        waitUntil { retry = splash.window.decorView.findViewById(MaterialR.id.snackbar_action); retry != null }
        assertEquals("Retry", retry!!.text.toString())
        assertNull(prefs.getCategorySubCategorySharedPref(app).data)
        assertTrue(server.requestsTo("getcatesubcate").isEmpty())
        // Offline, no category request is made and no next screen is started.
        assertNull(shadowOf(splash).peekNextStartedActivity())

        connectivity.setActiveNetworkInfo(network)
        retry!!.performClick()
        waitUntil { shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals(7, prefs.getCategorySubCategorySharedPref(app).data!!.size)
    }
}
