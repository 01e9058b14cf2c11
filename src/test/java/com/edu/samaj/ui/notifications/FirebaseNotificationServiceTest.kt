/*
 * Runs the app's messaging service under Robolectric the way the platform would: the setup first
 * checks that the manifest registers exactly one service for the messaging event, then creates it.
 * The receive helper feeds it a data-only message and reads back whatever notification is last
 * posted. The first two tests follow a notification from payload to tap: news opens the detail
 * screen, which then fetches that news by id, and other types open the splash screen. The last two
 * tests check that a new token is saved, sent with the device id and marked as sent, and what
 * happens when the device is offline.
 */
package com.edu.samaj.ui.notifications

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.os.Looper
import com.edu.samaj.R
import com.edu.samaj.TestServer
import com.edu.samaj.offline
import com.edu.samaj.fcm.FirebaseNotificationService
import com.edu.samaj.ui.news_detail.NewsDetailMainActivity
import com.edu.samaj.ui.splash.SplashActivity
import com.edu.samaj.utils.CommonSharedPreference
import com.edu.samaj.waitUntil
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class FirebaseNotificationServiceTest {

    private val context = RuntimeEnvironment.getApplication()
    private lateinit var service: FirebaseNotificationService
    private val nm get() = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val manager get() = shadowOf(nm)

    @Before
    fun startServiceAsHostDoes() {
        // The value is thrown away. The property is read only so that whatever its getter sets up
        // runs before the service is created.
        TestServer.server
        // This resolves the messaging action against this package only, as the platform does when
        // it delivers a message.
        val found = context.packageManager.queryIntentServices(
            Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.packageName), 0)
        // single() throws on zero or several matches, so a missing or duplicated manifest entry
        // fails every test here.
        assertEquals(FirebaseNotificationService::class.java.name, found.single().serviceInfo.name)
        service = Robolectric.buildService(FirebaseNotificationService::class.java).create().get()
    }

    /**
     * Returns the last of all posted notifications, or null when none has been posted. The
     * empty-payload test relies on that null.
     */
    private fun receive(vararg data: Pair<String, String>): Notification? {
        service.onMessageReceived(RemoteMessage.Builder("x@fcm.googleapis.com").setData(mapOf(*data)).build())
        return manager.allNotifications.lastOrNull()
    }

    @Test
    fun newsMessagePostsNotificationOpeningThatNews() {
        // The !! fails the test if no notification was posted. An empty image value still gives a
        // notification.
        val n = receive("title" to "Budget session dates announced", "type" to "news", "image" to "", "newsid" to "112")!!
        assertEquals("BhilwaraHalchalPublicNotifications", n.channelId)
        // The channel must already exist with high importance by the time the first notification
        // is posted.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel(n.channelId).importance)
        // Requests are cleared so that the wait below can only match a request made after the tap.
        TestServer.server.clearRequests()
        n.contentIntent.send() // the user taps it
        // nextStartedActivity takes the intent fired by the pending intent, so the news id must
        // survive the trip through it.
        val tapped = shadowOf(context).nextStartedActivity
        assertEquals(NewsDetailMainActivity::class.java.name, tapped.component!!.className)
        Robolectric.buildActivity(NewsDetailMainActivity::class.java, tapped).setup()
        // This polls until the server has seen a getnewsdata call with nid 112, the newsid from
        // the payload.
        waitUntil { TestServer.server.requestsTo("getnewsdata").any { it["nid"] == "112" } }
    }

    @Test
    fun otherTypeOpensSplashAndEmptyPayloadPostsNothing() {
        // With no data pairs nothing is posted, and receive returns null.
        assertEquals(null, receive())
        val n = receive("title" to "App update", "type" to "other")!!
        assertEquals(SplashActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component!!.className)
        // The posted title is the fixed text, not the payload's "App update".
        assertEquals("New Notification", n.extras.getString(Notification.EXTRA_TITLE))
        // Only one notification is counted, so the empty payload added nothing.
        assertEquals(1, manager.allNotifications.size)
    }

    @Test
    fun newTokenStoredSentWithDeviceIdAndFlagged() {
        // The ANDROID_ID is set so that the server's token map can be checked under a known key.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "device-10")
        service.onNewToken("token-10")
        val prefs = CommonSharedPreference()
        assertEquals("token-10", prefs.getFirebaseTokenSharedPref(context))
        // The upload runs asynchronously, so the test waits for the sent flag rather than reading
        // it once.
        waitUntil { prefs.getIsFCMTokenSend(context) }
        assertEquals("token-10", TestServer.server.fcmTokens()["device-10"])
        assertTrue(TestServer.server.requestsTo("SendFCMToken").any { it["android_id"] == "device-10" })
    }

    @Test
    fun offlineNewTokenOnTheMessagingThreadIsStoredAndToldOnTheMainThread() {
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "device-11")
        // An exception thrown on the extra thread would not fail the test by itself. It is
        // captured here and asserted after join.
        var error: Throwable? = null
        offline {
            // Firebase calls onNewToken on a worker thread of its own, which has no looper
            thread { try { service.onNewToken("token-11") } catch (e: Throwable) { error = e } }.join()
        }
        assertEquals(null, error)
        assertEquals("token-11", CommonSharedPreference().getFirebaseTokenSharedPref(context))
        // The toast is posted to the main looper, so it appears only after that looper is idled.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(context.getString(R.string.please_check_internet_connection), ShadowToast.getTextOfLatestToast())
    }
}
