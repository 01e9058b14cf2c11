/*
 * Shows a paged news list for the category id and title passed in the launching intent. Pages are
 * fetched through GetCategoryNewsApiService, and the answers come back to this activity through
 * its ApiResponseListener callbacks. onCreate builds the layout and starts ads, then initViews
 * sets up the toolbar and pull-to-refresh, fetches page 1, attaches the scroll listener and loads
 * the banner. Each successful answer sets the loadMore flag from the returned count and passes the
 * items to setDataOnAdapter, which replaces the list on page 1 and appends to it on later pages.
 * The pageNumber and loadMore fields are the state shared by these steps.
 */
package com.edu.samaj.ui.tags

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.edu.samaj.R
import com.edu.samaj.model.CategoryNewsBodyResponseModel
import com.edu.samaj.model.GetCategoryNewsListResponseModel
import com.edu.samaj.networking.ApiResponseListener
import com.edu.samaj.networking.SuperCastClass
import com.edu.samaj.ui.category_news.CategoryNewsRecyclerAdapter
import com.edu.samaj.ui.category_news.GetCategoryNewsApiService
import com.edu.samaj.utils.CommonUtils
import com.edu.samaj.utils.NetworkCheck
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds

import kotlinx.android.synthetic.main.activity_tags_news.*

class TagsNewsActivity : AppCompatActivity(), ApiResponseListener {

    // Holds the page to request next. It is reset to 1 on first load and on refresh and
    // incremented by loadMore(), and setDataOnAdapter reads it to choose between replacing and
    // appending.
    private var pageNumber = 1
    // On page 1 this is the same list object handed to the adapter, so addAll on later pages shows
    // up after notifyDataSetChanged.
    private lateinit var tagNewsList: ArrayList<CategoryNewsBodyResponseModel>
    private lateinit var tagNewsRecyclerAdapter: CategoryNewsRecyclerAdapter
    // Gates paging. It becomes true only after a successful answer with a count of 10 or more, and
    // is cleared on failure, on exception and when a page request starts.
    var loadMore = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CommonUtils.checkAndSetDarkMode(this, this)
        setContentView(R.layout.activity_tags_news)
        MobileAds.initialize(this)
        initViews()
    }

    private fun setToolbar() {
        // The title is set only when the extra is present; otherwise the layout's own text stays.
        intent.getStringExtra(ARG_Title)?.let {
            textView_toolbar_title.text = it
        }
        group_toolbar_back.visibility = View.VISIBLE
        group_toolbar_menu.visibility = View.GONE
        imageView_toolbar_back.setOnClickListener {
            onBackPressed()
        }
    }

    private fun initViews() {
        setToolbar()
        swipeRefreshLayout_tagsNews.setColorSchemeColors(
            resources.getColor(R.color.colorPrimary),
            resources.getColor(R.color.colorPrimaryDark),
            resources.getColor(R.color.colorOrange),
            resources.getColor(R.color.colorBlue)
        )
        // A refresh restarts at page 1, so the next answer replaces the list rather than appending
        // to it.
        swipeRefreshLayout_tagsNews.setOnRefreshListener {
            pageNumber = 1
            getTagNewsList(true)
        }

        pageNumber = 1
        getTagNewsList(true)
        initScrollListener()
        adView_tags_news_fragment.visibility = View.VISIBLE
        val adRequest = AdRequest.Builder().build()
        adView_tags_news_fragment.loadAd(adRequest)
    }

    private fun getTagNewsList(showProgressBar: Boolean) {
        try {
            if (NetworkCheck.isConnected(this)) {
                // The category id extra must be present, because the !! throws and the catch below
                // swallows the error, so nothing is requested. Passing this activity as the
                // listener routes the answer to onSuccess, onFailure or onException.
                GetCategoryNewsApiService().connect(
                    this,
                    intent.getStringExtra(ARG_CategoryID)!!,
                    "0",
                    pageNumber.toString(),
                    this@TagsNewsActivity,
                    true,
                    showProgressBar
                )
            } else {
                // No callback will arrive while offline, so the refresh spinner is stopped here.
                swipeRefreshLayout_tagsNews.isRefreshing = false
                Toast.makeText(
                    this,
                    getString(R.string.please_check_internet_connection),
                    Toast.LENGTH_SHORT
                ).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setDataOnAdapter(newsList: ArrayList<CategoryNewsBodyResponseModel>) {
        try {
            // The empty message appears only for page 1; an empty later page simply appends
            // nothing.
            if (newsList.isEmpty() &&
                pageNumber == 1
            ) {
                textView_no_news.visibility = View.VISIBLE
                textView_no_news.text = "No News in this Tag!!"
            } else {
                textView_no_news.visibility = View.GONE
            }
            // Page 1 installs a fresh layout manager and adapter around the new list, dropping any
            // earlier items.
            if (pageNumber == 1) {
                this.tagNewsList = newsList
                recyclerView_tagsNews.layoutManager = LinearLayoutManager(this)
                tagNewsRecyclerAdapter = CategoryNewsRecyclerAdapter(this, tagNewsList, true)
                recyclerView_tagsNews.adapter = tagNewsRecyclerAdapter
                recyclerView_tagsNews.isNestedScrollingEnabled = false
            } else {
                // Covers a later page that arrives before any page 1 data has been stored.
                if (this::tagNewsList.isInitialized) {
                    tagNewsList.addAll(newsList)
                } else {
                    this.tagNewsList = newsList
                }
                if (recyclerView_tagsNews.layoutManager == null) {
                    recyclerView_tagsNews.layoutManager = LinearLayoutManager(this)
                }
                if (this::tagNewsRecyclerAdapter.isInitialized) {
                    tagNewsRecyclerAdapter.notifyDataSetChanged()
                } else {
                    tagNewsRecyclerAdapter = CategoryNewsRecyclerAdapter(this, tagNewsList, true)
                    recyclerView_tagsNews.adapter = tagNewsRecyclerAdapter
                    recyclerView_tagsNews.isNestedScrollingEnabled = false
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initScrollListener() {

        nestedScrollView_tags_news.viewTreeObserver.addOnScrollChangedListener {
            // The distance from the viewport's bottom to the last child's bottom. For example,
            // with a child bottom of 2400, a height of 800 and a scrollY of 1600, diff is 0 and
            // the next page loads. Only an exact 0 triggers a load.
            val view: View = nestedScrollView_tags_news.getChildAt(nestedScrollView_tags_news.childCount - 1)
            val diff: Int =
                view.bottom - (nestedScrollView_tags_news.height + nestedScrollView_tags_news.scrollY)
            // loadMore() clears the flag first, so further scroll events do not fire repeat
            // requests while one is in flight.
            if (diff == 0 && loadMore)
                loadMore()
        }
    }

    private fun loadMore() {
        // The page is advanced before the request, and paging stays off until its answer turns it
        // back on. Loading more skips the blocking progress bar.
        loadMore = false
        pageNumber++
        getTagNewsList(false)
    }


    companion object {
        private const val ARG_CategoryID = "CategoryID"
        private const val ARG_ComingFrom = "ComingFrom"
        private const val ARG_SubCategoryID = "SubCategoryID"
        private const val ARG_Title = "CategoryTitle"
    }

    // Any answer stops the pull-to-refresh spinner.
    override fun onSuccess(serviceType: String?, result: SuperCastClass?) {
        swipeRefreshLayout_tagsNews.isRefreshing = false
        when {
            serviceType.equals(
                "getcatenews",
                true
            ) -> {
                val tagNewsResponse = result as GetCategoryNewsListResponseModel
                if (tagNewsResponse.status!!.equals("Ok", true)) {
                    // A count of 10 keeps paging on, while a count of 7 is treated as the last
                    // page. A status other than "Ok" leaves both the flag and the list unchanged.
                    if (tagNewsResponse.count!! < 10)
                        loadMore = false
                    else if (tagNewsResponse.count!! >= 10) {
                        loadMore = true
                    }
                    setDataOnAdapter(tagNewsResponse.data!!)
                }
            }
        }
    }

    override fun onFailure(msg: String?) {
        swipeRefreshLayout_tagsNews.isRefreshing = false
        // Paging stays off until a later successful answer, such as one from a refresh.
        loadMore = false
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
    }

    override fun onException(msg: String?) {
        swipeRefreshLayout_tagsNews.isRefreshing = false
        loadMore = false
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
    }

    private fun showProgressBar() {
        progressBarTagsNews.visibility = View.VISIBLE
        // Setting FLAG_NOT_TOUCHABLE blocks touches on the whole window while the spinner shows,
        // and hideProgressBar clears it.
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
    }

    private fun hideProgressBar() {
        progressBarTagsNews.visibility = View.GONE
        this.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }
}
