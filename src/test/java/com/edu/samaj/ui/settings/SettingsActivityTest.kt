/*
 * Exercises the settings screen: its policy pages loaded from the server, its outgoing share, rate
 * and feedback intents, the confirm dialogs that clear bookmarks and the cache, the night-mode
 * switch, and offline behaviour. The setup reads the test server and starts from a fresh bookmarks
 * database. The teardown resets the default night mode, which is process-wide, so no test leaks a
 * mode into the next. The tap helper clicks a row and returns the activity it started, or null
 * when the row started none. confirmLatestDialog checks the newest dialog's question, confirms it,
 * and asserts that the dialog has closed.
 */
package com.edu.samaj.ui.settings

import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.edu.samaj.R
import com.edu.samaj.TestServer
import com.edu.samaj.callFails
import com.edu.samaj.callsAnswered
import com.edu.samaj.roomDatabaseFiles.BookmarksNews
import com.edu.samaj.ui.bookmarked_news.BookmarkedNewsViewModel
import com.edu.samaj.ui.bookmarked_news.freshBookmarksDatabase
import com.edu.samaj.ui.bookmarked_news.openMainAndClickDrawer
import com.edu.samaj.utils.CommonSharedPreference
import com.edu.samaj.forgetActivitiesOfEarlierTests
import com.edu.samaj.openMainController
import com.edu.samaj.tapDrawer
import com.edu.samaj.waitUntil
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.runBlocking
import org.junit.After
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestServer.server
        freshBookmarksDatabase()
    }

    @After
    fun tearDown() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    private fun settings() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    private fun SettingsActivity.tap(id: Int): Intent? {
        findViewById<View>(id).performClick()
        // Returns null when the click started nothing, which the offline test asserts for empty
        // pages.
        return shadowOf(this).nextStartedActivity
    }

    private fun confirmLatestDialog(message: Int) {
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(message), dialog.findViewById<TextView>(R.id.textView_are_you_sure).text.toString())
        // The confirm button carries the button_clear id in both dialogs.
        dialog.findViewById<View>(R.id.button_clear).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun drawerOpensSettingsWithServerPagesAndOutgoingIntents() {
        val main = openMainAndClickDrawer(R.string.settings)
        val start = shadowOf(main).nextStartedActivity
        // Requests are cleared after the main screen opens, so the count below covers only this
        // Settings screen.
        TestServer.server.clearRequests()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, start).setup().get()
        assertEquals("Version 4.0.71", settings.findViewById<TextView>(R.id.textView_app_version).text.toString())
        waitUntil { callsAnswered() }
        // Exactly one PrivacyPolicy call is expected, and the page tapped next reuses its content.
        assertEquals(1, TestServer.server.requestsTo("PrivacyPolicy").size)

        val privacy = settings.tap(R.id.constraintLayout_privacy_policy)!!
        assertEquals(WebViewActivity::class.java.name, privacy.component!!.className)
        assertEquals("Privacy Policy", privacy.getStringExtra("ActivityTitle"))
        // The page text is passed in the intent extra, not fetched by the web screen.
        assertTrue(privacy.getStringExtra("content")!!.startsWith("<p>We store your phone number"))
        val web = Robolectric.buildActivity(WebViewActivity::class.java, privacy).setup().get()
        assertEquals("Privacy Policy", web.findViewById<TextView>(R.id.textView_toolbar_title).text.toString())
        // The web view shows the extra's HTML through loadDataWithBaseURL.
        assertEquals(privacy.getStringExtra("content"), shadowOf(web.findViewById<android.webkit.WebView>(R.id.webview)).lastLoadDataWithBaseURL.data)
        assertTrue(settings.tap(R.id.constraintLayout_about_us)!!.getStringExtra("content")!!.contains("daily news service"))
        assertEquals("Terms & Conditions", settings.tap(R.id.constraintLayout_tnc)!!.getStringExtra("ActivityTitle"))

        // The share row starts a chooser, and the real send intent sits in its EXTRA_INTENT.
        val share = settings.tap(R.id.constraintLayout_share_app)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("details?id=com.edu.samaj"))
        assertEquals("market://details?id=com.edu.samaj", settings.tap(R.id.constraintLayout_rate_us)!!.dataString)
        val mailApp = ComponentName("mail.app", "mail.app.Compose")
        // A mail app that handles SENDTO with mailto is registered, so the feedback intent has a
        // target to resolve to.
        shadowOf(settings.packageManager).addActivityIfNotPresent(mailApp)
        shadowOf(settings.packageManager).addIntentFilterForActivity(mailApp, IntentFilter(Intent.ACTION_SENDTO).apply { addDataScheme("mailto") })
        val mail = settings.tap(R.id.constraintLayout_send_feedback)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The wrapped feedback intent must resolve to that registered mail activity.
        assertEquals(mailApp, settings.packageManager.resolveActivity(mail, 0)!!.activityInfo.let { ComponentName(it.packageName, it.name) })
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Application Version : 4.0.71"))
    }

    @Test
    fun clearBookmarksEmptiesTableOnlyAfterConfirm() {
        val viewModel = BookmarkedNewsViewModel(app)
        // join waits until the bookmark is stored, before the screen opens.
        runBlocking { viewModel.addBookmark(BookmarksNews("112", "h", "a", "", "18-12-2020 10:00:00", "")).join() }
        val settings = settings()
        settings.tap(R.id.constraintLayout_clear_bookmarks)
        // Closing the dialog with its close icon must leave the bookmark in place.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.imageView_close).performClick()
        assertEquals(listOf("112"), viewModel.getBookmarkedNewsIdsList())

        settings.tap(R.id.constraintLayout_clear_bookmarks)
        confirmLatestDialog(R.string.are_you_sure_you_want_to_clear_your_bookmarked_news)
        // The table is cleared asynchronously, so the test polls until the id list is empty.
        waitUntil { viewModel.getBookmarkedNewsIdsList().isEmpty() }
    }

    @Test
    fun clearCacheDeletesNestedFolders() {
        val cache = app.cacheDir
        // A folder three levels deep plus a top-level file show that clearing removes whole trees,
        // not only the top level.
        val nested = File(cache, "a/b/c").apply { mkdirs() }
        File(nested, "img.png").writeText("x")
        File(cache, "top.txt").writeText("x")
        val settings = settings()
        settings.tap(R.id.constraintLayout_clear_cache)
        confirmLatestDialog(R.string.are_you_sure_you_want_to_clear_cache)
        assertFalse(File(cache, "a").exists())
        assertFalse(File(cache, "top.txt").exists())
    }

    @Test
    fun nightModeToggleIsStoredRebuildsMainScreenAndIsRestoredOnRestart() {
        forgetActivitiesOfEarlierTests()
        val prefs = CommonSharedPreference()
        val mainController = openMainController()
        val main = mainController.get().apply { findViewById<View>(R.id.imageView_toolbar_menu).performClick(); tapDrawer(getString(R.string.settings)) }
        val controller = Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        controller.get().findViewById<View>(R.id.constraintLayout_night_mode).performClick()
        // One toggle sets both flags: that the user chose a mode, and that the mode is dark.
        assertTrue(prefs.getIsDarkModeUserChangedSharedPref(app) && prefs.getIsDarkModeOnSharedPref(app))

        // The main screen under Settings is rebuilt in night mode with its toolbar, tabs and home page.
        waitUntil { main.isDestroyed && mainController.get() !== main }
        val rebuilt = mainController.get()
        // Only the night bits of uiMode are compared.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, rebuilt.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE),
            listOf(R.id.imageView_toolbar_menu, R.id.imageView_toolbar_notification).map { rebuilt.findViewById<View>(it).visibility })
        // The ViewPager's first child is the tab layout, and all seven tabs must be back after the
        // rebuild.
        assertEquals(7, (rebuilt.findViewById<ViewPager>(R.id.view_pager).getChildAt(0) as TabLayout).tabCount)
        waitUntil { (rebuilt.findViewById<RecyclerView>(R.id.recyclerView_home).adapter?.itemCount ?: 0) > 0 }
        // closed, so that the mode switches below and in later tests leave it alone
        mainController.pause().stop().destroy()

        // The default mode is reset first, so the check below shows that creating Settings
        // reapplies the stored choice.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        val restarted = settings()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        val icon = restarted.findViewById<ImageView>(R.id.imageView_night_mode)
        // Comparing constant states checks that the night-mode icon shows the same drawable
        // resource.
        assertEquals(restarted.getDrawable(R.drawable.ic_action_night_mode)!!.constantState, icon.drawable.constantState)

        restarted.findViewById<View>(R.id.constraintLayout_night_mode).performClick()
        assertFalse(prefs.getIsDarkModeOnSharedPref(app))
        // Toggling again stores the mode as off and forces day mode, not a return to following the
        // system.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun failedOrOfflinePolicyFetchToastsAndRowsSayNothingAdded() {
        // The first screen is built while calls fail. The second is built with no active network
        // at all.
        callFails { settings() }
        @Suppress("DEPRECATION")
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        val settings = settings()
        assertEquals(app.getString(R.string.please_check_internet_connection), ShadowToast.getTextOfLatestToast())
        for ((row, text) in listOf(
            R.id.constraintLayout_about_us to "No About Us Added",
            R.id.constraintLayout_privacy_policy to "No Privacy Policy Added",
            R.id.constraintLayout_tnc to "No Terms & Conditions Added"
        )) {
            // With no page content, each row starts nothing and toasts its own "No … Added" text
            // instead.
            assertEquals(null, settings.tap(row))
            assertEquals(text, ShadowToast.getTextOfLatestToast())
        }
    }
}
