/*
 * Builds the app's main screen: a toolbar, a side drawer of news categories, a bottom image slider
 * and an optional full-screen promo popup, with a navigation host as the content area. onCreate
 * sets up the toolbar and drawer from stored data, then requests a logo at once and, after delays,
 * a popup and slider; each reply returns through the ApiResponseListener callbacks and is routed
 * by its apiType string in onSuccess. The mode read at startup is kept in mLastDayNightMode, which
 * picks the day or night logo and makes onRestart rebuild the screen when the mode has changed. A
 * Play Core update check starts a flexible update, and onResume both shows the install prompt for
 * a finished download and resumes a developer-triggered immediate update.
 */
package com.edu.samaj.ui.main

import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.URLUtil
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.edu.samaj.R
import com.edu.samaj.model.GetChildCategoryListResponseModel
import com.edu.samaj.model.GetLogoResponseModel
import com.edu.samaj.model.GetMiniSliderListResponseModel
import com.edu.samaj.model.GetParentCategoryListResponseModel
import com.edu.samaj.model.HomePageMiniSliderBodyResponseModel
import com.edu.samaj.model.MainPopupResponseModel
import com.edu.samaj.networking.ApiResponseListener
import com.edu.samaj.networking.SuperCastClass
import com.edu.samaj.ui.home.HomeBottomSliderNewAdapter
import com.edu.samaj.ui.live_fm.LiveFmURLActivity
import com.edu.samaj.ui.live_tv.LiveTvURLActivity
import com.edu.samaj.ui.logo.GetLogoApiService
import com.edu.samaj.ui.news_suggestion.NewsSuggestionActivity
import com.edu.samaj.ui.phone_number.PhoneNumberActivity
import com.edu.samaj.ui.settings.SettingsActivity
import com.edu.samaj.utils.CommonSharedPreference
import com.edu.samaj.utils.CommonUtils
import com.edu.samaj.utils.NetworkCheck
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.ActivityResult.RESULT_IN_APP_UPDATE_FAILED
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.smarteist.autoimageslider.SliderAnimations
import com.smarteist.autoimageslider.SliderView

/**
 * Implements ApiResponseListener so that the logo, popup and slider services all report back to
 * this one instance through onSuccess, onFailure and onException.
 */
class MainActivity : AppCompatActivity(), ApiResponseListener {

    private lateinit var drawerLayout: DrawerLayout
    private lateinit var navView: NavigationView
    private lateinit var navController: NavController

    /**
     * Set once in onCreate and compared with AppCompatDelegate's default mode in onRestart;
     * loadLogos only loads a logo when it equals MODE_NIGHT_YES or MODE_NIGHT_NO.
     */
    private var mLastDayNightMode: Int = 0

    /**
     * Passed to both startUpdateFlowForResult calls, so onActivityResult can tell update results
     * from other activity results.
     */
    private val UPDATE_REQUEST_CODE = 11

    /**
     * Lazy, so one manager instance serves the startup check, onResume and the listener's
     * unregister calls.
     */
    private val appUpdateManager: AppUpdateManager by lazy {
        AppUpdateManagerFactory.create(this)
    }
    /**
     * Lazy, so a single listener instance exists; checkForAppUpdate registers it and onStop
     * unregisters that same object.
     */
    private val appUpdatedListener: InstallStateUpdatedListener by lazy {
        object : InstallStateUpdatedListener {
            override fun onStateUpdate(installState: InstallState) {
                Log.d("Update API","InstallStateUpdatedListener: state: ${installState.installStatus()}")
                // A finished download is not installed on its own; the snackbar lets the user
                // trigger the install.
                if (installState.installStatus() == InstallStatus.DOWNLOADED) {
                    popupSnackbarForCompleteUpdate()
                } else if (installState.installStatus() == InstallStatus.INSTALLED) {
                    // Once the install is done, the listener stops receiving further states.
                    appUpdateManager.unregisterListener(this)
                }
            }
        }
    }

    private lateinit var mainViewModel: MainViewModel

    // Bound to the main looper; onDestroy drops the delayed calls it still holds.
    private val handler = Handler()


    /**
     * Order matters here: the night mode is read before the layout is inflated, the NavController
     * must exist before the toolbar and drawer click handlers can navigate, and loadLogos (through
     * setupToolbar) first shows the stored logo before getLogo fetches a new one.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mLastDayNightMode = CommonUtils.checkAndSetDarkMode(this, this)
        setContentView(R.layout.activity_main)

        // Scoped to this activity through ViewModelProvider, so the same MainViewModel survives
        // configuration changes.
        mainViewModel = ViewModelProvider(this).get(MainViewModel::class.java)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)

        // Casts without a null check, so the layout must contain a NavHostFragment with this id or
        // onCreate throws.
        navController = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

        setupToolbar()
        setupNavigationDrawer()
        getLogo()

        // The popup request fires after 100 ms; the slider and update check fire after 10 000 ms.
        handler.postDelayed({
            getMainPopupAds()
        }, 100)

        handler.postDelayed({
            getMiniSlider()
        }, 10000)

        handler.postDelayed({
            checkForAppUpdate()
        }, 10000)

    }

    /**
     * Builds the drawer from the category response kept in shared preferences; the !! throws if
     * that stored response has no data.
     */
    private fun setupNavigationDrawer() {
        val arrayList = CommonSharedPreference().getCategorySubCategorySharedPref(this).data!!
        setNavigationDataOnAdapter(arrayList)
    }

    /**
     * Position of the currently expanded drawer group; -1 means none has been expanded yet.
     */
    private var lastExpandedPosition = -1
    /**
     * Maps each server category name to its subcategory list, then appends seven fixed entries
     * (Tags, E-Paper, Live TV, Live FM, News Suggestion, Bookmarked News, Settings) to the same
     * list. For example, 3 stored categories give groups 0 to 2 from the server and groups 3 to 9
     * for the fixed entries.
     */
    private fun setNavigationDataOnAdapter(arrayListParent: ArrayList<GetParentCategoryListResponseModel>) {
        val hashMapChild = HashMap<String, List<GetChildCategoryListResponseModel>>()

        for (i in 0 until arrayListParent.size) {
            // Keyed by name, so if two parents share a cate_name the later one's list wins, and
            // child clicks in either group read that list.
            hashMapChild[arrayListParent[i].cate_name] = arrayListParent[i].subcategory
        }

        //region Tags
        arrayListParent.add(
            GetParentCategoryListResponseModel(
                "", resources.getString(R.string.tags), "no", arrayListOf()
            )
        )
        //endregion

        //region E-Paper
        arrayListParent.add(
            GetParentCategoryListResponseModel(
                "", resources.getString(R.string.e_paper), "no", arrayListOf()
            )
        )
        //endregion

        //region Live TV
        arrayListParent.add(
            GetParentCategoryListResponseModel(
                "", resources.getString(R.string.live_tv), "no", arrayListOf()
            )
        )
        //endregion

        //region Live FM
        arrayListParent.add(
            GetParentCategoryListResponseModel(
                "", resources.getString(R.string.live_fm), "no", arrayListOf()
            )
        )
        //endregion

        //region News Suggestion
        arrayListParent.add(
            GetParentCategoryListResponseModel(
                "", resources.getString(R.string.news_suggestion), "no", arrayListOf()
            )
        )
        //endregion

        //region Bookmarked News
        arrayListParent.add(
            GetParentCategoryListResponseModel(
                "", resources.getString(R.string.bookmarked_news), "no", arrayListOf()
            )
        )
        //endregion

        //region Settings
        arrayListParent.add(
            GetParentCategoryListResponseModel(
                "", resources.getString(R.string.settings), "no", arrayListOf()
            )
        )
        //endregion

        val adapter = NavigationDrawerAdapter(this, arrayListParent, hashMapChild)
        findViewById<ExpandableListView>(R.id.expandableListView).setAdapter(adapter)

        // Group 0 always opens the main screen, whatever its title; every other fixed entry is
        // matched by its title string, so a server category with the same name as one of those
        // strings takes that branch.
        findViewById<ExpandableListView>(R.id.expandableListView).setOnGroupClickListener { _, _, group, _ ->
            val title = arrayListParent[group].cate_name

            when {
                group == 0 -> {
                    navController.navigate(R.id.navigation_main)
                    drawerLayout.closeDrawer(GravityCompat.START, true)
                }

                title == resources.getString(R.string.tags) -> {
                    navController.navigate(R.id.navigation_tags)
                    drawerLayout.closeDrawer(GravityCompat.START, true)
                }

                title == resources.getString(R.string.e_paper) -> {
                    navController.navigate(R.id.navigation_e_paper)
                    drawerLayout.closeDrawer(GravityCompat.START, true)
                }

                title == resources.getString(R.string.live_tv) -> {
                    startActivity(Intent(this, LiveTvURLActivity::class.java))
                    drawerLayout.closeDrawer(GravityCompat.START, true)
                }

                title == resources.getString(R.string.live_fm) -> {
                    startActivity(Intent(this, LiveFmURLActivity::class.java))
                    drawerLayout.closeDrawer(GravityCompat.START, true)
                }

                title == resources.getString(R.string.bookmarked_news) -> {
                    navController.navigate(R.id.navigation_bookmarked_news)
                    drawerLayout.closeDrawer(GravityCompat.START, true)
                }

                title == resources.getString(R.string.settings) -> {
                    startActivity(Intent(this, SettingsActivity::class.java))
                    drawerLayout.closeDrawer(GravityCompat.START, true)
                }

                title == resources.getString(R.string.news_suggestion) -> {
                    // Logged-in users go straight to the suggestion screen; others are sent to
                    // phone number entry first.
                    if (CommonSharedPreference().getIsLoginSharedPref(this)) {
                        startActivity(Intent(this, NewsSuggestionActivity::class.java))
                    } else {
                        startActivity(Intent(this, PhoneNumberActivity::class.java))
                    }
                    drawerLayout.closeDrawer(GravityCompat.START, true)
                }

                else -> {
                    // A server category with no subcategories opens its news list at once with
                    // subcategory "0"; one with subcategories only expands, because the click
                    // falls through to the false return.
                    val categoryID = arrayListParent[group].cate_id
                    val subCategoryID = "0"

                    val subCategories = arrayListParent[group].subcategory
                    if (subCategories.isNullOrEmpty()) {
                        val bundle = Bundle().apply {
                            putString("CategoryID", categoryID)
                            putString("SubCategoryID", subCategoryID)
                            putString("CategoryTitle", title)
                            putString("ComingFrom", "SideNavigation")
                        }

                        navController.navigate(R.id.navigation_category_news, bundle)
                        drawerLayout.closeDrawer(GravityCompat.START, true)
                    }
                }
            }
            // Returning false leaves the click unconsumed, so ExpandableListView still expands or
            // collapses the group itself.
            false
        }

        findViewById<ExpandableListView>(R.id.expandableListView).setOnChildClickListener { expandableListView, v, group, child, id ->
            val categoryID = arrayListParent[group].cate_id
            // Looks up children by the parent's name in hashMapChild, not by the parent's own
            // subcategory field; the !! assumes every clicked group has an entry there, which
            // holds for server categories because only they have children.
            val subCategoryID = hashMapChild[arrayListParent[group].cate_name]!![child].sub_cate_id
            val title = hashMapChild[arrayListParent[group].cate_name]!![child].subcategory_name

            val bundle = Bundle().apply {
                putString("CategoryID", categoryID)
                putString("SubCategoryID", subCategoryID)
                putString("CategoryTitle", title)
                putString("ComingFrom", "SideNavigation")
            }

            navController.navigate(R.id.navigation_category_news, bundle)
            drawerLayout.closeDrawer(GravityCompat.START, true)
            false
        }

        // Keep only one group expanded at a time
        findViewById<ExpandableListView>(R.id.expandableListView).setOnGroupExpandListener {
            // For example, with group 2 open, expanding group 5 collapses 2 and records 5;
            // expanding group 2 again on the first pass only records it.
            if (lastExpandedPosition != -1 && it != lastExpandedPosition) {
                findViewById<ExpandableListView>(R.id.expandableListView).collapseGroup(lastExpandedPosition)
            }
            lastExpandedPosition = it
        }
    }

    /**
     * Starts in the menu state: the back group is hidden and the menu group shown.
     */
    private fun setupToolbar() {
        findViewById<Group>(R.id.group_toolbar_back).visibility = View.GONE
        findViewById<Group>(R.id.group_toolbar_menu).visibility = View.VISIBLE

        findViewById<ImageView>(R.id.imageView_toolbar_menu).setOnClickListener {
            drawerLayout.openDrawer(GravityCompat.START, true)
        }

        findViewById<ImageView>(R.id.imageView_toolbar_notification).setOnClickListener {
            navController.navigate(R.id.navigation_notifications)
        }

        // After going back, the icons switch to the menu state through changeToolbarIcons(true).
        findViewById<ImageView>(R.id.imageView_toolbar_back).setOnClickListener {
            onBackPressed()
            changeToolbarIcons(true)
        }

        loadLogos()
    }

    /**
     * true shows the menu icon and hides back; the default false does the reverse.
     */
    private fun changeToolbarIcons(isVisible: Boolean = false) {
        if (isVisible) {
            findViewById<Group>(R.id.group_toolbar_menu).visibility = View.VISIBLE
            findViewById<Group>(R.id.group_toolbar_back).visibility = View.GONE
        } else {
            findViewById<Group>(R.id.group_toolbar_menu).visibility = View.GONE
            findViewById<Group>(R.id.group_toolbar_back).visibility = View.VISIBLE
        }
    }

    private fun loadLogos() {
        // Reads the stored day or night logo URL for the mode kept at startup; any other mode
        // gives an empty string and the current logo image is left unchanged.
        val logoURL = when (mLastDayNightMode) {
            AppCompatDelegate.MODE_NIGHT_YES -> {
                CommonSharedPreference().getNightLogoSharedPref(this)
            }
            AppCompatDelegate.MODE_NIGHT_NO -> {
                CommonSharedPreference().getDayLogoSharedPref(this)
            }
            else -> {
                ""
            }
        }

        // A blank or malformed URL loads nothing; a failed load falls back to the bundled
        // ic_logo_second.
        if (logoURL.isNotBlank() && URLUtil.isValidUrl(logoURL)) {
            // A case-insensitive ".gif" anywhere in the URL selects Glide's GIF decoder so
            // animated logos play.
            if (logoURL.contains(".gif", true)) {
                Glide.with(this)
                    .asGif()
                    .load(logoURL)
                    .placeholder(R.drawable.ic_logo_second)
                    .error(R.drawable.ic_logo_second)
                    .into(findViewById<ImageView>(R.id.imageView_toolbar_logo))
            } else {
                Glide.with(this)
                    .load(logoURL)
                    .placeholder(R.drawable.ic_logo_second)
                    .error(R.drawable.ic_logo_second)
                    .into(findViewById<ImageView>(R.id.imageView_toolbar_logo))
            }
        }
    }

    /**
     * The three fetch methods share one pattern: with a connection the service posts its result
     * back to this activity through the listener callbacks; without one a toast is shown and no
     * request is made.
     */
    private fun getMainPopupAds() {
        if (NetworkCheck.isConnected(this@MainActivity)) {
            GetMainPopupAdApiService().connect(this@MainActivity, this)
        } else
            Toast.makeText(
                this@MainActivity,
                getString(R.string.please_check_internet_connection),
                Toast.LENGTH_SHORT
            ).show()
    }

    private fun getMiniSlider() {
        if (NetworkCheck.isConnected(this@MainActivity)) {
            GetMiniSliderApiService().connect(this@MainActivity, this)
        } else
            Toast.makeText(
                this@MainActivity,
                getString(R.string.please_check_internet_connection),
                Toast.LENGTH_SHORT
            ).show()
    }

    private fun getLogo() {
        if (NetworkCheck.isConnected(this@MainActivity)) {
            GetLogoApiService().connect(this@MainActivity, this)
        } else
            Toast.makeText(
                this@MainActivity,
                getString(R.string.please_check_internet_connection),
                Toast.LENGTH_SHORT
            ).show()
    }

    /**
     * Left empty, so a failed or erroring request leaves the screen as it is: no popup, no slider,
     * and the stored logo.
     */
    override fun onFailure(message: String?) {

    }

    override fun onException(message: String?) {

    }

    /**
     * Routes each reply by its apiType, compared case-insensitively; a null apiType matches no
     * branch, and each branch casts superCastClass to the model type that service returns.
     */
    override fun onSuccess(apiType: String?, superCastClass: SuperCastClass?) {
        // An answer that arrives after the screen is gone (left or rebuilt) has nothing to show on.
        if (isDestroyed) return
        if (apiType.equals("getpopupad", true)) {
            val model: MainPopupResponseModel = superCastClass as MainPopupResponseModel
            // Here status must be exactly "ok", while the slider and logo branches accept any
            // case; popup, link and mobile must all be non-null or the !! throws.
            if (model.status != null && model.status == "ok") {
                showPopUpAds(
                    popUpAds = model.popup!!,
                    popUpLink = model.link!!,
                    popUpNumber = model.mobile!!
                )
            }
        } else if (apiType.equals("getMiniSlider", true)) {
            val model: GetMiniSliderListResponseModel =
                superCastClass as GetMiniSliderListResponseModel

            val status = model.status!!
            // For example, "OK" or "ok" both pass this case-insensitive check, and only then is
            // the slider data shown.
            if (status.equals("Ok", true)) {
                val data = model.data!!
                setSliderDataOnAdapters(data)
            }
        } else if (apiType.equals("getlogo", true)) {
            val model: GetLogoResponseModel = superCastClass as GetLogoResponseModel

            val status = model.status!!
            if (status.equals("Ok", true)) {
                // Saves both URLs first, so the loadLogos call below reads the new ones.
                CommonSharedPreference().setLogoSharedPref(
                    this,
                    model.nightLogoURL!!,
                    model.dayLogoURL!!
                )
            }

            // Runs even when the status is not "Ok", in which case it reloads the logo from the
            // URLs already stored.
            loadLogos()
        }
    }

    /**
     * If the default night mode was changed while this screen was stopped, recreate rebuilds it so
     * the theme and the chosen logo match the new mode.
     */
    override fun onRestart() {
        super.onRestart()

        if (AppCompatDelegate.getDefaultNightMode() != mLastDayNightMode) {
            recreate()
        }
    }

    //region MainActivity_2
    class MainActivity_2 : AppCompatActivity() {

        private lateinit var webView: WebView

        /**
         * Shows a WebView from the toolbar_main layout with JavaScript enabled and loads one fixed
         * page.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.toolbar_main)

            webView = findViewById(R.id.imageView_Website)

            webView.settings.javaScriptEnabled = true

            webView.webViewClient = object : WebViewClient() {
                // Returning true after loading the URL keeps every followed link inside this
                // WebView instead of handing it to another app.
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    if (url != null && view != null) {
                        view.loadUrl(url)
                    }
                    return true
                }
            }

            webView.loadUrl("https://www.google.co.in/")
        }
    }
    //endregion

    private fun showPopUpAds(popUpAds: String, popUpLink: String, popUpNumber: String) {
        // A full-screen, cancelable dialog; its close icon stays hidden until the image has
        // loaded.
        val dialog = Dialog(this@MainActivity, R.style.FullScreenDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        // setLayout is called on the dialog's window so the popup fills the screen in both
        // directions.
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        dialog.setContentView(R.layout.dialog_popup_ads)

        val imageViewClose: ImageView = dialog.findViewById(R.id.imageViewCancel)
        val imageViewPopUpAds: ImageView = dialog.findViewById(R.id.imageViewPopUpAds)
        val progressBarPopup: ProgressBar = dialog.findViewById(R.id.progressBarPopup)

        // Glide loads the trimmed image URL, caching the decoded resource on disk.
        Glide.with(this)
            .load(popUpAds.trim())
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE).listener(object :
                RequestListener<Drawable> {
                // A failed image load closes the whole dialog, so no empty popup stays on screen.
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable?>?,
                    isFirstResource: Boolean
                ): Boolean {
                    dialog.dismiss()
                    // Returning false lets Glide continue its normal handling and set the error or
                    // loaded image on the target.
                    return false
                }

                // On success the spinner is hidden and the close icon appears, so the dialog can
                // be closed only after the ad is visible or through the back button.
                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable?>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    progressBarPopup.visibility = View.GONE
                    imageViewClose.visibility = View.VISIBLE
                    return false
                }
            }).into(imageViewPopUpAds)

        imageViewPopUpAds.setOnClickListener {
            when {
                // A number and a link together show a chooser; only one of them acts directly;
                // with neither, a tap does nothing.
                !popUpNumber.isNullOrBlank() && !popUpLink.isNullOrBlank() -> {
                    showChooseAction(popUpLink, popUpNumber)
                }
                !popUpNumber.isNullOrBlank() -> {
                    callNumber(popUpNumber)
                }
                !popUpLink.isNullOrBlank() -> {
                    openWebsite(popUpLink)
                }
            }
        }

        imageViewClose.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun showChooseAction(link: String, number: String) {
        val dialog = Dialog(this@MainActivity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        // The transparent background lets the chooser layout set its own shape.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setContentView(R.layout.dialog_choose_call_website)

        val imageViewCall: ImageView = dialog.findViewById(R.id.imageViewCall)
        val imageViewWebsite: ImageView = dialog.findViewById(R.id.imageView_Website)

        imageViewWebsite.setOnClickListener {
            openWebsite(link)
            dialog.dismiss()
        }

        imageViewCall.setOnClickListener {
            callNumber(number)
            dialog.dismiss()
        }

        dialog.show()
    }

    private fun callNumber(number: String) {
        if (!number.isBlank()) {
            // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number")))
        }
    }

    /**
     * Only a URL that URLUtil accepts is opened; anything else is ignored without a message.
     */
    private fun openWebsite(website: String) {
        if (!website.isBlank() && URLUtil.isValidUrl(website)) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(website)
            startActivity(intent)
        }
    }

    /**
     * A non-empty list fills the bottom slider and shows its group; an empty list hides the group
     * and stops auto cycling. Any exception thrown here is caught and printed, so a layout
     * mismatch does not end the activity.
     */
    private fun setSliderDataOnAdapters(miniSlider: ArrayList<HomePageMiniSliderBodyResponseModel>) {
        try {
            if (miniSlider.isNotEmpty()) {
                val adapter = HomeBottomSliderNewAdapter(this, miniSlider)
                findViewById<SliderView>(R.id.imageSliderBottom).setSliderAdapter(adapter)
                findViewById<SliderView>(R.id.imageSliderBottom).setIndicatorEnabled(false)
                findViewById<SliderView>(R.id.imageSliderBottom).setSliderTransformAnimation(SliderAnimations.CUBEOUTROTATIONTRANSFORMATION)
                // With auto cycling started, the slider moves to the next item every 10 seconds.
                findViewById<SliderView>(R.id.imageSliderBottom).scrollTimeInSec = 10
                findViewById<SliderView>(R.id.imageSliderBottom).startAutoCycle()

                // The close icon only hides the slider's group.
                findViewById<ImageView>(R.id.imageViewClose).setOnClickListener {
                    findViewById<Group>(R.id.groupBottomSlider).visibility = View.GONE
                }

                findViewById<Group>(R.id.groupBottomSlider).visibility = View.VISIBLE
            } else {
                findViewById<Group>(R.id.groupBottomSlider).visibility = View.GONE
                findViewById<SliderView>(R.id.imageSliderBottom).stopAutoCycle()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs 10 seconds after onCreate; appUpdateInfo is an asynchronous task, so the result arrives
     * in the listeners below.
     */
    private fun checkForAppUpdate() {
        appUpdateManager.appUpdateInfo
            .addOnSuccessListener { appUpdateInfo ->
                Log.d("Update API","updateAvailability :: ${appUpdateInfo.updateAvailability()}")
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    try {
                        // The listener is registered before the flow starts so that the DOWNLOADED
                        // state is not missed.
                        appUpdateManager.registerListener(appUpdatedListener)
                        // In the FLEXIBLE flow the download runs
                        // in the background and its progress arrives through appUpdatedListener,
                        // unlike the IMMEDIATE flow resumed in onResume.
                        appUpdateManager.startUpdateFlowForResult(
                            appUpdateInfo, AppUpdateType.FLEXIBLE,
                            this, UPDATE_REQUEST_CODE
                        )
                    } catch (e: IntentSender.SendIntentException) {
                        e.printStackTrace()
                    }
                } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                    popupSnackbarForCompleteUpdate()
                } else {
                    Log.d("Update API","Else Block :: ${appUpdateInfo.installStatus()}")
                }
            }
            .addOnFailureListener {
                it.printStackTrace()
                Log.d("Update API","Exception :: ${it.printStackTrace()}")
            }
    }

    /**
     * Only results carrying UPDATE_REQUEST_CODE are handled, each with a toast; other codes pass
     * through.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == UPDATE_REQUEST_CODE) {
            when (resultCode) {
                RESULT_OK -> {
                    Toast.makeText(this, "App update started.", Toast.LENGTH_LONG).show()
                }
                RESULT_CANCELED -> {
                    Toast.makeText(this, "App update cancelled.", Toast.LENGTH_LONG).show()
                }
                // RESULT_IN_APP_UPDATE_FAILED is the Play Core result code for a failed update
                // flow.
                RESULT_IN_APP_UPDATE_FAILED -> {
                    Toast.makeText(this, "App Update failed, Please try again on the next app launch.", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Shown from three places: the install listener, the startup check and onResume, whenever a
     * download is complete.
     */
    private fun popupSnackbarForCompleteUpdate() {
        Log.d("Update API","popupSnackbarForCompleteUpdate")
        // LENGTH_INDEFINITE keeps the snackbar up until the user acts or it is dismissed.
        Snackbar.make(findViewById(R.id.drawer_layout), "An update has just been downloaded.", Snackbar.LENGTH_INDEFINITE).apply {
            setAction("Update") {
                // completeUpdate asks Play Core to install the downloaded update.
                appUpdateManager.completeUpdate()
                Log.d("Update API","Complete Update Clicked")
            }
            setActionTextColor(ContextCompat.getColor(this@MainActivity, R.color.colorAccent))
            show()
        }
    }

    /**
     * Checks the update state on every return to the screen, then clears all notifications this
     * app has posted.
     */
    override fun onResume() {
        try {
            appUpdateManager.appUpdateInfo.addOnSuccessListener {
                if (it.installStatus() == InstallStatus.DOWNLOADED) {
                    popupSnackbarForCompleteUpdate()
                } else if (it.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    try {
                        appUpdateManager.startUpdateFlowForResult(
                            it,
                            AppUpdateType.IMMEDIATE, this, UPDATE_REQUEST_CODE
                        )
                    } catch (e: IntentSender.SendIntentException) {
                        e.printStackTrace()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onResume()
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.cancelAll()
    }

    override fun onPause() {
        // Requests a garbage collection when the screen is paused, stopped and destroyed.
        System.gc()
        Runtime.getRuntime().gc()
        super.onPause()
    }

    override fun onStop() {
        // Unregisters the lazily created listener; checkForAppUpdate registers it again only when
        // a new update is found.
        appUpdateManager.unregisterListener(appUpdatedListener)
        super.onStop()
        System.gc()
        Runtime.getRuntime().gc()
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
        System.gc()
        Runtime.getRuntime().gc()
    }
}
