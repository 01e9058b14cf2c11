package com.edu.samaj.ui.splash

import android.content.Intent
import org.robolectric.RuntimeEnvironment
import com.edu.samaj.R
import com.edu.samaj.TestServer
import com.edu.samaj.ui.main.MainActivity
import com.edu.samaj.utils.CommonSharedPreference
import com.edu.samaj.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @Before
    fun setUp() {
        TestServer.server
    }

    @Test
    fun launcherStartsSplashWhichStoresCategoriesAndOpensMain() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        assertNotNull(splash.findViewById(R.id.constraintLayourSplash))

        var next: Intent? = null
        waitUntil { next = shadowOf(splash).nextStartedActivity; next != null }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        val stored = CommonSharedPreference().getCategorySubCategorySharedPref(context).data!!
        assertEquals("0", stored[0].cate_id)
    }
}
