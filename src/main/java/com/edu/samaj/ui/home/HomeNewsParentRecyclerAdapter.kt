/*
 * Builds the home screen's vertical feed from a mixed list where each entry is either an AdView or
 * a HomePageCategoryBodyResponseModel. getItemViewType picks a row type per entry, and
 * onCreateViewHolder builds the matching holder. Category rows from both holder classes end in
 * setDataOnView, which fills a headline card and a nested child RecyclerView. The child list's
 * adapter and orientation depend on the category name and its is_horizontal flag. Slider rows also
 * fill an auto-cycling SliderView from dataSliderList, which every slider row shares, and
 * read-more taps go back through the HomeParentRecyclerItemClicks callback.
 */
package com.edu.samaj.ui.home

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.edu.samaj.R
import com.edu.samaj.model.CategoryNewsBodyResponseModel
import com.edu.samaj.model.HomePageCategoryBodyResponseModel
import com.edu.samaj.model.HomePageSliderBodyResponseModel
import com.edu.samaj.ui.category_news.OpinionCategoryNewsRecyclerAdapter
import com.edu.samaj.ui.news_detail.NewsDetailMainActivity
import com.edu.samaj.utils.inflate
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType
import com.smarteist.autoimageslider.IndicatorView.draw.controller.DrawController
import com.smarteist.autoimageslider.SliderAnimations
import com.smarteist.autoimageslider.SliderView
import java.util.Locale

/**
 * arrayList is read by position on every call, so it may hold only AdView or
 * HomePageCategoryBodyResponseModel objects; any other entry fails the cast in getItemViewType.
 */
class HomeNewsParentRecyclerAdapter(
    val homeFragment: HomeFragment,
    val activity: Activity,
    val arrayList: ArrayList<Any>,
    val dataSliderList: ArrayList<HomePageSliderBodyResponseModel>,
    private val homeParentRecyclerItemClicks: HomeParentRecyclerItemClicks
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Row type codes returned by getItemViewType; they only need to differ from each other, and
     * BANNER_AD_VIEW_TYPE is the code given to AdView entries.
     */
    private val videoNewsViewType = 2
    private val normalNewsViewType = 3
    private val sliderNewsViewType = 4
    private val BANNER_AD_VIEW_TYPE = 1


    /**
     * Lets the host react to a category's read-more tap, receiving that category's id and name as
     * stored in the model.
     */
    interface HomeParentRecyclerItemClicks {
        fun onReadMoreClicked(cateId: String?, cateName: String?)
    }

    /**
     * Video and normal rows share MyViewHolder but inflate different layouts, while slider rows
     * inflate the normal layout and use MyViewHolderSlider, which also looks up imageSlider.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            BANNER_AD_VIEW_TYPE -> {
                viewGroup.inflate(R.layout.banner_ad_container, false /* attachToRoot */)

                val density = activity.resources.displayMetrics.density
                // Converts the ad's dp height to pixels: MEDIUM_RECTANGLE is 250 dp tall, so at
                // density 2.0 the row is 500 px high.
                val adHeight = Math.round(AdSize.MEDIUM_RECTANGLE.height * density)
                val layoutParams =
                    AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adHeight)
                // Set the adview attributes
                val adView = AdView(activity)
                adView.adSize = AdSize.MEDIUM_RECTANGLE
                adView.adUnitId = activity.resources.getString(R.string.admob_banner_ad_news_detail_id)
                adView.layoutParams = layoutParams
                // Each banner holder gets its own newly created AdView, which is handed to the
                // fragment before the holder is returned.
                homeFragment.loadBannerAd(adView)
                return AdViewHolder(adView)
            }
            videoNewsViewType -> {
                return MyViewHolder(
                    viewGroup.inflate(R.layout.list_item_home_news_parent_video,
                        false
                    )
                )
            }
            sliderNewsViewType -> {
                return MyViewHolderSlider(
                    viewGroup.inflate(R.layout.list_item_home_news_parent,
                        false
                    )
                )
            }
            normalNewsViewType -> {
                return MyViewHolder(
                    viewGroup.inflate(R.layout.list_item_home_news_parent,
                        false
                    )
                )
            }
            else -> {
                // Any other type gets an empty container, which onBindViewHolder fills with the
                // AdView stored in the list.
                val adContainerView: View =
                    viewGroup.inflate(R.layout.banner_ad_container, false /* attachToRoot */)
                return AdViewHolder(adContainerView)
            }
        }


    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    /**
     * The type is computed again for this position, and the holder and entry casts succeed only
     * because onCreateViewHolder built the holder for that same type.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        if (viewType == videoNewsViewType) {
            val holder: MyViewHolder = viewHolder as MyViewHolder
            holder.bindData(arrayList[position] as HomePageCategoryBodyResponseModel, position)
        } else if (viewType == normalNewsViewType) {
            val holder: MyViewHolder = viewHolder as MyViewHolder
            holder.bindData(arrayList[position] as HomePageCategoryBodyResponseModel, position)
        } else if (viewType == sliderNewsViewType) {
            val holder: MyViewHolderSlider = viewHolder as MyViewHolderSlider
            holder.bindData(arrayList[position] as HomePageCategoryBodyResponseModel, position)
        } else if (viewType != BANNER_AD_VIEW_TYPE) {
            val holder: AdViewHolder = viewHolder as AdViewHolder
            val adView = arrayList[position] as AdView

            val adCardView = holder.itemView as ViewGroup
            // Clearing the container first stops a recycled holder from showing a previous ad next
            // to the new one.
            if (adCardView.childCount > 0) {
                adCardView.removeAllViews()
            }
            // A View can have only one parent, and addView throws IllegalStateException otherwise,
            // so the ad is detached from whatever container showed it before.
            if (adView.parent != null) {
                (adView.parent as ViewGroup).removeView(adView)
            }

            // Add the banner ad to the ad view.
            adCardView.addView(adView)
        }
    }

    /**
     * Priority is AdView, then isADTYpe, then category name. A model with isADTYpe true and
     * cate_name "Video News" becomes a slider row, while isADTYpe false with "Top Videos" becomes
     * a video row. isADTYpe and cate_name must be non-null, or the !! throws here outside any try.
     */
    override fun getItemViewType(pos: Int): Int {
        var value = sliderNewsViewType
        if (arrayList[pos] is AdView) {
            value = BANNER_AD_VIEW_TYPE
            return value
        } else {
            if ((arrayList[pos] as HomePageCategoryBodyResponseModel).isADTYpe!!) {
                value = sliderNewsViewType
            } else if ((arrayList[pos] as HomePageCategoryBodyResponseModel).cate_name!!.toLowerCase(
                    Locale.ROOT
                ).contains("video", true)
                || (arrayList[pos] as HomePageCategoryBodyResponseModel).cate_name!!.contains(
                    "वीडियो",
                    true
                )
            ) {
                // The name checks ignore case, so "VIDEO" or "video" both match, as does the
                // Devanagari word in the second check.
                value = videoNewsViewType
                return value
            } else {
                value = normalNewsViewType
                return value
            }
            return value
        }
    }

    /**
     * Finds its views once per holder; bindData forwards them to setDataOnView, so both row
     * layouts share one binding routine.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tvCategoryName = itemView.findViewById<TextView>(R.id.textView_category_name)
        val tvReadMore = itemView.findViewById<TextView>(R.id.textView_read_more)
        val imageView = itemView.findViewById<ImageView>(R.id.imageView)
        val imageViewVideo = itemView.findViewById<ImageView>(R.id.imageView_video)
        val tvTitle = itemView.findViewById<TextView>(R.id.textViewTitle)
        val cardViewHomeNews = itemView.findViewById<CardView>(R.id.cardViewHomeNews)
        val recyclerviewNewsChild =
            itemView.findViewById<RecyclerView>(R.id.recyclerView_news_child)
        val constraintLayoutParent =
            itemView.findViewById<ConstraintLayout>(R.id.constraintLayout_parent)

        fun bindData(
            homePageCategoryBodyResponseModel: HomePageCategoryBodyResponseModel,
            position: Int
        ) {
            setDataOnView(
                homePageCategoryBodyResponseModel,
                position,
                tvCategoryName,
                tvReadMore,
                cardViewHomeNews,
                tvTitle,
                imageView,
                imageViewVideo,
                recyclerviewNewsChild
            )
        }
    }
    /**
     * Shows the same category content as MyViewHolder, with an image slider above it that is
     * filled from dataSliderList.
     */
    inner class MyViewHolderSlider(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageSlider = itemView.findViewById<SliderView>(R.id.imageSlider)
        val tvCategoryName = itemView.findViewById<TextView>(R.id.textView_category_name)
        val tvReadMore = itemView.findViewById<TextView>(R.id.textView_read_more)
        val imageView = itemView.findViewById<ImageView>(R.id.imageView)
        val imageViewVideo = itemView.findViewById<ImageView>(R.id.imageView_video)
        val tvTitle = itemView.findViewById<TextView>(R.id.textViewTitle)
        val cardViewHomeNews = itemView.findViewById<CardView>(R.id.cardViewHomeNews)
        val recyclerviewNewsChild =
            itemView.findViewById<RecyclerView>(R.id.recyclerView_news_child)
        val constraintLayoutParent =
            itemView.findViewById<ConstraintLayout>(R.id.constraintLayout_parent)

        fun bindData(
            homePageCategoryBodyResponseModel: HomePageCategoryBodyResponseModel,
            position: Int
        ) {
            // dataSliderList is the same list for every slider row, and a new HomeAdsSliderAdapter
            // is built on each bind rather than reused.
            if (dataSliderList.isNotEmpty()) {
                val sliderAdapter = HomeAdsSliderAdapter(activity, dataSliderList)
                imageSlider.setSliderAdapter(sliderAdapter)
                imageSlider.setIndicatorAnimation(IndicatorAnimationType.SLIDE)
                imageSlider.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION)
                // Once startAutoCycle runs, the slider advances one page every 10 seconds.
                imageSlider.scrollTimeInSec = 10
                imageSlider.visibility = View.VISIBLE
                imageSlider.startAutoCycle()
                imageSlider.setOnIndicatorClickListener(object :
                    DrawController.ClickListener {
                    // Tapping an indicator dot jumps the slider to that dot's page.
                    override fun onIndicatorClicked(position: Int) {
                        imageSlider.setCurrentPagePosition(position)
                    }
                })
                imageSlider.visibility = View.VISIBLE
            } else {
                // With no slider data, only the slider is hidden; the category content below is
                // still bound.
                imageSlider.visibility = View.GONE
            }
            setDataOnView(
                homePageCategoryBodyResponseModel,
                position,
                tvCategoryName,
                tvReadMore,
                cardViewHomeNews,
                tvTitle,
                imageView,
                imageViewVideo,
                recyclerviewNewsChild
            )
        }
    }

    inner class AdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    /**
     * Chooses one of four layouts for the category's news list: video, opinion, horizontal or
     * vertical-with-headline. Only the video and vertical layouts show the first item in
     * cardViewHomeNews and pass the rest to the child list.
     */
    fun setDataOnView(
        homePageCategoryBodyResponseModel: HomePageCategoryBodyResponseModel,
        position: Int,
        tvCategoryName: TextView,
        tvReadMore: TextView,
        cardViewHomeNews: CardView,
        tvTitle: TextView,
        imageView: ImageView,
        imageViewVideo: ImageView,
        recyclerviewNewsChild: RecyclerView
    ) {
        /**
         * Any exception inside, such as a null cate_name hitting a !!, is printed and swallowed,
         * leaving the row with whatever was set before the throw.
         */
        try {
            // The cast allows null, so a category without a news list reaches the empty branch
            // below instead of failing here.
            val news = homePageCategoryBodyResponseModel.news as ArrayList<CategoryNewsBodyResponseModel>?
            tvCategoryName.text = homePageCategoryBodyResponseModel.cate_name
            // The listener captures this bind's model, so a recycled row reports the category it
            // currently shows.
            tvReadMore.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    homeParentRecyclerItemClicks.onReadMoreClicked(
                        homePageCategoryBodyResponseModel.cate_id,
                        homePageCategoryBodyResponseModel.cate_name
                    )
                }
            })
            if (!news.isNullOrEmpty()) {
                // This is the same video test as in getItemViewType, so a slider row whose name
                // mentions video also gets the video layout here.
                if (homePageCategoryBodyResponseModel.cate_name!!.toLowerCase().contains(
                        "video",
                        true
                    )
                    || homePageCategoryBodyResponseModel.cate_name!!.contains("वीडियो", true)
                ) {
                    cardViewHomeNews.visibility = View.VISIBLE
                    // The headline card always shows the first news item, and toHtml renders any
                    // markup in the heading.
                    tvTitle.text = toHtml(news.get(0)!!.news_heading)
                    // RESOURCE caches the decoded, transformed image rather than the downloaded
                    // data, and the logo drawable shows while loading and on failure.
                    Glide.with(activity).load(news.get(0)!!.news_image)
                        .placeholder(R.drawable.ic_logo_first)
                        .error(R.drawable.ic_logo_first)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(imageView)
                    // The play icon appears only when the first item has a non-blank video_url.
                    if (news.get(0)!!.video_url.isNullOrBlank()) {
                        imageViewVideo.visibility = View.GONE
                    } else {
                        imageViewVideo.visibility = View.VISIBLE
                    }
                    cardViewHomeNews.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            val intent = Intent(
                                activity,
                                NewsDetailMainActivity::class.java
                            )
                            // The detail screen receives the first item's nid and video_url under
                            // these exact string keys.
                            intent.putExtra("NewsId", news.get(0)!!.nid)
                            intent.putExtra("VideoURL", news.get(0)!!.video_url)
                            activity.startActivity(intent)
                        }
                    })

                    // The list is copied before the head is removed, so the model's own list stays
                    // whole; with 5 news items the card shows item 0 and the child list shows the
                    // other 4.
                    val remainingNews = ArrayList<CategoryNewsBodyResponseModel>(news)
                    if (remainingNews.size > 0)
                        remainingNews.removeAt(0)
                    val linearLayoutManager = LinearLayoutManager(
                        activity,
                        RecyclerView.HORIZONTAL,
                        false
                    )
                    val childAdapter = HomeNewsChildVideoRecyclerAdapter(
                        activity,
                        remainingNews
                    )
                    recyclerviewNewsChild.layoutManager = linearLayoutManager
                    recyclerviewNewsChild.adapter = childAdapter
                    // Turning off nested scrolling keeps the child list out of nested scrolling
                    // with the outer feed.
                    recyclerviewNewsChild.isNestedScrollingEnabled = false
                } else if (homePageCategoryBodyResponseModel.cate_name!!.toLowerCase().contains(
                        "opinion",
                        true
                    )
                    || homePageCategoryBodyResponseModel.cate_name!!.contains("ओपिनियन", true)
                ) {
                    // Opinion categories show no headline card, and the whole list, first item
                    // included, goes to a vertical OpinionCategoryNewsRecyclerAdapter tagged
                    // "Home".
                    cardViewHomeNews.visibility = View.GONE
                    val linearLayoutManager = LinearLayoutManager(
                        activity
                    )
                    val childAdapter = OpinionCategoryNewsRecyclerAdapter(
                        activity,
                        news, "Home"
                    )
                    recyclerviewNewsChild.layoutManager = linearLayoutManager
                    recyclerviewNewsChild.adapter = childAdapter
                    recyclerviewNewsChild.isNestedScrollingEnabled = false
                } else {
                    // Any non-empty value other than "no", in any case, selects the horizontal
                    // list: "yes" or "1" give horizontal, while null, "" or "NO" give the headline
                    // card with a vertical list.
                    if (!TextUtils.isEmpty(homePageCategoryBodyResponseModel.is_horizontal) && !homePageCategoryBodyResponseModel.is_horizontal.equals("no", true)) {
                        cardViewHomeNews.visibility = View.GONE
                        val linearLayoutManager = LinearLayoutManager(
                            activity,
                            RecyclerView.HORIZONTAL,
                            false
                        )
                        // The horizontal adapter gets the full news list, because this layout
                        // shows no headline card.
                        val childAdapter =
                            HomeNewsChildHorizontalRecyclerAdapter(activity, news)
                        recyclerviewNewsChild.layoutManager = linearLayoutManager
                        recyclerviewNewsChild.adapter = childAdapter
                        recyclerviewNewsChild.isNestedScrollingEnabled = false
                    } else {
                        // This mirrors the video branch: the first item fills the card, and the
                        // rest go to a vertical HomeNewsChildRecyclerAdapter instead of a
                        // horizontal video list.
                        cardViewHomeNews.visibility = View.VISIBLE
                        tvTitle.text = toHtml(news.get(0)!!.news_heading)
                        Glide.with(activity).load(news.get(0)!!.news_image)
                            .placeholder(R.drawable.ic_logo_first)
                            .error(R.drawable.ic_logo_first)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(imageView)
                        if (news.get(0)!!.video_url.isNullOrBlank()) {
                            imageViewVideo.visibility = View.GONE
                        } else {
                            imageViewVideo.visibility = View.VISIBLE
                        }
                        cardViewHomeNews.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View?) {
                                val intent = Intent(
                                    activity,
                                    NewsDetailMainActivity::class.java
                                )
                                intent.putExtra("NewsId", news.get(0)!!.nid)
                                intent.putExtra("VideoURL", news.get(0)!!.video_url)
                                activity.startActivity(intent)
                            }
                        })
                        val remainingNews = ArrayList<CategoryNewsBodyResponseModel>(news)
                        if (remainingNews.size > 0)
                            remainingNews.removeAt(0)
                        val linearLayoutManager = LinearLayoutManager(
                            activity
                        )
                        val childAdapter = HomeNewsChildRecyclerAdapter(
                            activity,
                            remainingNews
                        )
                        recyclerviewNewsChild.layoutManager = linearLayoutManager
                        recyclerviewNewsChild.adapter = childAdapter
                        recyclerviewNewsChild.isNestedScrollingEnabled = false

                    }
                }

            } else {
                // With null or empty news, only the headline card is hidden; the child
                // RecyclerView is left unchanged.
                cardViewHomeNews.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Null or empty input returns null, which leaves the TextView blank. API 24 and later use
     * HtmlCompat in legacy mode, and older devices use the single-argument Html.fromHtml.
     */
    private fun toHtml(string: String?): Spanned? {
        if (string == null || string.isEmpty()) {
            return null
        }
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            HtmlCompat.fromHtml(string, HtmlCompat.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(string)
        }
    }

    /**
     * Ids equal positions, so an item's id changes whenever entries are inserted or removed before
     * it.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

}
