package com.edu.samaj

import android.os.Looper
import com.edu.samaj.stubserver.NewsPortalServer
import org.robolectric.Shadows.shadowOf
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

/** A night-mode switch recreates every activity AppCompat knows, also those left alive by earlier tests of this sandbox. */
fun forgetActivitiesOfEarlierTests() {
    (androidx.appcompat.app.AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates")
        .apply { isAccessible = true }.get(null) as MutableCollection<*>).clear()
}
