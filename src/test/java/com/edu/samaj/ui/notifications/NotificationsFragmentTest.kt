/*
 * Opens the notifications list from the main screen's bell and checks it against the test server's
 * data. The list holds four rows, newest first, with news rows and other rows using different view
 * types. The setup waits for rows to be bound and clears the started-activity queue, so each test
 * sees only the screens its own taps open. A tap on a news row opens the detail screen with that
 * news id. A tap on any other row opens nothing. The last test repeats the bell tap inside
 * callFails.
 */
package com.edu.samaj.ui.notifications

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.edu.samaj.R
import com.edu.samaj.callFails
import com.edu.samaj.ui.main.MainActivity
import com.edu.samaj.ui.news_detail.NewsDetailMainActivity
import com.edu.samaj.openMain
import com.edu.samaj.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationsFragmentTest {

    private lateinit var main: MainActivity
    private lateinit var list: RecyclerView

    @Before
    fun openFromBell() {
        main = openMain()
        main.findViewById<ImageView>(R.id.imageView_toolbar_notification).performClick()
        // The elvis binds tighter than the comparison, so a missing list counts as 0 rows. Waiting
        // for more than one child means the server data has been bound.
        waitUntil { main.findViewById<RecyclerView>(R.id.recyclerView_notifications)?.childCount ?: 0 > 1 }
        list = main.findViewById(R.id.recyclerView_notifications)
        // The bell tap may itself have started an activity. Clearing the queue keeps it out of the
        // assertions.
        shadowOf(main).clearNextStartedActivities()
    }

    /**
     * findViewHolderForAdapterPosition returns null for rows that are not laid out, and !! then
     * fails the test.
     */
    private fun row(position: Int) = list.findViewHolderForAdapterPosition(position)!!

    @Test
    fun bellListsServerNotificationsAndNewsRowOpensDetail() {
        assertEquals(4, list.adapter!!.itemCount)
        assertEquals("Budget session dates announced",
            row(0).itemView.findViewById<TextView>(R.id.textView_title).text.toString())
        // The tap target is the row's inner layout, which carries the click handler.
        row(0).itemView.findViewById<android.view.View>(R.id.constraintLayoutMain).performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(NewsDetailMainActivity::class.java.name, next.component!!.className)
        assertEquals("112", next.getStringExtra("NewsId"))
    }

    @Test
    fun rowLayoutByTypeDateTextAndNonNewsTapIgnored() {
        // newest first: news 112, ads, news 403, other
        val adapter = list.adapter!!
        // View type 1 marks the news rows (positions 0 and 2), and type 2 marks the ads and other
        // rows.
        assertEquals(listOf(1, 2, 1, 2), (0..3).map { adapter.getItemViewType(it) })
        val ads = row(1).itemView
        assertEquals("Up to 40% off on all items this week.",
            ads.findViewById<TextView>(R.id.textView_message).text.toString())
        // The date is shown as day, short month, then 12-hour time with AM/PM.
        assertEquals("17 Dec 07:00 PM", ads.findViewById<TextView>(R.id.textView_date).text.toString())
        ads.findViewById<android.view.View>(R.id.constraintLayoutMain).performClick()
        // A null here means the ads row's tap started no activity.
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun failedListIsTold() {
        // This test has no assertion of its own, so the checks inside callFails make up the whole
        // test.
        callFails { main.findViewById<ImageView>(R.id.imageView_toolbar_notification).performClick() }
    }
}
