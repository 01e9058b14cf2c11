/*
 * Shows one news item full screen. It loads the item's detail using an id from the launching
 * intent, then fills in the title, an image pager with a position counter, and the back and share
 * buttons. getNewsDetail passes this activity to GetNewsDetailApiService as its listener, and
 * results return through onSuccess, onFailure or onException. Only a successful result with an
 * "Ok" status reaches setNewsData, which also wires the toolbar. Until data arrives, the back and
 * share buttons do nothing.
 */
package com.edu.samaj.ui.full_screen_pager

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import androidx.viewpager.widget.ViewPager
import com.edu.samaj.R
import com.edu.samaj.model.GetNewsDetailResponseModel
import com.edu.samaj.networking.ApiResponseListener
import com.edu.samaj.networking.SuperCastClass
import com.edu.samaj.ui.news_detail.GetNewsDetailApiService
import com.edu.samaj.utils.NetworkCheck

class FullScreenPagerActivity : AppCompatActivity(), ApiResponseListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_screen_pager)
        initViews()
    }


    private fun initViews() {
        getNewsDetail()
    }


    private fun setupToolBar(newsDetailResponseModel: GetNewsDetailResponseModel) {
        findViewById<ImageView>(R.id.imageView_toolbar_back_full_screen_pager).setOnClickListener {
            onBackPressed()
        }
        findViewById<ImageView>(R.id.imageView_toolbar_share_full_screen_pager).setOnClickListener {
            shareNews(newsDetailResponseModel.news_heading, newsDetailResponseModel.newsurl)
        }
    }

    private fun getNewsDetail() {
        val context = this;

        // Without a connection no request is made, and the screen stays empty apart from a short
        // toast.
        if (NetworkCheck.isConnected(context)) {
            val getNewsDetailApiService = GetNewsDetailApiService()
            // The "NewsID" extra is required; the !! throws if the launching intent did not supply
            // it.
            getNewsDetailApiService.connect(
                context, intent.getStringExtra("NewsID")!!, this
            )
        } else {
            Toast.makeText(
                context, getString(R.string.please_check_internet_connection), Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun shareNews(newsHeading: String, newsurl: String) {
        //Share News Code
        val appId = "com.edu.samaj"
        val shareLink = "https://play.google.com/store/apps/details?id=$appId"
        val appName = resources.getString(R.string.app_name)
        // The shared text stacks the heading, a blank line, the article URL, another blank line,
        // then "Read More on" with the app name, and the store link on the last line.
        val intentText = "$newsHeading\n\n$newsurl\n\nRead More on $appName\n$shareLink"
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share News")
        shareIntent.putExtra(Intent.EXTRA_TEXT, intentText)
        shareIntent.putExtra(Intent.EXTRA_TITLE, newsHeading)
        startActivity(Intent.createChooser(shareIntent, "Sharing News Via"))
    }


    override fun onSuccess(service: String?, superCastClass: SuperCastClass?) {
        // Only results tagged "getnewsdata" are handled, and the status is checked again ignoring
        // case; any other tag or status leaves the screen unchanged.
        if (service.equals("getnewsdata", true)) {
            val newsDetailResponseModel = superCastClass as GetNewsDetailResponseModel
            if (newsDetailResponseModel.status != null && newsDetailResponseModel.status.equals(
                    "Ok", true
                )
            ) {
                setNewsData(newsDetailResponseModel)
            }
        }
    }

    private fun setNewsData(newsDetailResponseModel: GetNewsDetailResponseModel) {
        findViewById<TextView>(R.id.textView_title).text =
            toHtml(newsDetailResponseModel.news_heading)

        // Up to four image names are collected in field order, skipping null or blank ones. For
        // example, if only news_image and news_image2 are set, the list has two entries and the
        // counter starts at "1/2".
        val newsImagesList = ArrayList<String>()

        if (!newsDetailResponseModel.news_image.isNullOrBlank()) {
            newsImagesList.add(newsDetailResponseModel.news_image)
        }

        if (!newsDetailResponseModel.news_image1.isNullOrBlank()) {
            newsImagesList.add(newsDetailResponseModel.news_image1)
        }

        if (!newsDetailResponseModel.news_image2.isNullOrBlank()) {
            newsImagesList.add(newsDetailResponseModel.news_image2)
        }

        if (!newsDetailResponseModel.news_image3.isNullOrBlank()) {
            newsImagesList.add(newsDetailResponseModel.news_image3)
        }

        if (newsImagesList.isNotEmpty()) {
            findViewById<ViewPager>(R.id.view_pager_full_screen).adapter = FullScreenSliderAdapter(
                this, newsDetailResponseModel.imageurl, newsImagesList
            )

            findViewById<TextView>(R.id.textView_count).text = "1/${newsImagesList.size}"

            findViewById<ViewPager>(R.id.view_pager_full_screen).addOnPageChangeListener(object :
                ViewPager.SimpleOnPageChangeListener() {
                // ViewPager positions start at 0, so the third of four pages shows "3/4".
                override fun onPageSelected(position: Int) {
                    findViewById<TextView>(R.id.textView_count).text = "${position + 1}/${newsImagesList.size}"
                }
            })

        } else {
            // With no images the pager is hidden and the counter keeps whatever text the layout
            // gives it.
            findViewById<ViewPager>(R.id.view_pager_full_screen).visibility = View.GONE
        }

        // The toolbar is wired only here, so share always has a loaded heading and URL to send.
        setupToolBar(newsDetailResponseModel)
    }

    /**
     * Server-side failures and request exceptions both appear only as a long toast, and the screen
     * is left as it was.
     */
    override fun onFailure(message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    override fun onException(message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }


    @Suppress("DEPRECATION")
    private fun toHtml(html: String?): Spanned? {
        // A null or empty heading returns null, which leaves the title blank.
        if (html.isNullOrEmpty()) return null
        // On API 24 (N) and newer, HtmlCompat in legacy mode is used; older releases fall back to
        // the deprecated single-argument Html.fromHtml, which is why the warning is suppressed.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(html)
        }
    }

    private fun showProgressBar() {
        findViewById<ProgressBar>(R.id.progressBarFullScreenPager).visibility = View.VISIBLE
        // FLAG_NOT_TOUCHABLE makes the window ignore touches while the bar is visible, and
        // hideProgressBar clears it again.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
    }

    private fun hideProgressBar() {
        findViewById<ProgressBar>(R.id.progressBarFullScreenPager).visibility = View.GONE
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }
}
