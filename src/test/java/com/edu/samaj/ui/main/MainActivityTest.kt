package com.edu.samaj.ui.main

import androidx.recyclerview.widget.RecyclerView
import com.edu.samaj.R
import com.edu.samaj.TestServer
import com.edu.samaj.ui.splash.SplashActivity
import com.edu.samaj.waitUntil
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun setUp() {
        TestServer.server
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitUntil { shadowOf(splash).nextStartedActivity != null }
    }

    @Test
    fun homePageFilledFromServer() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { (main.findViewById<RecyclerView>(R.id.recyclerView_home)?.adapter?.itemCount ?: 0) > 0 }
        assertTrue(main.findViewById<RecyclerView>(R.id.recyclerView_home).adapter!!.itemCount > 3)
    }
}
