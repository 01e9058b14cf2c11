/*
 * Pages through a news item's images. Each page loads the same URL twice with Glide: a blurred
 * copy fills the background view, and a plain copy with a placeholder fills the foreground.
 * Tapping the foreground opens FullScreenPagerActivity with the news id. Each page's view is added
 * to the container in instantiateItem, removed in destroyItem, and matched by identity in
 * isViewFromObject.
 */
package com.edu.samaj.ui.news_detail

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.edu.samaj.R
import com.edu.samaj.ui.full_screen_pager.FullScreenPagerActivity
import com.edu.samaj.utils.BlurTransformation

/**
 * Each sliderList entry is appended directly to imageUrl; for example, a prefix "p/" and an entry
 * "x.jpg" give "p/x.jpg".
 */
class NewsDetailImagesSliderAdapter(private val context: Context, private val nid: String, private val imageUrl: String, private val sliderList: ArrayList<String>) : PagerAdapter() {

    private var inflater: LayoutInflater? = null

    override fun getCount(): Int {
        return sliderList.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The inflater is fetched again for each page, and the field only holds the latest one.
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val imageLayout = inflater!!.inflate(R.layout.item_slider_news_image, null)

        val textView: TextView = imageLayout.findViewById(R.id.textViewCount)

        val sliderImageUrl = imageUrl + sliderList[position]
        // With DiskCacheStrategy.RESOURCE Glide caches the transformed result, so the blurred and
        // plain copies are stored apart.
        Glide.with(context).load(sliderImageUrl)
                .apply(RequestOptions.bitmapTransform(BlurTransformation(context)))
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(imageLayout.findViewById<ImageView>(R.id.imageView_slide_bg))
        Glide.with(context).load(sliderImageUrl)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .placeholder(R.drawable.welcome_image)
                .error(R.drawable.welcome_image)
                .into(imageLayout.findViewById<ImageView>(R.id.imageView_slide))

        // Only the news id is passed, not the tapped position.
        imageLayout.findViewById<View>(R.id.imageView_slide).setOnClickListener {
            val intent = Intent(context, FullScreenPagerActivity::class.java)
            intent.putExtra("NewsID", nid)
            context.startActivity(intent)
        }

        // count is sliderList.size, so page 0 of 5 shows "1/5".
        textView.text = (position + 1).toString() + "/" + count
        container.addView(imageLayout, 0)
        // The returned view is the key object that destroyItem removes and isViewFromObject
        // compares.
        return imageLayout
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The cast holds because instantiateItem returns the page's root view.
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }
}
