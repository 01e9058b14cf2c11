package com.edu.samaj

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.ExpandableListView
import com.edu.samaj.model.GetChildCategoryListResponseModel
import com.edu.samaj.networking.CustomProgressDialog
import com.edu.samaj.model.GetParentCategoryListResponseModel
import com.edu.samaj.stubserver.NewsPortalServer
import com.edu.samaj.ui.main.MainActivity
import com.edu.samaj.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket
import java.nio.file.Paths
import java.time.Duration

/** Starts the news-portal stand-in once per sandbox and points the app at it. */
object TestServer {
    val server: NewsPortalServer by lazy {
        // Retrofit posts its callbacks to the main thread only on Android's VM, as the app expects.
        System.setProperty("java.vm.name", "Dalvik")
        NewsPortalServer.start(0, Paths.get("stubs/server/data.json")).also {
            System.setProperty("samaj.baseUrl", it.baseUrl())
        }
    }
}

/** Runs the main looper, letting posted and delayed work and server answers through, until [done]. */
fun waitUntil(timeoutMs: Long = 10000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }
}

/** No call's progress dialog is up: each call that showed one has had its answer. */
fun callsAnswered() = ShadowDialog.getShownDialogs().filterIsInstance<CustomProgressDialog>().none { it.isShowing }

/** Lets the answers of the calls already sent reach the screen. */
fun settle() {
    Thread.sleep(300)
    shadowOf(Looper.getMainLooper()).idle()
}

/** A night-mode switch recreates every activity AppCompat knows, also those left alive by earlier tests of this sandbox. */
fun forgetActivitiesOfEarlierTests() {
    (androidx.appcompat.app.AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates")
        .apply { isAccessible = true }.get(null) as MutableCollection<*>).clear()
}

/** Splash stores the categories, then MainActivity opens as from the launcher; by default the server forgets the requests made so far. */
fun openMain(clearRequests: Boolean = true): MainActivity = openMainController(clearRequests).get()

/** As [openMain]; its controller holds the main screen also after the screen is rebuilt. */
fun openMainController(clearRequests: Boolean = true): ActivityController<MainActivity> {
    TestServer.server
    val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    waitUntil(30000) { shadowOf(splash).nextStartedActivity != null }
    return Robolectric.buildActivity(MainActivity::class.java).setup().also { if (clearRequests) TestServer.server.clearRequests() }
}

/** Taps a drawer group (and then one of its children) by its title. */
fun MainActivity.tapDrawer(group: String, child: String? = null) {
    val list = findViewById<ExpandableListView>(R.id.expandableListView)
    val a = list.expandableListAdapter
    val g = (0 until a.groupCount).first { (a.getGroup(it) as GetParentCategoryListResponseModel).cate_name == group }
    list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), 0)
    if (child != null) {
        val c = (0 until a.getChildrenCount(g)).first { (a.getChild(g, it) as GetChildCategoryListResponseModel).subcategory_name == child }
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0)
    }
}

/** Taps the drawer entry [title] of a fresh main screen, checks that it starts [screen], and starts that. */
fun <T : Activity> startFromDrawer(title: String, screen: Class<T>): T {
    val intent = shadowOf(openMain().apply { tapDrawer(title) }).nextStartedActivity
    assertEquals(screen.name, intent.component!!.className)
    return Robolectric.buildActivity(screen, intent).setup().get()
}

/** A port nobody listens on: calls to it fail as with a lost connection. */
fun deadUrl() = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/apiclass/"

/** A path the stand-in does not serve: it answers 404. */
fun missingUrl() = TestServer.server.baseUrl().replace("apiclass", "missing")

/** Runs [block] with the app pointed at [url], then points it back at the stand-in. */
fun <T> withServerAt(url: String, block: () -> T): T {
    TestServer.server
    System.setProperty("samaj.baseUrl", url)
    try {
        return block()
    } finally {
        System.setProperty("samaj.baseUrl", TestServer.server.baseUrl())
    }
}

/** Runs [action] with the app pointed at [url] and waits until a toast tells the user [told]. */
fun callFails(url: String = deadUrl(), told: String = "Failed to connect", action: () -> Unit) = withServerAt(url) {
    ShadowToast.reset()
    action()
    waitUntil { ShadowToast.getTextOfLatestToast()?.contains(told) == true }
}

/** Runs [block] with the phone offline. */
fun offline(block: () -> Unit) {
    val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    @Suppress("DEPRECATION") val network = cm.activeNetworkInfo
    shadowOf(cm).setActiveNetworkInfo(null)
    try {
        block()
    } finally {
        shadowOf(cm).setActiveNetworkInfo(network)
    }
}
