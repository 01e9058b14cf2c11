/*
 * Shows HTML passed in the launching intent inside a WebView, under a toolbar whose title also
 * comes from the intent. initViews reads the "ActivityTitle" and "content" extras, sets up the
 * WebView and its progress bar, loads the markup and then sets up the toolbar.
 */
package com.edu.samaj.ui.settings

import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity

import com.edu.samaj.R
import com.edu.samaj.utils.CommonUtils

import kotlinx.android.synthetic.main.activity_webview.*

class WebViewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CommonUtils.checkAndSetDarkMode(this, this)
        setContentView(R.layout.activity_webview)
        initViews()
    }

    // Shows only the back control, hides the menu, sets the title and makes the back arrow act
    // like the system back key.
    private fun setupToolbar(title:String){
        group_toolbar_back.visibility = View.VISIBLE
        group_toolbar_menu.visibility = View.GONE
        textView_toolbar_title.text = title
        imageView_toolbar_back.setOnClickListener {
            onBackPressed()
        }
    }

    fun initViews(){
        // A missing title leaves the toolbar title empty, and missing content falls back to a
        // small placeholder page.
        val activityTitle = intent.getStringExtra("ActivityTitle")?:""
        val html = intent.getStringExtra("content")?:"<html><body>Hello, world!</body></html>"
        /** setting up webview */
        webview.requestFocus()
        webview.settings.javaScriptEnabled = true
        webview.settings.setGeolocationEnabled(true)
        webview.isSoundEffectsEnabled = true
        webview.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progressBarWebview!!.progress = newProgress
                // The bar is visible while progress is under 100 and hidden once it reaches 100,
                // so each new load shows it again.
                if (newProgress < 100) {
                    progressBarWebview!!.visibility = View.VISIBLE
                } else if (newProgress == 100) {
                    progressBarWebview!!.visibility = View.GONE

                }
            }
        }

        /** load the html content in webview; unlike loadData, this takes '#' and '%' as plain text */
        webview.loadDataWithBaseURL(null, html,
            "text/html", "UTF-8", null
        )
        setupToolbar(activityTitle)
    }
}
