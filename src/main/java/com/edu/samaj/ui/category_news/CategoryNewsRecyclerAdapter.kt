/*
 * Binds a list of category news items into a RecyclerView, where the first row can use a separate
 * layout that also holds an image slider. onCreateViewHolder picks a layout from getItemViewType,
 * and onBindViewHolder sends each item to the matching holder. Both holders pass their views to
 * setDataOnView, which fills in the title, author, time, thumbnail, video marker and banner ad,
 * and sets a click that opens the detail screen. The first row uses the top layout only when
 * showTopNewsAds is true, and its slider appears only if showTopSlider is also true and
 * dataSliderList is not empty.
 */
package com.edu.samaj.ui.category_news

import android.annotation.SuppressLint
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
import com.edu.samaj.R
import com.edu.samaj.model.CategoryNewsBodyResponseModel
import com.edu.samaj.model.CategoryNewsSliderBodyResponseModel
import com.edu.samaj.ui.news_detail.NewsDetailMainActivity
import com.edu.samaj.utils.inflate
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType
import com.smarteist.autoimageslider.SliderAnimations
import com.smarteist.autoimageslider.SliderView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * arrayList supplies every row, including row 0 when it uses the top layout, while dataSliderList
 * only feeds the slider inside that row and never adds rows.
 */
class CategoryNewsRecyclerAdapter(val context: Context,
                                  private val arrayList: java.util.ArrayList<CategoryNewsBodyResponseModel>,
                                  private val showTopNewsAds: Boolean = false,
                                  val dataSliderList: ArrayList<CategoryNewsSliderBodyResponseModel> = arrayListOf(),
                                  private val showTopSlider: Boolean = false
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * These are view type keys; they only need to differ from each other.
     */
    private val topNewsViewType = 1
    private val normalNewsViewType = 2

    @SuppressLint("SetTextI18n")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // This runs each time a holder is created, which is before any loadAd call made when that
        // holder is bound.
        MobileAds.initialize(context)
        return if (viewType == topNewsViewType) {
            val view: View = parent.inflate(R.layout.list_item_category_top_news, false)
            MyViewHolderTop(view)
        } else {
            val view: View = parent.inflate(R.layout.list_item_category_news, false)
            MyViewHolder(view)
        }
    }

    /**
     * The count is the news list size alone, so slider entries change nothing here.
     */
    override fun getItemCount(): Int {
        return arrayList.size
    }


    /**
     * The cast is correct only because getItemViewType returns the same type for a position here
     * as it did when onCreateViewHolder built the holder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == topNewsViewType) {
            holder as MyViewHolderTop
            holder.bindData(arrayList[position], position)

        } else {
            holder as MyViewHolder
            holder.bindData(arrayList[position], position)

        }

    }

    /**
     * With showTopNewsAds true, position 0 gives type 1 (top) and position 3 gives type 2; with it
     * false, every row is normal.
     */
    override fun getItemViewType(position: Int): Int {
        return if (showTopNewsAds && position == 0) {
            topNewsViewType
        } else
            normalNewsViewType
    }

    @Suppress("DEPRECATION")
    private fun toHtml(html: String?): Spanned? {
        if (html == null || html.isEmpty()) {
            return null
        }
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(html)
        }
    }

    /**
     * Shows only the time for items from today and the day, short month and time for older items,
     * with no year. For example, a stamp of 14:30:00 shows "02:30 PM" if it is from today and "dd
     * MMM 02:30 PM" if it is from another day.
     */
    private fun setNewsTime(newsDate: String, tvDateTime: TextView) {
        val cal: Calendar = Calendar.getInstance()
        val todayCal: Calendar = Calendar.getInstance()
        val sdf = SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US)
        val dateFormatter: SimpleDateFormat = SimpleDateFormat("dd MMM yyyy", Locale.US)
        val timeFormatter = SimpleDateFormat("hh:mm aa", Locale.US)
        val dayTimeFormatter = SimpleDateFormat("dd MMM hh:mm aa", Locale.US)


        // parse throws ParseException when newsDate does not match "dd-MM-yyyy HH:mm:ss", and that
        // exception passes up through the bind call.
        val date = sdf.parse(newsDate)
        cal.time = date
        val dateTimeString = dateFormatter.format(cal.time)

        //get current date
        val systemDateTimeString = dateFormatter.format(todayCal.time)
        // Both days are formatted with the same pattern in the default time zone, so matching
        // strings mean the same calendar day; the time of day plays no part.
        if (dateTimeString == systemDateTimeString) {
            tvDateTime.text = timeFormatter.format(cal.time)

        } else {
            tvDateTime.text = dayTimeFormatter.format(cal.time)
        }
    }


    /**
     * This is an inner class so it can read the adapter's context, showTopSlider and
     * dataSliderList.
     */
    inner class MyViewHolderTop(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val imageSliderCategory: SliderView =
            itemView.findViewById(R.id.imageSliderCategory)
        private val adView: AdView =
            itemView.findViewById<AdView>(R.id.adView_category_news_adapter)
        private val tvTitle: TextView = itemView.findViewById<TextView>(R.id.textView_news_title)
        private val tvAuthor: TextView = itemView.findViewById<TextView>(R.id.textView_author)
        private val tvDateTime: TextView = itemView.findViewById<TextView>(R.id.textView_date_time)
        private val imageView: ImageView = itemView.findViewById<ImageView>(R.id.imageView)
        private val imageViewVideo: ImageView =
            itemView.findViewById<ImageView>(R.id.imageView_video2)
        private val constraintLayoutMain: ConstraintLayout =
            itemView.findViewById<ConstraintLayout>(R.id.constraintLayoutMain)

        fun bindData(childBodyResponseModel: CategoryNewsBodyResponseModel, position: Int) {


            // Each bind builds a new CategoryAdsSliderAdapter from the current dataSliderList. The
            // slider is hidden when the flag is off or the list is empty, so a recycled row does
            // not keep a stale slider.
            if (showTopSlider) {
                if (dataSliderList.isNotEmpty()) {
                    val sliderAdapter = CategoryAdsSliderAdapter(context, dataSliderList)

                    imageSliderCategory.setSliderAdapter(sliderAdapter)
                    imageSliderCategory.setIndicatorAnimation(IndicatorAnimationType.SLIDE) //set indicator animation
                    imageSliderCategory.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION)
                    imageSliderCategory.scrollTimeInSec = 10 //set scroll delay in seconds
                    imageSliderCategory.visibility = View.VISIBLE
                    imageSliderCategory.startAutoCycle()
                    imageSliderCategory.visibility = View.VISIBLE
                } else {
                    imageSliderCategory.visibility = View.GONE
                }

            } else {
                imageSliderCategory.visibility = View.GONE
            }


            // Passing false for showAds keeps the banner off the top row at every position.
            setDataOnView(
                childBodyResponseModel, position, adView, false, tvTitle, tvAuthor, tvDateTime, imageView, imageViewVideo,
                constraintLayoutMain

            )
        }


    }

    /**
     * This holder has the same views as the top holder but no slider, and it is used for every row
     * that is not the top row.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val adView = itemView.findViewById<AdView>(R.id.adView_category_news_adapter)
        private val tvTitle: TextView = itemView.findViewById(R.id.textView_news_title)
        private val tvAuthor: TextView = itemView.findViewById(R.id.textView_author)
        private val tvDateTime: TextView = itemView.findViewById(R.id.textView_date_time)
        private val imageView: ImageView = itemView.findViewById(R.id.imageView)
        private val imageViewVideo: ImageView = itemView.findViewById(R.id.imageView_video2)
        private val constraintLayoutMain: ConstraintLayout = itemView.findViewById(R.id.constraintLayoutMain)


        fun bindData(childBodyResponseModel: CategoryNewsBodyResponseModel, position: Int) {
            // Passing true only allows ads; whether a banner shows still depends on the position
            // test in setDataOnView.
            setDataOnView(
                childBodyResponseModel, position, adView, true, tvTitle, tvAuthor, tvDateTime, imageView, imageViewVideo,
                constraintLayoutMain
            )

        }

    }


    /**
     * Every bind sets each view's visibility, text, image and click in both branches, because
     * holders are reused and would otherwise keep the previous item's state.
     */
    @SuppressLint("SetTextI18n")
    fun setDataOnView(childBodyResponseModel: CategoryNewsBodyResponseModel, position: Int,
                      adView: AdView,
                      showAds: Boolean,
                      tvTitle: TextView, tvAuthor: TextView,
                      tvDateTime: TextView, imageView: ImageView, imageViewVideo: ImageView, constraintLayoutMain: ConstraintLayout
    ) {


        //ad view setup
        if (showAds && (position % 5) == 0) {
            adView.visibility = View.VISIBLE
            val adRequest: AdRequest = AdRequest.Builder().build()
            adView.loadAd(adRequest)

        } else {
            adView.visibility = View.GONE
        }


        // news_heading may contain HTML markup, so it goes through toHtml instead of being set as
        // plain text.
        tvTitle.text = toHtml(childBodyResponseModel.news_heading)
        tvAuthor.text = childBodyResponseModel.author_name
        setNewsTime(childBodyResponseModel.news_date, tvDateTime)

        // isNullOrBlank treats null, empty and whitespace-only URLs the same, so the video marker
        // shows only when there is real text.
        if (!childBodyResponseModel.video_url.isNullOrBlank()) {
            imageViewVideo.visibility = View.VISIBLE
        } else {
            imageViewVideo.visibility = View.GONE
        }
        // Loading into imageView replaces any earlier Glide request on that recycled view. The
        // launcher image fills the view while loading and on failure, and
        // DiskCacheStrategy.RESOURCE caches the decoded image.
        Glide
            .with(context)
            .load(childBodyResponseModel.news_image)
            .placeholder(R.mipmap.ic_launcher_foreground)
            .error(R.mipmap.ic_launcher_foreground)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .into(imageView)
        // The listener is replaced on each bind, so the click always uses the item currently bound
        // to this row.
        constraintLayoutMain.setOnClickListener {
            val intent = Intent(context, NewsDetailMainActivity::class.java)
            intent.putExtra("NewsId", childBodyResponseModel.nid)
            intent.putExtra("VideoURL", childBodyResponseModel.video_url)
            context.startActivity(intent)
        }
    }

    /**
     * RecyclerView uses this ID only when stable IDs are turned on.
     */
    override fun getItemId(position: Int): Long {
        return arrayList[position].nid.toLong()
    }
}
