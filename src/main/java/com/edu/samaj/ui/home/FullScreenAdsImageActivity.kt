/*
 * Shows one slider ad full screen from the image URL, phone number and website link passed as
 * intent extras. onCreate sets the layout and then calls initViews, which does all the work. The
 * image can be zoomed by touch, and the close button finishes the activity. The call and website
 * buttons are shown only when their extra is non-blank, and tapping them hands off to the dialer
 * or a browser.
 */
package com.edu.samaj.ui.home

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.URLUtil
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.edu.samaj.R

class FullScreenAdsImageActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_screen_ads_image)
        initViews()
    }

    private fun initViews() {
        // A missing extra gives null here; Glide then shows the error drawable in place of an
        // image.
        val imageUrl = intent.getStringExtra("imageUrl")
        val mobile = intent.getStringExtra("mobile")
        // The "url" extra is the ad's website link, read into websiteUrl. A missing or blank value
        // hides the website button.
        val websiteUrl = intent.getStringExtra("url")
        val imageView_slide = findViewById<ImageView>(R.id.imageView_slide)

        // The pinch-to-zoom handler changes the image's matrix as the user touches it, so the
        // image can be zoomed and panned.
        imageView_slide.setOnTouchListener(ImageMatrixTouchHandler(this))

        findViewById<ImageView>(R.id.imageViewClose).setOnClickListener {
            finish()
        }

        // Blank counts as missing, so a value of only spaces also hides the button.
        if (!websiteUrl.isNullOrBlank()) {
            findViewById<ImageView>(R.id.imageView_Website).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imageView_Website).setOnClickListener {
                openWebsite(websiteUrl)
            }
        } else {
            findViewById<ImageView>(R.id.imageView_Website).visibility = View.GONE
        }

        if (!mobile.isNullOrBlank()) {
            findViewById<ImageView>(R.id.imageView_Call).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imageView_Call).setOnClickListener {
                callNumber(mobile)
            }
        } else {
            findViewById<ImageView>(R.id.imageView_Call).visibility = View.GONE
        }

        // RESOURCE caches only the decoded image on disk; the logo shows while loading and again
        // if loading fails.
        Glide.with(this)
            .load(imageUrl)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .placeholder(R.drawable.ic_logo_first)
            .error(R.drawable.ic_logo_first)
            .into(imageView_slide)
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user still has to press
     * call.
     */
    private fun callNumber(number: String) {
        if (number.isNotBlank()) {
            val intent = Intent(Intent.ACTION_DIAL).apply {
                data = Uri.parse("tel:$number")
            }
            startActivity(intent)
        }
    }

    private fun openWebsite(website: String) {
        // URLUtil.isValidUrl needs a known scheme prefix, so a link without one fails the check
        // and the tap does nothing.
        if (!website.isBlank() && URLUtil.isValidUrl(website)) {
            Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(website)
                startActivity(this)
            }
        }
    }
}
