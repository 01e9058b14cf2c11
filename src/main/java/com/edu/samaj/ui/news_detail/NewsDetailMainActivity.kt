/*
 * Shows one news article with ads, opened either from a link carrying an nid query parameter or
 * from an in-app intent carrying a NewsId extra. Startup reads that id, loads the banner ad and
 * requests the "fourads" response. onSuccess handles that response: it builds a one-page ViewPager
 * and schedules the popup ad request. The popup response then opens a full-screen image dialog
 * whose tap dials a number or opens a website. On Android P and later, the toolbar icon switches
 * day and night mode, saves the choice and recreates the screen.
 */
package com.edu.samaj.ui.news_detail

import android.app.Dialog
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.edu.samaj.R
import com.edu.samaj.model.GetNewsDetailAdsResponseModel
import com.edu.samaj.model.NewsDetailPopupResponseModel
import com.edu.samaj.networking.ApiResponseListener
import com.edu.samaj.networking.SuperCastClass
import com.edu.samaj.ui.main.MainActivity
import com.edu.samaj.utils.CommonSharedPreference
import com.edu.samaj.utils.CommonUtils
import com.edu.samaj.utils.NetworkCheck
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

class NewsDetailMainActivity : AppCompatActivity(), ApiResponseListener {

    /**
     * Set in handleIntent before any request is sent; onSuccess later makes it the pager's only
     * page.
     */
    var NewsID: String = ""
    /**
     * Kept so onBackPressed can tell a link launch (ACTION_VIEW) from an in-app launch.
     */
    var appLinkAction = ""

    // Holds the delayed popup request; onDestroy drops it.
    private val handler = Handler()

    /**
     * The mode a toolbar tap switches to, chosen from the icon currently shown.
     */
    enum class DarkModeConfig {
        YES,
        NO
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CommonUtils.checkAndSetDarkMode(this, this)
        setContentView(R.layout.activity_news_detail_main)
        MobileAds.initialize(this) {}
        handleIntent(intent)
    }

    /**
     * Only an ACTION_VIEW intent that has data reads the id from nid. Every other intent must
     * carry the NewsId extra, because the !! throws when it is absent.
     */
    private fun handleIntent(intent: Intent) {
        appLinkAction = (intent.action as String?).toString()
        val appLinkData: Uri? = intent.data

        if (Intent.ACTION_VIEW == appLinkAction && appLinkData != null) {
            NewsID = (appLinkData.getQueryParameter("nid") as String?).toString()
        } else {
            NewsID = intent.getStringExtra("NewsId")!!
        }
        initViews()
    }

    /**
     * The article itself is not loaded here; the pager gets content only after a successful
     * "fourads" response reaches onSuccess.
     */
    private fun initViews() {
        setToolbar()
        findViewById<AdView>(R.id.adView_news_detail_main_activity).visibility = View.VISIBLE
        findViewById<AdView>(R.id.adView_news_detail_main_activity).loadAd(
            AdRequest.Builder().build()
        )
        getNewsDetailAds()

    }

    private fun setToolbar() {
        findViewById<ImageView>(R.id.imageView_toolbar_back_news_detail).setOnClickListener {
            onBackPressed()
        }
        // Below API 28 the toggle is removed from the layout (GONE), and no click handler is
        // attached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            findViewById<ImageView>(R.id.imageView_toolbar_night_mode).visibility = View.INVISIBLE
            val commonSharedPreference = CommonSharedPreference()
            val nightModeDrawable: Drawable? =
                this.getDrawable(R.drawable.ic_action_night_mode)
            val dayModeDrawable: Drawable? =
                this.getDrawable(R.drawable.ic_action_day_mode)
            // Icon precedence: a system night configuration always shows the night icon; otherwise
            // a saved user choice decides; otherwise the day icon shows. For example, system day,
            // user-changed true and dark-on true gives the night icon.
            if (this.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES) {
                findViewById<ImageView>(R.id.imageView_toolbar_night_mode).setImageDrawable(
                    nightModeDrawable
                )
            } else if (commonSharedPreference.getIsDarkModeUserChangedSharedPref(this)) {
                if (commonSharedPreference.getIsDarkModeOnSharedPref(this)) {
                    findViewById<ImageView>(R.id.imageView_toolbar_night_mode).setImageDrawable(
                        nightModeDrawable
                    )
                } else {
                    findViewById<ImageView>(R.id.imageView_toolbar_night_mode).setImageDrawable(
                        dayModeDrawable
                    )
                }
            } else {
                findViewById<ImageView>(R.id.imageView_toolbar_night_mode).setImageDrawable(
                    dayModeDrawable
                )
            }
            findViewById<ImageView>(R.id.imageView_toolbar_night_mode).setOnClickListener {
                // The shown icon is identified by comparing constantState with the day drawable,
                // so a visible day icon means the tap turns dark mode on.
                if (findViewById<ImageView>(R.id.imageView_toolbar_night_mode).drawable.constantState == dayModeDrawable!!.constantState) {
                    shouldEnableDarkModeChangeImage(
                        DarkModeConfig.YES, nightModeDrawable!!, dayModeDrawable,
                        findViewById(R.id.imageView_toolbar_night_mode)
                    )
                } else {
                    shouldEnableDarkModeChangeImage(
                        DarkModeConfig.NO, nightModeDrawable!!, dayModeDrawable,
                        findViewById(R.id.imageView_toolbar_night_mode)
                    )
                }
            }
        } else {
            findViewById<ImageView>(R.id.imageView_toolbar_night_mode).visibility = View.GONE
        }
    }

    /**
     * Marks the mode as user-chosen so setToolbar honours the saved flag after the rebuild. It
     * applies the mode app-wide through the default night mode, saves it, and swaps the icon.
     */
    private fun shouldEnableDarkModeChangeImage(
        darkModeConfig: DarkModeConfig,
        nightModeDrawable: Drawable,
        dayModeDrawable: Drawable,
        imageView: ImageView
    ) {
        val commonSharedPreference = CommonSharedPreference()
        commonSharedPreference.setIsDarkModeUserChangedSharedPref(this, true)
        when (darkModeConfig) {
            DarkModeConfig.YES -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                delegate.applyDayNight()
                commonSharedPreference.setIsDarkModeOnSharedPref(this, true)
                imageView.setImageDrawable(nightModeDrawable)
            }
            DarkModeConfig.NO -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                delegate.applyDayNight()
                commonSharedPreference.setIsDarkModeOnSharedPref(this, false)
                imageView.setImageDrawable(dayModeDrawable)
            }
        }
        // Recreating runs onCreate again, which resends the ad requests; onDestroy first drops any
        // pending popup request.
        recreate()
    }

    /**
     * Offline, only a toast is shown and no popup is scheduled again. Online, the result comes
     * back through onSuccess under "getnewsdetailpopup".
     */
    private fun getNewsDetailPopupAds() {
        if (NetworkCheck.isConnected(this)) {
            val getNewsDetailPopupAdApiService = GetNewsDetailPopupAdApiService()
            getNewsDetailPopupAdApiService.connect(this, this)
        } else {
            Toast.makeText(
                this,
                this.getString(R.string.please_check_internet_connection),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Its successful answer arrives in onSuccess under "fourads" and is the only path that fills
     * the pager.
     */
    private fun getNewsDetailAds() {
        if (NetworkCheck.isConnected(this)) {
            val getNewsDetailAdsApiService = GetNewsDetailAdsApiService()
            getNewsDetailAdsApiService.connect(this, this)
        } else {
            Toast.makeText(
                this,
                this.getString(R.string.please_check_internet_connection),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun onSuccess(serviceUrl: String?, superCastClass: SuperCastClass?) {
        // An answer that arrives after the screen is gone (left or rebuilt) has nothing to show on.
        if (isDestroyed) return
        // Responses are told apart by service name, ignoring case; any other name is ignored.
        if (serviceUrl.equals("getnewsdetailpopup", true)) {
            superCastClass as NewsDetailPopupResponseModel
            // The !! on status, ad, mobile and url means a response missing any of them throws
            // instead of being skipped. A blank ad shows nothing.
            if (superCastClass.status!! == "ok") {
                if (superCastClass.ad!!.isNotBlank()) {
                    showPopUpAds(
                        superCastClass.ad,
                        superCastClass.mobile!!,
                        superCastClass.url!!
                    )
                }
            }
        } else if (serviceUrl.equals("fourads", true)) {
            // The popup ad request is scheduled 5 seconds after the four-ads response arrives,
            // whether or not its status is "ok", unless the screen is destroyed before then.
            handler.postDelayed({
                getNewsDetailPopupAds()
            }, 5000)
            superCastClass as GetNewsDetailAdsResponseModel
            if (superCastClass.status!! == "ok") {
                // The list holds just this one id, so the pager always has exactly one page.
                val dataList: ArrayList<String> = ArrayList()
                dataList.add(NewsID)
                findViewById<ViewPager>(R.id.view_pager).adapter =
                    NewsDetailMainSectionsPagerAdapter(
                        dataList,
                        superCastClass,
                        supportFragmentManager
                    )
            }
        }
    }

    /**
     * The cancel icon is made visible only once the image has loaded. A failed load dismisses the
     * dialog, so the user never sees an empty popup.
     */
    private fun showPopUpAds(imageUrl: String?, mobile: String, url: String) {
        val dialog = Dialog(this, R.style.FullScreenDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.setContentView(R.layout.dialog_popup_ads)
        val imageViewCancel = dialog.findViewById<ImageView>(R.id.imageViewCancel)
        val imageViewPopUpAds = dialog.findViewById<ImageView>(R.id.imageViewPopUpAds)
        val progressBarPopup = dialog.findViewById<ProgressBar>(R.id.progressBarPopup)
        Glide.with(this)
            .load(imageUrl!!.trim())
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    dialog.dismiss()
                    // Returning false lets Glide go on with its normal handling of the target.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    progressBarPopup.visibility = View.GONE
                    imageViewCancel.visibility = View.VISIBLE
                    return false
                }

            })
            .into(imageViewPopUpAds)

        // Both values non-blank opens the chooser; only one opens that action directly; both blank
        // makes the tap do nothing.
        imageViewPopUpAds.setOnClickListener {
            if (mobile.isNotBlank() && url.isNotBlank()) {
                showChooseAction(url, mobile)
            } else if (mobile.isNotBlank()) {
                callNumber(mobile)
            } else if (url.isNotBlank()) {
                openWebsite(url)
            }
        }

        imageViewCancel.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * The transparent window background leaves only the layout's own drawing visible. Each choice
     * dismisses the chooser after starting its intent.
     */
    private fun showChooseAction(link: String, number: String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        val window = dialog.window
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setContentView(R.layout.dialog_choose_call_website)
        val imageViewCall = dialog.findViewById<ImageView>(R.id.imageViewCall)
        val imageViewWebsite = dialog.findViewById<ImageView>(R.id.imageView_Website)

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
        if (number.isNotBlank()) {
            // ACTION_DIAL only opens the dialer with the number filled in, so no call permission
            // is used.
            val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number"))
            this.startActivity(callIntent)
        }
    }

    private fun openWebsite(website: String) {
        if (website.isNotBlank()) {
            // A string that URLUtil does not accept as a URL, such as a bare host with no scheme,
            // opens nothing.
            if (URLUtil.isValidUrl(website)) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(website)
                this@NewsDetailMainActivity.startActivity(intent)
            }
        }
    }

    /**
     * Failures and exceptions show nothing, so the pager stays empty and no popup is scheduled.
     */
    override fun onFailure(message: String?) {

    }

    override fun onException(message: String?) {

    }

    override fun onBackPressed() {
        // When opened from a link, back clears the task and starts MainActivity, so the user lands
        // in the app's main screen instead of leaving it.
        if (Intent.ACTION_VIEW == appLinkAction) {
            val intent = Intent(this, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * FLAG_NOT_TOUCHABLE blocks all touches on the window until hideProgressBar clears it, so
     * every show must be paired with a hide.
     */
    private fun showProgressBar() {
        findViewById<ProgressBar>(R.id.progressBarNewsDetailActivity).visibility = View.VISIBLE
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
    }

    private fun hideProgressBar() {
        findViewById<ProgressBar>(R.id.progressBarNewsDetailActivity).visibility = View.GONE
        this.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    override fun onDestroy() {
        // Pending callbacks are cleared before super.onDestroy, so the 5-second popup request
        // cannot run for a destroyed screen.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
        System.gc()
        Runtime.getRuntime().gc()
    }

    override fun onStop() {
        super.onStop()
        System.gc()
        Runtime.getRuntime().gc()
    }
}
