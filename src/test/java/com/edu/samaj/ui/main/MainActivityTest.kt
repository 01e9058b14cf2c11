/*
 * Tests the main activity: toolbar logo, popup ad, bottom slider, the update check, the drawer,
 * category tabs, home page rows and a second web screen. setUp clears recorded requests and stores
 * the user's day-mode choice. It then opens the main screen while keeping the requests sent on
 * start, which several tests wait on. Navigation is checked through the NavController's current
 * destination and the string arguments of its back-stack entry. Started activities are read from
 * the application's shadow, and rows are checked by creating and binding holders directly.
 * Failures are checked through callFails and the toasts shown.
 */
package com.edu.samaj.ui.main

import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.ExpandableListView
import android.widget.ExpandableListView.getPackedPositionForChild
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.R as GlideR
import com.edu.samaj.R
import com.edu.samaj.TestServer
import com.edu.samaj.callFails
import com.edu.samaj.model.GetParentCategoryListResponseModel
import com.edu.samaj.model.HomePageCategoryBodyResponseModel
import com.edu.samaj.ui.category_news.OpinionCategoryNewsRecyclerAdapter
import com.edu.samaj.ui.home.FullScreenAdsImageActivity
import com.edu.samaj.ui.home.HomeFragment
import com.edu.samaj.ui.home.HomeNewsChildHorizontalRecyclerAdapter
import com.edu.samaj.ui.home.HomeNewsChildRecyclerAdapter
import com.edu.samaj.ui.home.HomeNewsChildVideoRecyclerAdapter
import com.edu.samaj.ui.home.HomeNewsParentRecyclerAdapter
import com.edu.samaj.ui.important_news.ImportantNewsFragment
import com.edu.samaj.ui.live_fm.LiveFmURLActivity
import com.edu.samaj.ui.live_tv.LiveTvURLActivity
import com.edu.samaj.ui.news_suggestion.NewsSuggestionActivity
import com.edu.samaj.ui.phone_number.PhoneNumberActivity
import com.edu.samaj.ui.settings.SettingsActivity
import com.edu.samaj.utils.CommonSharedPreference
import com.edu.samaj.openMain
import com.edu.samaj.tapDrawer
import com.edu.samaj.waitUntil
import com.google.android.gms.ads.AdView
import com.google.android.material.tabs.TabLayout
import com.smarteist.autoimageslider.SliderView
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
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * One application and preferences object serve every test, so the values set here are the ones
     * the screens read.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = CommonSharedPreference()
    private val server get() = TestServer.server
    private lateinit var main: MainActivity
    /**
     * Resolved on each use, since main is only assigned in setUp.
     */
    private val nav get() = main.findNavController(R.id.nav_host_fragment)

    @Before
    fun setUp() {
        // Cleared before openMain, which is told not to clear, so the requests the main screen
        // sends as it starts stay recorded.
        server.clearRequests()
        // the user picked day mode in the app, so the day logo is the one to show
        prefs.setIsDarkModeUserChangedSharedPref(app, true)
        // the tests below wait for requests the main screen makes as it starts
        main = openMain(clearRequests = false)
    }

    private fun <T : View> view(id: Int): T = main.findViewById(id)
    /**
     * Reads the string arguments of the current destination, in the order of the keys given.
     */
    private fun args(vararg keys: String) = keys.map { nav.currentBackStackEntry!!.arguments!!.getString(it) }
    /**
     * Taken from the application's shadow, so activities started from any context of the app are
     * seen.
     */
    private fun started() = shadowOf(app).nextStartedActivity
    private fun pages(fragment: Fragment) = fragment.childFragmentManager.fragments
    /**
     * The fragments inside the navigation host, i.e. the pages it currently holds.
     */
    private fun navHostPages() = pages(main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!)

    @Test
    fun mainScreenLogoPopupAdMiniSliderUpdateCheckAndBell() {
        // The day logo is the "blue.png" file on the server, picked because day mode was set in
        // setUp.
        val dayLogo = server.filesUrl() + "blue.png"
        val logo = view<ImageView>(R.id.imageView_toolbar_logo)
        // The logo counts as loaded once the Glide target tag on the view names the day logo's
        // URL.
        waitUntil { logo.getTag(GlideR.id.glide_custom_view_target_tag)?.toString()?.contains(dayLogo) == true }
        // The night logo's URL is stored in preferences even though it is not shown.
        assertEquals(server.filesUrl() + "gray.png", prefs.getNightLogoSharedPref(app))

        var popup: Dialog? = null
        // The popup is found as the shown dialog that holds the ad image view; the wait repeats
        // until one exists.
        waitUntil { popup = ShadowDialog.getShownDialogs().firstOrNull { it.findViewById<View>(R.id.imageViewPopUpAds) != null }; popup != null }
        assertTrue(popup!!.isShowing)
        popup!!.findViewById<View>(R.id.imageViewPopUpAds).performClick()
        // Tapping the ad opens a second dialog whose call button dials the ad's number.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.imageViewCall).performClick()
        assertEquals("tel:9800000021", started().dataString)

        // toolbar of the main screen once its pages are up: menu, logo and bell
        assertEquals(View.VISIBLE, view<Group>(R.id.group_toolbar_menu).visibility)
        // The back group is hidden on the main screen.
        assertEquals(View.GONE, view<Group>(R.id.group_toolbar_back).visibility)

        val bottom = view<Group>(R.id.groupBottomSlider)
        // The bottom slider group shows only after its data arrives, so the wait allows up to
        // 30000 ms; it holds 3 slides.
        waitUntil(30000) { bottom.visibility == View.VISIBLE }
        assertEquals(3, (view<SliderView>(R.id.imageSliderBottom).getChildAt(0) as ViewPager).adapter!!.count)
        view<View>(R.id.imageViewClose).performClick()
        // The close icon hides the whole slider group.
        assertEquals(View.GONE, bottom.visibility)
        // no Play Store here: the update check ends in its failure listener
        waitUntil { ShadowLog.getLogsForTag("Update API").any { it.msg.startsWith("Exception") } }

        view<View>(R.id.imageView_toolbar_notification).performClick()
        // The bell moves the host to the notifications page, which switches the toolbar to its
        // back group once the title is set.
        assertEquals(R.id.navigation_notifications, nav.currentDestination!!.id)
        waitUntil { view<TextView>(R.id.textView_toolbar_title).text.toString() == "Notifications" }
        assertEquals(View.VISIBLE, view<Group>(R.id.group_toolbar_back).visibility)
    }

    @Test
    fun drawerListsCategoriesThenFixedEntriesAndRoutesByPositionAndTitle() {
        val list = view<ExpandableListView>(R.id.expandableListView)
        val groups = list.expandableListAdapter
        // The first 7 groups are the stored categories, followed by 7 fixed entries.
        val titles = (0 until groups.groupCount).map { (groups.getGroup(it) as GetParentCategoryListResponseModel).cate_name }
        assertEquals(listOf("Big News", "National", "State", "Sports", "Opinion", "Videos", "Science", "Tags",
            "E-Paper", "Live TV", "Live FM", "News Suggestion", "Bookmarked News", "Settings"), titles)
        fun tap(title: String) = main.tapDrawer(title)
        fun destination() = nav.currentDestination!!.id
        val keys = arrayOf("CategoryID", "SubCategoryID", "CategoryTitle", "ComingFrom")

        tap("State") // has subcategories: it only expands
        // "State" is group 2, and it expands instead of navigating.
        assertTrue(list.isGroupExpanded(2))
        assertEquals(R.id.navigation_main, destination())
        // Child 1 of group 2 is "Capital"; its packed position is turned into the list's flat
        // position for the click.
        list.performItemClick(null, list.getFlatListPosition(getPackedPositionForChild(2, 1)), 0)
        assertEquals(R.id.navigation_category_news, destination())
        // The arguments carry the category id, subcategory id, title and "SideNavigation" as the
        // origin.
        assertEquals(listOf("2", "21", "Capital", "SideNavigation"), args(*keys))

        tap("National")
        assertFalse(list.isGroupExpanded(2)) // one group open at a time
        // A category without children sends "0" as its subcategory id.
        assertEquals(listOf("1", "0", "National", "SideNavigation"), args(*keys))
        tap("Tags")
        assertEquals(R.id.navigation_tags, destination())
        tap("E-Paper")
        assertEquals(R.id.navigation_e_paper, destination())
        tap("Bookmarked News")
        assertEquals(R.id.navigation_bookmarked_news, destination())
        tap("Big News") // position 0 is the main screen
        assertEquals(R.id.navigation_main, destination())

        // Taps an entry and returns the class of the activity it started.
        fun screen(title: String) = tap(title).let { started().component!!.className }
        assertEquals(listOf(LiveTvURLActivity::class, LiveFmURLActivity::class, PhoneNumberActivity::class,
            SettingsActivity::class).map { it.java.name }, listOf("Live TV", "Live FM", "News Suggestion", "Settings").map(::screen))
        prefs.setIsLoginSharedPref(app, true)
        // With the login flag set, the same entry opens the suggestion screen itself.
        assertEquals(NewsSuggestionActivity::class.java.name, screen("News Suggestion"))
    }

    @Test
    fun categoryTabsHomeThenOnePagePerStoredCategory() {
        val pager = view<ViewPager>(R.id.view_pager)
        val tabs = pager.getChildAt(0) as TabLayout
        // The tabs list only the 7 categories, not the drawer's fixed entries.
        assertEquals(listOf("Big News", "National", "State", "Sports", "Opinion", "Videos", "Science"),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // The host holds one page, the categories fragment, whose first page is the home fragment.
        val categories = navHostPages().single() as MainCategoriesFragment
        assertTrue(pages(categories)[0] is HomeFragment)
        // The next tab's category news ("National", cat_id "1") is requested as the pages are set
        // up.
        waitUntil { server.requestsTo("getcatenews").any { it["cat_id"] == "1" } }

        tabs.getTabAt(2)!!.select()
        // Selecting "State" loads its sub-pages, which request subcategory 21 on their own.
        waitUntil { server.requestsTo("getsubcatenews").any { it["cat_id"] == "2" && it["subcat_id"] == "21" } }
        val state = pages(categories).filterIsInstance<MainSubCategoriesFragment>().single()
        val subPager = state.requireView().findViewById<ViewPager>(R.id.view_pager)
        // The sub-tabs are the category itself followed by its 3 subcategories.
        assertEquals(listOf("State", "Capital", "Districts", "Villages"),
            (0 until subPager.adapter!!.count).map { subPager.adapter!!.getPageTitle(it).toString() })
        // the first sub-tab is the whole State category
        assertTrue(server.requestsTo("getcatenews").any { it["cat_id"] == "2" })
    }

    @Test
    fun homePageRowsReadMoreAndSliderFromGethomenews() {
        val home = view<RecyclerView>(R.id.recyclerView_home)
        waitUntil { (home.adapter?.itemCount ?: 0) > 0 }
        val adapter = home.adapter as HomeNewsParentRecyclerAdapter
        // The adapter's list mixes row types; only the sections are kept here, with "Big News"
        // last.
        val sections = adapter.arrayList.filterIsInstance<HomePageCategoryBodyResponseModel>()
        assertEquals(listOf("National", "State", "Sports", "Opinion", "Videos", "Big News"), sections.map { it.cate_name })
        // The last section holds the important news, in the same order the important-news screen
        // shows.
        assertEquals(listOf("112", "403", "301", "201", "103"), sections.last().news.map { it.nid })
        // view types: 4 slider, 1 banner ad, 3 normal, 2 video
        assertEquals(listOf(4, 1, 3, 1, 3, 1, 3, 1, 2, 1, 3), (0 until adapter.itemCount).map { adapter.getItemViewType(it) })

        // Creating and binding a holder per position reaches rows that are not laid out on screen.
        fun row(position: Int) = adapter.createViewHolder(home, adapter.getItemViewType(position))
            .also { adapter.bindViewHolder(it, position) }.itemView
        fun children(position: Int) = row(position).findViewById<RecyclerView>(R.id.recyclerView_news_child).adapter
        // The banner row's view is the AdView itself.
        assertTrue(row(1) is AdView)
        // Each section picks its child adapter: National normal, State horizontal, Opinion, and
        // Videos.
        assertTrue(children(2) is HomeNewsChildRecyclerAdapter)
        assertTrue(children(4) is HomeNewsChildHorizontalRecyclerAdapter)
        assertTrue(children(6) is OpinionCategoryNewsRecyclerAdapter)
        assertTrue(children(8) is HomeNewsChildVideoRecyclerAdapter)

        // The slider is on the top row, which is laid out at start; it holds 2 slides.
        val slider = home.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<SliderView>(R.id.imageSlider)
        val slides = slider.getChildAt(0) as ViewPager
        assertEquals(2, slides.adapter!!.count)
        // Slide views exist only once the pager has laid them out.
        waitUntil { slides.childCount > 0 }
        slides.getChildAt(0).findViewById<View>(R.id.imageView_slide).performClick()
        val full = started()
        assertEquals(FullScreenAdsImageActivity::class.java.name, full.component!!.className)
        // Either slide may be child 0, so both image URLs are accepted.
        assertTrue(full.getStringExtra("imageUrl") in listOf("orange.png", "purple.png").map { server.filesUrl() + it })

        // Row 0's read-more opens National's category page with "HomePage" as the origin.
        row(0).findViewById<View>(R.id.textView_read_more).performClick()
        assertEquals(R.id.navigation_category_news, nav.currentDestination!!.id)
        assertEquals(listOf("1", "0", "National", "HomePage"), args("CategoryID", "SubCategoryID", "CategoryTitle", "ComingFrom"))
        // Row 10, the "Big News" section, opens the important-news page instead.
        row(10).findViewById<View>(R.id.textView_read_more).performClick()
        assertEquals(R.id.navigation_important_news, nav.currentDestination!!.id)
        assertEquals(listOf("HomePage"), args("ComingFrom"))
        // Waits until the important-news page is in the host and its first request has been
        // recorded.
        waitUntil { navHostPages().any { it is ImportantNewsFragment } && server.requestsTo("getimportantnews").isNotEmpty() }
    }

    @Test
    fun failedHomePageIsTold() {
        // Inside callFails, the whole main screen is built and started against failing calls.
        callFails {
            Robolectric.buildActivity(MainActivity::class.java).setup()
            // the home page and the category page of the next tab each tell of their failed call
            waitUntil { ShadowToast.shownToastCount() == 2 }
        }
    }

    @Test
    fun webPageScreenIsRegisteredAndLoadsItsPage() {
        // MainActivity_2 is nested in MainActivity and started through an explicit component.
        val component = ComponentName(app, MainActivity.MainActivity_2::class.java)
        app.packageManager.getActivityInfo(component, 0) // throws when the manifest lacks it
        val screen = Robolectric.buildActivity(MainActivity.MainActivity_2::class.java, Intent().setComponent(component)).setup().get()
        // The web screen loads its fixed page into the WebView on start.
        assertEquals("https://www.google.co.in/", shadowOf(screen.findViewById<WebView>(R.id.imageView_Website)).lastLoadedUrl)
    }
}
