/*
 * Shows one news article as a pager page. It fetches the article by the id in its arguments, then
 * fills the title, date line, HTML body, image slider, video thumbnail, tags, related list, author
 * picture and toolbar, and places custom ads from a serialized model next to several AdMob
 * banners. Control runs onCreateView → initViews → getNewsDetail, and the reply comes back through
 * onSuccess, which calls setNewsData only for an Ok status while the fragment is still added. Each
 * loaded article appends its next article id to the host activity's pager adapter, so the pager
 * grows one page at a time. A speech engine created in initViews reads the plain-text body kept in
 * newsDescriptionText; lifecycle callbacks stop it and onDestroy shuts it down.
 */
package com.edu.samaj.ui.news_detail

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.text.Html
import android.text.Spanned
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.edu.samaj.R
import com.edu.samaj.model.GetNewsDetailAdsResponseModel
import com.edu.samaj.model.GetNewsDetailResponseModel
import com.edu.samaj.networking.ApiResponseListener
import com.edu.samaj.networking.SuperCastClass
import com.edu.samaj.roomDatabaseFiles.BookmarksNews
import com.edu.samaj.ui.bookmarked_news.BookmarkedNewsViewModel
import com.edu.samaj.ui.home.FullScreenAdsImageActivity
import com.edu.samaj.ui.tags.NewsTagsRecyclerAdapter
import com.edu.samaj.ui.tags.TagsNewsActivity
import com.edu.samaj.utils.NetworkCheck
import com.edu.samaj.utils.PicassoImageGetter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Implements ApiResponseListener so the article request can report back to this fragment, and
 * TagRecyclerItemClicks so the tag chips adapter can call onTagClicked.
 */
class NewsDetailFragment : Fragment(), ApiResponseListener,
    NewsTagsRecyclerAdapter.TagRecyclerItemClicks {

    /**
     * Shown only after the speech engine initialises and accepts the Hindi locale. After that,
     * listenNews and stopListenNews(true) swap it with the stop button, so one of the two is
     * visible at a time.
     */
    private lateinit var button_listen_news: FloatingActionButton
    private lateinit var button_listen_news_stop: FloatingActionButton
    /**
     * Holds the fragment arguments and is assigned in initViews. getNewsDetail and setAdsViews
     * read the news id and the ads model from it, so both depend on initViews having run first.
     */
    private lateinit var bundle: Bundle
    /**
     * Container for the video thumbnail. It is hidden when the article has no video_url.
     */
    private lateinit var constraintLayoutVideo: ConstraintLayout
    private lateinit var bookmarkedNewsViewModel: BookmarkedNewsViewModel
    private lateinit var newsDetailViewModel: NewsDetailViewModel
    private lateinit var recyclerViewTagsList: RecyclerView
    /**
     * Created in initViews, stopped by stopListenNews and released in onDestroy.
     */
    private lateinit var textToSpeech: TextToSpeech
    /**
     * Plain text of the article body with the HTML markup removed, set in setNewsData. It stays
     * empty until the article loads, so listening before then speaks an empty string.
     */
    public var newsDescriptionText = ""

    companion object {
        /**
         * Argument keys. newInstance writes the id and the ads model under these keys, and
         * onCreate, getNewsDetail and setAdsViews read them back.
         */
        private const val ARG_NewsID = "NewsID"

        private const val ARG_NewsAds = "NewsAds"

        /**
         * The ads model is stored with putSerializable, and setAdsViews casts it back to
         * GetNewsDetailAdsResponseModel, so the two sides must keep using the same type.
         */
        @JvmStatic
        fun newInstance(
            NewsID: String,
            getNewsDetailAdsResponseModel: GetNewsDetailAdsResponseModel
        ) = NewsDetailFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_NewsID, NewsID)
                putSerializable(ARG_NewsAds, getNewsDetailAdsResponseModel)
            }
        }
    }

    /**
     * Vertical list of related articles, filled only when the response has a non-empty related
     * list.
     */
    private lateinit var recyclerViewRelatedArticles: RecyclerView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProvider(this) scopes both view models to this fragment, so each pager page
        // gets its own instances.
        bookmarkedNewsViewModel = ViewModelProvider(this).get(
            BookmarkedNewsViewModel::class.java
        )
        newsDetailViewModel = ViewModelProvider(this).get(NewsDetailViewModel::class.java)
        // A missing id falls back to "0" for the view model only. The network request reads the id
        // from the bundle separately, without that default.
        val newsId = arguments?.getString(ARG_NewsID) ?: "0"
        newsDetailViewModel.setId(newsId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment

        MobileAds.initialize(context)

            val root = inflater.inflate(R.layout.fragment_news_detail, container, false)
            initViews(root)
            return root

    }

    private fun initViews(root: View) {
        // Arguments are kept in a field so later calls, including ones made after the reply
        // arrives, can read the id and ads model.
        arguments?.let { bundle = it }
        button_listen_news = root.findViewById(R.id.button_listen_news)
        button_listen_news_stop = root.findViewById(R.id.button_listen_news_stop)
        recyclerViewRelatedArticles = root.findViewById(R.id.recyclerView_related_articles)
        recyclerViewTagsList = root.findViewById(R.id.recyclerView_tags_list)
        constraintLayoutVideo = root.findViewById(R.id.constraintLayoutVideo)

        // Starts the article request. Everything that depends on the article is filled later, when
        // the reply reaches onSuccess.
        getNewsDetail()

        val adView_news_detail_image_top: AdView =
            root.findViewById(R.id.adView_news_detail_image_top)


        val adView_news_detail_image_bottom: AdView =
            root.findViewById(R.id.adView_news_detail_image_bottom)

        val adView_news_detail_image_bottomnew: AdView =
            root.findViewById(R.id.adView_news_detail_image_bottomnew)

        val adView_news_detail_bottom: AdView =
            root.findViewById(R.id.adView_news_detail_bottom)

        val adView_news_detail_middle: AdView =
            root.findViewById(R.id.adView_news_detail_middle)

        val adView_news_detail_top: AdView =
            root.findViewById(R.id.adView_news_detail_top)



        // The middle banner is not switched to visible here. It still gets an ad request below, so
        // its visibility at this point comes from the layout.
        adView_news_detail_image_top.visibility = View.VISIBLE
        adView_news_detail_image_bottom.visibility = View.VISIBLE
        adView_news_detail_image_bottomnew.visibility = View.VISIBLE
        adView_news_detail_bottom.visibility = View.VISIBLE
        adView_news_detail_top.visibility = View.VISIBLE

        // One AdRequest instance is reused for all six banners.
        val adRequest: AdRequest = AdRequest.Builder().build()
        adView_news_detail_image_top.loadAd(adRequest)
        adView_news_detail_image_bottom.loadAd(adRequest)
        adView_news_detail_image_bottomnew.loadAd(adRequest)
        adView_news_detail_top.loadAd(adRequest)
        adView_news_detail_middle.loadAd(adRequest)
        adView_news_detail_bottom.loadAd(adRequest)

        button_listen_news.setOnClickListener { listenNews() }
        button_listen_news_stop.setOnClickListener { stopListenNews(true) }

        // The engine reports initialisation through this callback. The listen button is shown only
        // when setLanguage for Hindi returns neither LANG_MISSING_DATA nor LANG_NOT_SUPPORTED; a
        // failed initialisation hides it instead.
        textToSpeech = TextToSpeech(requireContext()) { status ->
            if (status == TextToSpeech.SUCCESS) {
                //if there is no error then set language
                val language = textToSpeech.setLanguage(Locale("hi"))
                if (language == TextToSpeech.LANG_MISSING_DATA || language == TextToSpeech.LANG_NOT_SUPPORTED) {
                    //if language is not supported or missing data
                    Log.d("TTS", "The Language is not supported!");
                } else {
                    button_listen_news.visibility = View.VISIBLE
                    Log.d("TTS", "Language Supported.");
                }
                Log.d("TTS", "Initialization success.");

            } else {
                button_listen_news.visibility = View.INVISIBLE
            }
        }

    }

    /**
     * Wires the toolbar icons inside the fragment view to the loaded article: back, share, text
     * size, bookmark and night mode. It is called at the end of setNewsData, so every listener
     * captures that article's response.
     */
    private fun setupToolBar(newsDetailResponse: GetNewsDetailResponseModel) {
        getView()?.findViewById<ImageView>(R.id.imageView_toolbar_back_news_detail_fragment)
            ?.setOnClickListener { requireActivity().onBackPressed() }
        // The heading goes through toHtml first, so the shared title carries the text without HTML
        // tags or entities.
        getView()?.findViewById<ImageView>(R.id.imageView_toolbar_share_fragment)
            ?.setOnClickListener { showNewsShareDialog(
                toHtml(newsDetailResponse.news_heading).toString(), newsDetailResponse.newsurl) }
        getView()?.findViewById<ImageView>(R.id.imageView_toolbar_change_text_size_fragment)
            ?.setOnClickListener { showTextSizeChangeDialog() }



        // Sets the starting icon from the stored bookmarks: filled if the article nid is in the
        // saved id list, outlined otherwise.
        if (bookmarkedNewsViewModel.getBookmarkedNewsIdsList().contains(newsDetailResponse.nid)) {
            getView()?.findViewById<ImageView>(R.id.imageView_toolbar_bookmark_fragment)
                ?.setImageDrawable(
                    resources.getDrawable(R.drawable.ic_action_bookmark)
                )
        } else {
            getView()?.findViewById<ImageView>(R.id.imageView_toolbar_bookmark_fragment)
                ?.setImageDrawable(
                    resources.getDrawable(R.drawable.ic_action_bookmark_border)
                )
        }

        getView()?.findViewById<ImageView>(R.id.imageView_toolbar_bookmark_fragment)
            ?.setOnClickListener {
                // The saved id list is read again on each click, so the toggle follows the stored
                // state rather than the icon. A click either deletes by nid or inserts a new
                // BookmarksNews, then flips the icon to match.
                if (bookmarkedNewsViewModel.getBookmarkedNewsIdsList().contains(newsDetailResponse.nid)) {

                    bookmarkedNewsViewModel.delete(newsDetailResponse.nid)
                    Toast.makeText(
                        requireContext(),
                        "News Removed from Bookmarks",
                        Toast.LENGTH_SHORT
                    ).show()
                    getView()?.findViewById<ImageView>(R.id.imageView_toolbar_bookmark_fragment)
                        ?.setImageDrawable(
                            resources.getDrawable(R.drawable.ic_action_bookmark_border)
                        )
                } else {
                    // The image field stores the full image URL, the imageurl base joined to
                    // news_image, not the bare file name.
                    val bookmarksNews = BookmarksNews(
                        newsDetailResponse.nid,
                        newsDetailResponse.news_heading,
                        newsDetailResponse.author_name,
                        newsDetailResponse.imageurl + newsDetailResponse.news_image,
                        newsDetailResponse.news_date,
                        newsDetailResponse.video_url
                    )
                    bookmarkedNewsViewModel.addBookmark(bookmarksNews)
                    Toast.makeText(requireContext(), "News Added to Bookmarks", Toast.LENGTH_SHORT)
                        .show()
                    getView()?.findViewById<ImageView>(R.id.imageView_toolbar_bookmark_fragment)
                        ?.setImageDrawable(
                            resources.getDrawable(R.drawable.ic_action_bookmark)
                        )
                }
            }

        // The night-mode icon appears only on API 28 and up. Tapping it performs a click on the
        // activity's own night-mode icon, so this page reuses the activity's toggle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getView()?.findViewById<ImageView>(R.id.imageView_toolbar_night_mode_fragment)!!.visibility=View.VISIBLE
            getView()?.findViewById<ImageView>(R.id.imageView_toolbar_night_mode_fragment)
                ?.setOnClickListener {
                    requireActivity().findViewById<ImageView>(R.id.imageView_toolbar_night_mode).performClick()
                }
        } else {
            getView()?.findViewById<ImageView>(R.id.imageView_toolbar_night_mode_fragment)!!.visibility=View.GONE
        }

    }

    /**
     * Sends the request only when NetworkCheck reports a connection, passing this fragment as the
     * ApiResponseListener. Without a connection it shows a toast and the page stays unfilled.
     */
    private fun getNewsDetail() {
        if (NetworkCheck.isConnected(requireContext())) {
            val getNewsDetailApiService = GetNewsDetailApiService()
            // The id comes from the arguments bundle and is force-unwrapped here, unlike the "0"
            // fallback used in onCreate.
            getNewsDetailApiService.connect(requireContext(), bundle.getString(ARG_NewsID)!!, this)
        } else {
            Toast.makeText(
                requireContext(),
                getString(R.string.please_check_internet_connection),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Fills every part of the page from one response, then calls setupToolBar and setAdsViews
     * last. Each block hides its container when its field is blank or empty.
     */
    private fun setNewsData(newsDetailResponse: GetNewsDetailResponseModel) {



        // Reaches into the host activity's ViewPager and casts its adapter to
        // NewsDetailMainSectionsPagerAdapter. This only works while this fragment is hosted by
        // that pager.
        val newsDetailMainSectionsPagerAdapter =
            requireActivity().findViewById<ViewPager>(R.id.view_pager).adapter as NewsDetailMainSectionsPagerAdapter

        if (newsDetailResponse.nexnewstid.isNullOrBlank() ||
            newsDetailMainSectionsPagerAdapter.dataList.contains(newsDetailResponse.nexnewstid)) {
        } else {
            // Appending the next news id lets the pager grow one page at a time as each article
            // loads. A blank id means this article ends the chain, and an id already in the pager
            // (a page loaded again after the pager dropped it) is not added twice.
            newsDetailMainSectionsPagerAdapter.dataList.add(newsDetailResponse.nexnewstid)
            newsDetailMainSectionsPagerAdapter.notifyDataSetChanged()
        }

        // The video block is shown only for a non-blank video_url.
        if (newsDetailResponse.video_url.isNullOrBlank()) {
            constraintLayoutVideo.visibility = View.GONE
        } else {
            constraintLayoutVideo.visibility = View.VISIBLE

            var youtubeVideoId = ""

            // Matches full youtube.com/watch?v= and youtu.be/ links, including an optional
            // trailing &parameter, and captures the video id in group 1. matches() requires the
            // whole string to fit.
            val pattern: Pattern = Pattern.compile("http(?:s?)://(?:www\\.)?youtu(?:be\\.com/watch\\?v=|\\.be/)([\\w\\-]+)(&(amp;)?[\\w\\?=\u200c\u200b]*)?")
            val matcher: Matcher = pattern.matcher(newsDetailResponse.video_url)
            if (matcher.matches()) {
                youtubeVideoId = matcher.group(1)
            } else {
                youtubeVideoId = newsDetailResponse.video_url
            }
            val imageThumbnailUrl = "https://img.youtube.com/vi/" + youtubeVideoId + "/0.jpg"
            Glide.with(requireContext())
                .load(imageThumbnailUrl)
                .placeholder(R.drawable.ic_logo_first)
                .error(R.drawable.ic_logo_first)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(getView()?.findViewById<ImageView>(R.id.imageViewYoutubeThumbnil)!!)

            // Tapping the video sends the id in a vnd.youtube: URI, which an app handling that
            // scheme can play. The id and force_fullscreen flag also ride along as extras.
            constraintLayoutVideo.setOnClickListener {

                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("vnd.youtube:" + youtubeVideoId)
                )

                intent.putExtra("youtubeVideoId", youtubeVideoId)
                intent.putExtra("force_fullscreen", true)
                startActivity(intent)
            }
        }

        // The Calendar only carries the parsed instant in milliseconds. news_date must match
        // dd-MM-yyyy HH:mm:ss or parse fails. Locale.US keeps month names and AM/PM in English on
        // any device, so a 24-hour 14:07 is shown as 02:07 PM with a short month name.
        val calenderDate = Calendar.getInstance()

        val sdf = SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US)

        val displayDateFormat = SimpleDateFormat("dd MMM yyyy hh:mm aa", Locale.US)
        val newsDate: Date? = sdf.parse(newsDetailResponse.news_date)
        calenderDate.timeInMillis = newsDate!!.time
        getView()?.findViewById<TextView>(R.id.textView_title)
            ?.setText(toHtml(newsDetailResponse.news_heading))
        val authorName = newsDetailResponse.author_name
        var authorNameString = authorName
        // With an author the line reads "By name | " followed by the date. A blank author value is
        // used as it stands in front of the date.
        if (!authorName.isNullOrBlank()) {
            authorNameString = "By $authorName |"
        }
        getView()?.findViewById<TextView>(R.id.textView_date_time)
            ?.setText(authorNameString + " " + displayDateFormat.format(calenderDate.timeInMillis))

        val newsDescription=newsDetailResponse.news_description

        // The body is parsed with an image getter bound to the content TextView. fromHtml asks
        // that getter for a drawable for each <img> tag in the description.
        val textViewContent = getView()?.findViewById<TextView>(R.id.textView_content)
         setNewsContentTextPicture(toHtmlWithImage(newsDescription,textViewContent))

        // A second, image-free parse gives the plain text that listenNews speaks. A null or empty
        // description gives an empty string.
        newsDescriptionText= toHtml(newsDetailResponse.news_description)?.toString() ?: ""

        // Collects up to four image names in the order news_image, news_image1, news_image2,
        // news_image3, skipping blanks. For example, with only news_image and news_image2 set, the
        // slider gets two pages.
        val imagesList = ArrayList<String>()
        if (newsDetailResponse.news_image.isNullOrBlank()) {
        } else {
            imagesList.add(newsDetailResponse.news_image)
        }
        if (!newsDetailResponse.news_image1.isNullOrBlank()) {
            imagesList.add(newsDetailResponse.news_image1)
        }
        if (!newsDetailResponse.news_image2.isNullOrBlank()) {
            imagesList.add(newsDetailResponse.news_image2)
        }
        if (!newsDetailResponse.news_image3.isNullOrBlank()) {
            imagesList.add(newsDetailResponse.news_image3)
        }

        if (imagesList.isNotEmpty()) {
            getView()?.findViewById<ViewPager>(R.id.view_pager_news_images)
                ?.setAdapter(
                    NewsDetailImagesSliderAdapter(
                        requireContext(),
                        newsDetailResponse.nid,
                        newsDetailResponse.imageurl,
                        imagesList
                    )
                )

            // Passing true for autoRefresh keeps the dot tabs in step with the slider adapter's
            // page count.
            getView()?.findViewById<TabLayout>(R.id.tab_layout_news_images)
                ?.setupWithViewPager(
                    getView()?.findViewById<ViewPager>(R.id.view_pager_news_images),
                    true
                );

            getView()?.findViewById<ViewPager>(R.id.view_pager_news_images)?.visibility =
                View.VISIBLE
        } else {
            getView()?.findViewById<ViewPager>(R.id.view_pager_news_images)?.visibility =
                View.GONE
        }

        // Tags are shown in a horizontal list whose item clicks come back to onTagClicked through
        // this fragment.
        if (newsDetailResponse.tags.isNullOrEmpty()) {
            recyclerViewTagsList.visibility = View.GONE
        } else {
            val linearLayoutManager = LinearLayoutManager(
                requireActivity(),
                LinearLayoutManager.HORIZONTAL,
                false
            )
            recyclerViewTagsList.layoutManager = linearLayoutManager
            val adapter = NewsTagsRecyclerAdapter(this, newsDetailResponse.tags)
            recyclerViewTagsList.adapter = adapter
            recyclerViewTagsList.visibility = View.VISIBLE
        }

        if (newsDetailResponse.related.isNullOrEmpty()) {
            getView()?.findViewById<ConstraintLayout>(R.id.constraintLayoutRelatedNews)
                ?.visibility = View.GONE
        } else {
            // Related items are listed vertically and load their images from the same imageurl
            // base as the main article.
            val linearLayoutManager_related_articles = LinearLayoutManager(requireActivity())
            recyclerViewRelatedArticles.layoutManager = linearLayoutManager_related_articles
            val adapter = RelatedNewsRecyclerAdapter(
                requireContext(),
                newsDetailResponse.imageurl,
                newsDetailResponse.related
            )
            recyclerViewRelatedArticles.adapter = adapter
            getView()?.findViewById<ConstraintLayout>(R.id.constraintLayoutRelatedNews)
                ?.visibility = View.VISIBLE
        }

        // The author picture path is joined to the imageurl base. Tapping the picture opens it
        // large in the full-screen image screen.
        val authorImage = newsDetailResponse.author_image
        if (authorImage.isNullOrBlank()) {
        } else {
            Glide.with(requireContext())
                .load(newsDetailResponse.imageurl + authorImage)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .placeholder(R.mipmap.ic_launcher_foreground)
                .error(R.mipmap.ic_launcher_foreground)
                .into(getView()?.findViewById<ImageView>(R.id.imageViewAuthorImage)!!)
            getView()?.findViewById<ImageView>(R.id.imageViewAuthorImage)
                ?.setOnClickListener {
                    startActivity(
                        Intent(
                            requireActivity(),
                            FullScreenAdsImageActivity::class.java
                        ).putExtra("imageUrl", newsDetailResponse.imageurl + authorImage)
                    );
                }
        }


        setupToolBar(newsDetailResponse)
        setAdsViews()
    }

    /**
     * Reads the ads model from the arguments and fills eight custom ad slots, each through
     * setAdsNewsDetail with its own image, container and title views. Because of the !! checks,
     * mobile, url and title must be non-null in every slot, even a slot whose image is blank and
     * will be hidden.
     */
    private fun setAdsViews() {
        val newsDetailAdsResponse: GetNewsDetailAdsResponseModel =
            bundle.getSerializable(ARG_NewsAds) as GetNewsDetailAdsResponseModel

        setAdsNewsDetail(
            newsDetailAdsResponse.heading_ad.ad,
            newsDetailAdsResponse.heading_ad.mobile!!,
            newsDetailAdsResponse.heading_ad.url!!,
            newsDetailAdsResponse.heading_ad.title!!,
            getView()?.findViewById<ImageView>(R.id.imageViewAdsTop)!!,
            getView()?.findViewById<ConstraintLayout>(R.id.constraintLayoutAdsTop)!!,
            getView()?.findViewById<TextView>(R.id.textViewTitleAdsTop)!!
        )

        setAdsNewsDetail(
            newsDetailAdsResponse.top_ad.ad,
            newsDetailAdsResponse.top_ad.mobile!!,
            newsDetailAdsResponse.top_ad.url!!,
            newsDetailAdsResponse.top_ad.title!!,
            getView()?.findViewById<ImageView>(R.id.imageViewAdsHeading)!!,
            getView()?.findViewById<ConstraintLayout>(R.id.constraintLayoutAdsHeading)!!,
            getView()?.findViewById<TextView>(R.id.textViewTitleAdsHeading)!!
        )

        setAdsNewsDetail(
            newsDetailAdsResponse.middle_ad.ad,
            newsDetailAdsResponse.middle_ad.mobile!!,
            newsDetailAdsResponse.middle_ad.url!!,
            newsDetailAdsResponse.middle_ad.title!!,
            getView()?.findViewById<ImageView>(R.id.imageViewAdsMiddle)!!,
            getView()?.findViewById<ConstraintLayout>(R.id.constraintLayoutAdsMiddle)!!,
            getView()?.findViewById<TextView>(R.id.textViewTitleAdsMiddle)!!
        )

        setAdsNewsDetail(
            newsDetailAdsResponse.footer_ad.ad,
            newsDetailAdsResponse.footer_ad.mobile!!,
            newsDetailAdsResponse.footer_ad.url!!,
            newsDetailAdsResponse.footer_ad.title!!,
            getView()?.findViewById<ImageView>(R.id.imageViewAdsBottom)!!,
            getView()?.findViewById<ConstraintLayout>(R.id.constraintLayoutAdsBottom)!!,
            getView()?.findViewById<TextView>(R.id.textViewTitleAdsBottom)!!
        )

        setAdsNewsDetail(
            newsDetailAdsResponse.ad1.ad,
            newsDetailAdsResponse.ad1.mobile!!,
            newsDetailAdsResponse.ad1.url!!,
            newsDetailAdsResponse.ad1.title!!,
            getView()?.findViewById<ImageView>(R.id.imageViewAds1)!!,
            getView()?.findViewById<ConstraintLayout>(R.id.constraintLayoutAds1)!!,
            getView()?.findViewById<TextView>(R.id.textViewTitleAds1)!!
        )

        setAdsNewsDetail(
            newsDetailAdsResponse.ad2.ad,
            newsDetailAdsResponse.ad2.mobile!!,
            newsDetailAdsResponse.ad2.url!!,
            newsDetailAdsResponse.ad2.title!!,
            getView()?.findViewById<ImageView>(R.id.imageViewAds2)!!,
            getView()?.findViewById<ConstraintLayout>(R.id.constraintLayoutAds2)!!,
            getView()?.findViewById<TextView>(R.id.textViewTitleAds2)!!
        )

        setAdsNewsDetail(
            newsDetailAdsResponse.ad3.ad,
            newsDetailAdsResponse.ad3.mobile!!,
            newsDetailAdsResponse.ad3.url!!,
            newsDetailAdsResponse.ad3.title!!,
            getView()?.findViewById<ImageView>(R.id.imageViewAds3)!!,
            getView()?.findViewById<ConstraintLayout>(R.id.constraintLayoutAds3)!!,
            getView()?.findViewById<TextView>(R.id.textViewTitleAds3)!!
        )

        setAdsNewsDetail(
            newsDetailAdsResponse.ad4.ad,
            newsDetailAdsResponse.ad4.mobile!!,
            newsDetailAdsResponse.ad4.url!!,
            newsDetailAdsResponse.ad4.title!!,
            getView()?.findViewById<ImageView>(R.id.imageViewAds4)!!,
            getView()?.findViewById<ConstraintLayout>(R.id.constraintLayoutAds4)!!,
            getView()?.findViewById<TextView>(R.id.textViewTitleAds4)!!
        )

    }
    private fun setNewsContentText(
        newsDescription: Spanned

    ) {
        getView()?.findViewById<TextView>(R.id.textView_content)?.text = newsDescription
        val length = newsDescription.length
        if (length > 500) {
            try {
                val subStrings = arrayOfNulls<String>(2)
                val lengthbyTwo = length / 2
                if (newsDescription[lengthbyTwo].toString() == " ") {
                    subStrings[0] =
                        newsDescription.subSequence(0, lengthbyTwo).toString()
                    subStrings[1] =
                        newsDescription.subSequence(lengthbyTwo, length).toString()
                } else {
                    val spaceIndex =
                        newsDescription.indexOf(" ", lengthbyTwo)
                    subStrings[0] =
                        newsDescription.subSequence(0, spaceIndex).toString()
                    subStrings[1] =
                        newsDescription.subSequence(spaceIndex, length).toString()
                }
                getView()?.findViewById<TextView>(R.id.textView_content)?.text =
                    subStrings[0] + "..."
                getView()?.findViewById<TextView>(R.id.textView_content2)?.text =
                    "..." + subStrings[1]
                getView()?.findViewById<TextView>(R.id.textView_content2)?.visibility =
                    View.VISIBLE
                getView()?.findViewById<AdView>(R.id.adView_news_detail_middle)?.visibility =
                    View.VISIBLE
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            getView()?.findViewById<TextView>(R.id.textView_content)?.setText(newsDescription);
        }
    }
    /**
     * Puts the image-aware Spanned into the content view. A null value leaves the view empty.
     */
    private fun setNewsContentTextPicture(newsDescription: Spanned?) {

        getView()?.findViewById<TextView>(R.id.textView_content)?.setText(newsDescription);

    }

    /**
     * Returns null for a null or empty description, otherwise a Spanned built with the image
     * getter. On API 24 and up it uses HtmlCompat compact mode, which separates block elements
     * with single line breaks; below that it uses the platform Html.fromHtml overload that takes
     * an image getter.
     */
    @SuppressLint("NewApi")
    private fun toHtmlWithImage(newsDescription: String?, textViewContent: TextView?): Spanned? {
        val htmlAsSpanned = if (newsDescription.isNullOrEmpty()) {
            null
        } else {
            val imageGetter = PicassoImageGetter(requireContext(),textViewContent)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                HtmlCompat.fromHtml(newsDescription, HtmlCompat.FROM_HTML_MODE_COMPACT, imageGetter, null);
            } else {
                Html.fromHtml(newsDescription, imageGetter, null);
            }
        }
        return htmlAsSpanned
    }

    /**
     * Returns null for a null or empty string. On API 24 and up it uses legacy mode, which
     * separates block elements with blank lines; below that it uses the one-argument
     * Html.fromHtml. No image getter is given, so images are not loaded.
     */
    @SuppressLint("NewApi")
    private fun toHtml(html: String?): Spanned? {
        val htmlAsSpanned = if (html.isNullOrEmpty()) {
            null
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
            } else {
                Html.fromHtml(html);
            }
        }
        return htmlAsSpanned
    }

    /**
     * Handles only the getnewsdata reply, matched case-insensitively; any other apiName is
     * ignored. The page fills only when status equals Ok ignoring case, and a null status counts
     * as not Ok. The isAdded and activity checks drop a reply that arrives after the fragment has
     * left its activity.
     */
    override fun onSuccess(apiName: String?, response: SuperCastClass?) {
        when {
            apiName.equals("getnewsdata", ignoreCase = true) -> {
                val newsDetailResponse = response as GetNewsDetailResponseModel

                if (newsDetailResponse.status
                        ?.equals("Ok", ignoreCase = true) == true
                ) {
                    if (isAdded && activity != null) {
                        setNewsData(newsDetailResponse)
                    }
                }

            }
        }
    }

    /**
     * Errors are shown as toasts only while the fragment is added and visible; otherwise they are
     * dropped.
     */
    override fun onFailure(errorMessage: String?) {
        if (isAdded && isVisible) {
            Toast.makeText(requireContext(), errorMessage, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Same rule as onFailure: the message is shown only while the fragment is added and visible.
     */
    override fun onException(errorMessage: String?) {
        if (isAdded && isVisible) {
            Toast.makeText(requireContext(), errorMessage, Toast.LENGTH_LONG).show()
        }
    }

    private fun showProgressBar() {
        if (isAdded && isVisible) {
            getView()?.findViewById<ProgressBar>(R.id.progressBarNewsDetail)?.visibility =
                View.VISIBLE
            requireActivity().window
                .setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                );
        }

    }

    private fun hideProgressBar() {
        if (isAdded && isVisible) {
            getView()?.findViewById<ProgressBar>(R.id.progressBarNewsDetail)?.visibility = View.GONE
            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Speaks newsDescriptionText with QUEUE_FLUSH, so a new tap drops any speech still queued. It
     * swaps to the stop button even when speak returns ERROR.
     */
    private fun listenNews() {

        val text : String = newsDescriptionText

        Log.d("ListenNews", text)

        // Masking with 0xfffffff keeps only the low 28 bits of the clock, so toInt always gives a
        // non-negative value. For example, millis 0x18F2ABCDEF1 become 0xABCDEF1.
        val utteranceId = (System.currentTimeMillis() and 0xfffffffL).toInt()

        if (textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId.toString()) == TextToSpeech.ERROR) {
            Log.d("TTS", "Error in converting Text to Speech!");
        }

        button_listen_news_stop.visibility=View.VISIBLE
        button_listen_news.visibility= View.INVISIBLE

    }

    /**
     * stop ends the current speech; the engine stays ready for the next listen and is released in
     * onDestroy. visible is true only for the stop button, and then the two buttons swap back.
     * Lifecycle calls pass false and leave the buttons as they are.
     */
    private fun stopListenNews(visible: Boolean) {
        if (textToSpeech != null) {
            textToSpeech.stop()
        }
       if(visible)
       {
        button_listen_news_stop.visibility=View.INVISIBLE
        button_listen_news.visibility= View.VISIBLE
       }
    }

    /**
     * Shows one custom ad slot. A blank image URL hides the whole container. Otherwise the trimmed
     * URL is loaded with the logo as placeholder and error image, and tapping opens the
     * full-screen ad screen with the untrimmed image URL, mobile and url as extras. The title view
     * is hidden when the title is blank.
     */
    private fun setAdsNewsDetail(
        image_ad: String?,
        mobile: String?,
        url: String?,
        title: String?,
        imageView: ImageView,
        constraintLayout: ConstraintLayout,
        textView: TextView,
    ) {

        if (image_ad.isNullOrBlank()) {
            constraintLayout.visibility = View.GONE
        } else {
            constraintLayout.visibility = View.VISIBLE
            Glide.with(requireContext())
                .load(image_ad.trim())
                .placeholder(R.drawable.ic_logo_first)
                .error(R.drawable.ic_logo_first)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(imageView)
            imageView.setOnClickListener {
                startActivity(
                    Intent(
                        context,
                        FullScreenAdsImageActivity::class.java
                    ).putExtra(
                        "imageUrl",
                        image_ad
                    ).putExtra("mobile", mobile).putExtra("url", url)
                );
            }

            if (title.isNullOrBlank()) {
                textView.visibility = View.GONE
            } else {
                textView.visibility = View.VISIBLE
                textView.text = title
            }

        }
    }


    /**
     * Builds a plain-text share containing the title, the article URL, a fixed contact block and a
     * store link for the app, and offers it through the system chooser.
     */
    private fun shareNews(newsTitle:String,shareUrl : String) {
        val appUrl = "https://play.google.com/store/apps/details?id=com.edu.samaj"
        val appName = resources.getString(R.string.app_name)
        val shareBody = """$newsTitle

$shareUrl

 उदाहरण न्यूज पोर्टल पर अपनी खबर देने के लिए 
 समाचार
 राहुल वर्मा 
 Email - news@portal.example
 व्हाट्सएप - 5550100001 
 विज्ञापन - अजय सिंह 
 5550100002 
 सम्पर्क - उदाहरण 
 स्टेशन रोड, उदाहरण नगर 

 App Dowanload Read More on $appName
$appUrl"""

        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share News")
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
        shareIntent.putExtra(Intent.EXTRA_TITLE, newsTitle)
        startActivity(Intent.createChooser(shareIntent, "Share News Via"))
    }

    /**
     * Searches the activities that accept the plain-text send for one whose package name,
     * lowercased, starts with com.facebook.katana. The first match pins the intent to that
     * package. With no match, the intent is replaced by a view of the sharer page with the article
     * URL as the u parameter.
     */
    private fun shareNewsFacebook(shareUrl : String) {
        var shareIntent: Intent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl)
        // See if official Facebook app is found
        var facebookAppFound = false
        val matches: List<ResolveInfo> = requireContext().packageManager.queryIntentActivities(shareIntent, 0)
        for (info in matches) {
            if (info.activityInfo.packageName.lowercase(Locale.getDefault()).startsWith("com.facebook.katana")) {
                shareIntent.setPackage(info.activityInfo.packageName)
                facebookAppFound = true
                break
            }
        }
        // As fallback, launch sharer.php in a browser
        if (!facebookAppFound) {
            val sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=$shareUrl"
            shareIntent = Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl))
        }
        startActivity(Intent.createChooser(shareIntent, "Share News Via"))
    }

    /**
     * Builds a full-width dialog anchored to the bottom of the screen. requestWindowFeature has to
     * come before setContentView, which Android requires. Each option runs its share and then
     * dismisses the dialog.
     */
    private fun showNewsShareDialog(newsTitle: String, shareUrl: String) {
        val dialogView = Dialog(requireContext(), R.style.FullScreenDialogWithTransparentBG)
        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogView.setCancelable(true)
        dialogView.window!!.setLayout(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        dialogView.window!!.setGravity(Gravity.BOTTOM)
        dialogView.setContentView(R.layout.dialog_share_news)

        val constraintLayoutFacebook = dialogView.findViewById<ConstraintLayout>(R.id.constraintLayoutFacebook)
        val constraintLayoutOther = dialogView.findViewById<ConstraintLayout>(R.id.constraintLayoutOther)

        constraintLayoutFacebook.setOnClickListener {
            shareNewsFacebook(shareUrl)
            dialogView.dismiss()
        }

        constraintLayoutOther.setOnClickListener {
            shareNews(newsTitle, shareUrl)
            dialogView.dismiss()
        }

        dialogView.show()
    }

    /**
     * Offers five size presets, each named by its title and content sizes. For example, 18b16 sets
     * the title to 18sp, the date line to 14sp and the content to 16sp.
     */
    private fun showTextSizeChangeDialog() {
        val dialogView = Dialog(requireContext(), R.style.FullScreenDialogWithTransparentBG)
        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogView.setCancelable(true)
        dialogView.window!!.setLayout(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        dialogView.window!!.setGravity(Gravity.BOTTOM)
        dialogView.setContentView(R.layout.dialog_change_font_size)

        val linearLayout_16b14 = dialogView.findViewById<LinearLayout>(R.id.linearLayout_16b14)
        val linearLayout_17b15 = dialogView.findViewById<LinearLayout>(R.id.linearLayout_17b15)
        val linearLayout_18b16 = dialogView.findViewById<LinearLayout>(R.id.linearLayout_18b16)
        val linearLayout_19b17 = dialogView.findViewById<LinearLayout>(R.id.linearLayout_19b17)
        val linearLayout_20b18 = dialogView.findViewById<LinearLayout>(R.id.linearLayout_20b18)

        linearLayout_16b14.setOnClickListener {
            changeTextSize(16f,12f,14f)
        }
        linearLayout_17b15.setOnClickListener {
            changeTextSize(17f,13f,15f)
        }
        linearLayout_18b16.setOnClickListener {
            changeTextSize(18f,14f,16f)
        }
        linearLayout_19b17.setOnClickListener {
            changeTextSize(19f,15f,17f)
        }
        linearLayout_20b18.setOnClickListener {
            changeTextSize(20f,16f,18f)
        }

        dialogView.show()
    }

    /**
     * Sizes are set in sp, so they still scale with the system font setting. Both content views
     * get the same size. The sizes are kept only on these views of this page.
     */
    private fun changeTextSize(textSizeTitle : Float, textSizeDateTime : Float, textSizeContent : Float) {
        getView()?.findViewById<TextView>(R.id.textView_title)?.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSizeTitle)
        getView()?.findViewById<TextView>(R.id.textView_date_time)?.setTextSize(
            TypedValue.COMPLEX_UNIT_SP,
            textSizeDateTime
        )
        getView()?.findViewById<TextView>(R.id.textView_content)?.setTextSize(
            TypedValue.COMPLEX_UNIT_SP,
            textSizeContent
        )
        getView()?.findViewById<TextView>(R.id.textView_content2)?.setTextSize(
            TypedValue.COMPLEX_UNIT_SP,
            textSizeContent
        )
    }

    /**
     * Opens the tag's news list, passing the tag id and name under the CategoryID and
     * CategoryTitle keys.
     */
    override fun onTagClicked(tagId: String, tagName: String) {
        startActivity(
            Intent(
                requireActivity(),
                TagsNewsActivity::class.java
            ).putExtra("CategoryID", tagId).putExtra("CategoryTitle", tagName)
        )
    }

    /**
     * Every exit path stops speech without changing the buttons, and onDestroy releases the
     * engine. The gc calls are only requests to the runtime.
     */
    override fun onPause() {
        super.onPause()
        System.gc();
        Runtime.getRuntime().gc();
        stopListenNews(false)
    }
    /**
     * shutdown comes after stop, here and only here. The earlier callbacks only stop speech, so a
     * page that is paused and resumed keeps the same engine ready to speak.
     */
    override fun onDestroy() {
        super.onDestroy()
        System.gc();
        Runtime.getRuntime().gc();
        stopListenNews(false)
        textToSpeech.shutdown()
    }
    override fun onDetach() {
        super.onDetach()
        System.gc();
        Runtime.getRuntime().gc();
        stopListenNews(false)
    }
    override fun onStop() {
        super.onStop()
        System.gc();
        Runtime.getRuntime().gc();
        stopListenNews(false)
    }
}
