/*
 * Shows a list of opinion news items, each row holding a circular thumbnail, an HTML-rendered
 * headline, an optional author line and a banner ad slot. One row layout serves every position,
 * and every holder binds its row through bindData. When comingFrom is "CategoryNews"
 * (case-insensitive), a banner is requested only on every fifth row. Tapping a row opens
 * NewsDetailMainActivity with that item's id and video URL.
 */
package com.edu.samaj.ui.category_news

import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.edu.samaj.R
import com.edu.samaj.model.CategoryNewsBodyResponseModel
import com.edu.samaj.ui.news_detail.NewsDetailMainActivity
import com.edu.samaj.utils.inflate
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

class OpinionCategoryNewsRecyclerAdapter(
    val context: Context,
    private val arrayList: ArrayList<CategoryNewsBodyResponseModel>,
    private val comingFrom: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Initializes the Mobile Ads SDK before any banner can be requested, and runs again each
        // time a holder is created.
        MobileAds.initialize(context)
        val view = parent.inflate(R.layout.list_item_opinion_news, attachToRoot = false)
        return MyViewHolderAds(view)
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        (holder as MyViewHolderAds).bindData(arrayList[position], position)
    }

    /**
     * Returns null for a null or empty string, so setting it as the title leaves the TextView
     * blank. Devices on Android N or newer use HtmlCompat in legacy mode, and older ones use the
     * platform Html.fromHtml.
     */
    private fun toHtml(text: String?): Spanned? {
        if (text == null || text.isEmpty()) {
            return null
        }

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(text)
        }
    }

    /**
     * Looks up all of the row's views once at construction, so recycled rows reuse them without
     * new findViewById calls.
     */
    inner class MyViewHolderAds(v: View) : RecyclerView.ViewHolder(v) {
        val adView: AdView = v.findViewById(R.id.adView_category_news_adapter)
        val tvTitle: TextView = v.findViewById(R.id.textView_title)
        val tvAuthor: TextView = v.findViewById(R.id.textView_author)
        val tvDateTime: TextView = v.findViewById(R.id.textView_date_time)
        val imageView: ImageView = v.findViewById(R.id.imageView)
        val imageViewVideo: ImageView = v.findViewById(R.id.imageView_video2)
        val constraintLayoutMain: ConstraintLayout =
            v.findViewById(R.id.constraintLayoutMain)


        fun bindData(
            childBodyResponseModel: CategoryNewsBodyResponseModel,
            position: Int
        ) {

            // Banner ads are shown on every fifth item of the category news list only
            if (comingFrom.equals("CategoryNews", true)) {

                // Positions 0, 5, 10 and so on load a fresh ad request. All other positions hide
                // the slot with GONE so that it takes no space.
                if (position % 5 == 0) {
                    adView.visibility = View.VISIBLE

                    val adRequest = AdRequest.Builder().build()
                    adView.loadAd(adRequest)
                } else {
                    adView.visibility = View.GONE
                }
            }


            tvTitle.text = toHtml(childBodyResponseModel.news_heading)

            // isBlank also treats whitespace-only names such as "  " as missing and hides the
            // author line. Both branches set visibility so that a recycled row does not keep the
            // previous item's state.
            if (!childBodyResponseModel.author_name.isBlank()) {
                tvAuthor.text = childBodyResponseModel.author_name
                tvAuthor.visibility = View.VISIBLE
            } else {
                tvAuthor.visibility = View.GONE
            }

            // Shows the launcher icon while the image loads and if it fails, crops the result to a
            // circle, and caches the transformed resource on disk.
            Glide.with(context)
                .load(childBodyResponseModel.news_image)
                .placeholder(R.mipmap.ic_launcher_foreground)
                .error(R.mipmap.ic_launcher_foreground)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .apply(RequestOptions().circleCrop())
                .into(imageView)

            // The listener captures this item's model, so each rebind replaces it with the new
            // item's nid and video_url. These are sent under the keys "NewsId" and "VideoURL".
            constraintLayoutMain.setOnClickListener {
                val intent = Intent(context, NewsDetailMainActivity::class.java)
                intent.putExtra("NewsId", childBodyResponseModel.nid)
                intent.putExtra("VideoURL", childBodyResponseModel.video_url)


                context.startActivity(intent)
            }
        }

    }


}
