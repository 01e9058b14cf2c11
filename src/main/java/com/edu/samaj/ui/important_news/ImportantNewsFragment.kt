/*
 * Shows a paged list of important news in a RecyclerView, with pull-to-refresh and a banner ad.
 * Each request goes through GetImportantNewsApiService with the current pageNumber and this
 * fragment as listener. The reply comes back to onSuccess, onFailure or onException. A successful
 * first page replaces the list and adapter, while later pages are appended to the same list.
 * Scrolling to the end calls loadMore, which raises pageNumber and requests again, but only while
 * the loadMore flag, set from the reply count, is true.
 */
package com.edu.samaj.ui.important_news

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.edu.samaj.R
import com.edu.samaj.model.CategoryNewsBodyResponseModel
import com.edu.samaj.model.GetImportantNewsListResponseModel
import com.edu.samaj.networking.ApiResponseListener
import com.edu.samaj.networking.SuperCastClass
import com.edu.samaj.ui.category_news.CategoryNewsRecyclerAdapter
import com.edu.samaj.utils.NetworkCheck
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

class ImportantNewsFragment : Fragment(), ApiResponseListener {
    
    private lateinit var progressBarImportantNews: ProgressBar
    private lateinit var recyclerviewImportantNews: RecyclerView
    lateinit var importantNewsRecyclerAdapter: CategoryNewsRecyclerAdapter
    private lateinit var swipeRefreshLayoutImportantNews: SwipeRefreshLayout
    /**
     * Backing list shared with the adapter: page 1 assigns the reply list itself, and later pages
     * addAll into it so notifyDataSetChanged shows the new rows.
     */
    lateinit var importantNewsList: ArrayList<CategoryNewsBodyResponseModel>
    /**
     * Gate for paging: set true only by a reply whose count is 10 or more, and cleared before each
     * page request and on any failure.
     */
    var loadMore: Boolean = false
    /**
     * Page to request next; set to 1 on first load and on refresh, raised by loadMore.
     */
    private var pageNumber = 1
    /**
     * Holds the fragment arguments; setToolbar reads it, so initViews assigns it before calling
     * setToolbar.
     */
    private lateinit var bundle: Bundle
    private lateinit var textViewNoNews: TextView

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The ad SDK is initialised before the layout holding the banner is inflated; the empty
        // lambda ignores the completion status.
        MobileAds.initialize(context) {}
        val view = inflater.inflate(R.layout.fragment_important_news, container, false)
        initViews(view)
        return view
    }

    companion object {
        /**
         * Argument keys: ARG_Title sets the toolbar title, and ARG_ComingFrom chooses between the
         * menu and back toolbar groups.
         */
        private const val ARG_Title = "CategoryTitle"
        private const val ARG_ComingFrom = "ComingFrom"
    }

    /**
     * The toolbar views are in the host activity's layout, so they are found through
     * requireActivity. For example, ComingFrom "HomePage" shows the menu group and hides back,
     * while any other value, or none, shows back instead.
     */
    private fun setToolbar() {
        val textView_toolbarTitle: TextView = requireActivity().findViewById(R.id.textView_toolbar_title)
        val groupToolbarMenu: Group = requireActivity().findViewById(R.id.group_toolbar_menu)
        val groupToolbarBack: Group = requireActivity().findViewById(R.id.group_toolbar_back)
        if (bundle.getString(ARG_Title) != null) {
            textView_toolbarTitle.text = bundle.getString(ARG_Title).toString()
        }
        if (bundle.getString(ARG_ComingFrom) != null) {
            // The match is exact and case sensitive, so "homepage" takes the back branch.
            if (bundle.getString(ARG_ComingFrom).equals("HomePage")) {
                // from home page
                groupToolbarMenu.visibility = View.VISIBLE
                groupToolbarBack.visibility = View.GONE
            } else {
                // from other pages
                groupToolbarMenu.visibility = View.GONE
                groupToolbarBack.visibility = View.VISIBLE
            }
        } else {
            groupToolbarMenu.visibility = View.GONE
            groupToolbarBack.visibility = View.VISIBLE
        }
    }

    private fun initViews(root: View) {
        //get arguments
        val bundle = arguments
        if (bundle != null) {
            this.bundle = bundle
        }

        //init views
        progressBarImportantNews = root.findViewById(R.id.progressBarImportantNews)
        recyclerviewImportantNews = root.findViewById(R.id.recyclerView_importantNews)
        swipeRefreshLayoutImportantNews = root.findViewById(R.id.swipeRefreshLayout_importantNews)
        textViewNoNews = root.findViewById(R.id.textView_no_news)

        //set toolbar
        setToolbar()

        //setOnRefreshListener
        swipeRefreshLayoutImportantNews.setColorSchemeColors(
                resources.getColor(R.color.colorPrimary),
                resources.getColor(R.color.colorPrimaryDark),
                resources.getColor(R.color.colorOrange),
                resources.getColor(R.color.colorBlue)
        )
        // Refresh restarts at page 1, so the reply replaces the list and adapter instead of
        // appending.
        swipeRefreshLayoutImportantNews.setOnRefreshListener {
            pageNumber = 1
            getImportantNewsList(true)
        }

        //get initial news list
        pageNumber = 1
        // Runs from onCreateView, so each new view starts a fresh page-1 request.
        getImportantNewsList(true)

        //set ad banner
        val adView: AdView = root.findViewById(R.id.adView_important_news_fragment)
        adView.visibility = View.VISIBLE
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    /**
     * Sends the request for the current pageNumber; the result arrives later through this
     * fragment's listener callbacks. Nothing is sent while the fragment is not added. Offline, the
     * refresh spinner stops, a toast is shown and pageNumber is left unchanged.
     */
    private fun getImportantNewsList(showProgressBar: Boolean) {
        try {
            if (isAdded) {
                if (NetworkCheck.isConnected(requireContext())) {
                    //prepare request object
                    val getImportantNewsApiService = GetImportantNewsApiService()

                    //initiate call
                    getImportantNewsApiService.connect(requireContext(), pageNumber.toString(), this)
                } else {
                    swipeRefreshLayoutImportantNews.isRefreshing = false
                    Toast.makeText(
                            requireContext(),
                            getString(R.string.please_check_internet_connection),
                            Toast.LENGTH_SHORT
                    ).show()
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Runs only while the fragment is added and visible, otherwise the reply is dropped. Page 1
     * builds a new layout manager, adapter and scroll listener, and later pages reuse them.
     */
    private fun setDataOnAdapter(arrayList: ArrayList<CategoryNewsBodyResponseModel>) {
        try {
            if (isAdded && isVisible) {
                val noNewsTextView = requireView().findViewById<TextView>(R.id.textView_no_news)
                // Any reply that gets here hides the no-news text, even an empty page.
                noNewsTextView.visibility = View.GONE

                val linearLayoutManager = LinearLayoutManager(requireActivity())

                // set adapter
                if (pageNumber == 1) {
                    importantNewsList = arrayList
                    // The listener of an earlier first page is replaced by the one added below.
                    recyclerviewImportantNews.clearOnScrollListeners()
                    recyclerviewImportantNews.layoutManager = linearLayoutManager
                    importantNewsRecyclerAdapter = CategoryNewsRecyclerAdapter(requireContext(), importantNewsList, true)
                    recyclerviewImportantNews.adapter = importantNewsRecyclerAdapter
                    recyclerviewImportantNews.isNestedScrollingEnabled = false
                } else {
                    if (importantNewsList != null) {
                        // Appends the new page to the rows already shown; notifyDataSetChanged
                        // then redraws them all.
                        importantNewsList.addAll(arrayList)
                    } else {
                        importantNewsList = arrayList
                    }
                    if (recyclerviewImportantNews.layoutManager == null) {
                        recyclerviewImportantNews.layoutManager = linearLayoutManager
                    }
                    if (importantNewsRecyclerAdapter != null) {
                        importantNewsRecyclerAdapter.notifyDataSetChanged()
                    } else {
                        importantNewsRecyclerAdapter = CategoryNewsRecyclerAdapter(requireContext(), importantNewsList, true)
                        recyclerviewImportantNews.adapter = importantNewsRecyclerAdapter
                        recyclerviewImportantNews.isNestedScrollingEnabled = false
                    }

                }

                // Added with each first page only: it reads the layout manager set there.
                if (pageNumber == 1) recyclerviewImportantNews.addOnScrollListener(object : RecyclerView.OnScrollListener() {

                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        if (dy > 0) //check for scroll down
                        {
                            // Example: 5 rows on screen, the first visible at position 15 and 20
                            // rows loaded gives 5 + 15 >= 20, so the next page is requested.
                            val visibleItemCount = linearLayoutManager.childCount
                            val totalItemCount = linearLayoutManager.itemCount
                            val pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition()
                            if (loadMore) {
                                if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                                    // Cleared before the request, so further scroll events cannot
                                    // start another one until onSuccess sets the flag again.
                                    loadMore = false
                                    loadMore()
                                }
                            }
                        }
                    }
                })
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Asks for the next page; since pageNumber is then above 1, setDataOnAdapter appends the
     * reply.
     */
    private fun loadMore() {
        //increase page number
        ++pageNumber
        getImportantNewsList(false)
    }

    override fun onSuccess(serviceUrl: String?, data: SuperCastClass?) {
        // The spinner stops for every reply, whatever its service or status.
        swipeRefreshLayoutImportantNews.isRefreshing = false

        when {
            // Only the important-news reply is handled; a status other than Ok leaves the list and
            // loadMore as they are.
            serviceUrl.equals("getimportantnews", ignoreCase = true) -> {
                data as GetImportantNewsListResponseModel
                if (data.status!!.equals("Ok", ignoreCase = true)) {
                    // A page of 10 or more means more may follow: count 10 enables paging, while
                    // count 7 ends it.
                    if (data.count!! < 10) {
                        loadMore = false
                    } else if (data.count >= 10) {
                        loadMore = true
                    }
                    setDataOnAdapter(data.data!!)
                }
            }
        }
    }

    override fun onFailure(msg: String?) {
        // Paging stays off until a later successful reply sets loadMore again; the toast shows
        // only while the fragment is visible.
        swipeRefreshLayoutImportantNews.isRefreshing = false
        loadMore = false
        if (isAdded && isVisible) {
            Toast.makeText(requireContext(), msg, Toast.LENGTH_LONG).show()
        }
    }

    override fun onException(msg: String?) {
        swipeRefreshLayoutImportantNews.isRefreshing = false
        loadMore = false
        if (isAdded && isVisible) {
            Toast.makeText(requireContext(), msg, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Blocks touches on the whole activity window while the bar shows; hideProgressBar clears the
     * flag to allow touches again.
     */
    private fun showProgressBar() {
        if (isAdded && isVisible) {
            progressBarImportantNews.visibility = View.VISIBLE
            requireActivity().window.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            )
        }
    }

    private fun hideProgressBar() {
        if (isAdded && isVisible) {
            progressBarImportantNews.visibility = View.GONE
            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
    }

    override fun onStop() {
        super.onStop()
        // Asks for a garbage collection at this and the next lifecycle steps; the VM may treat
        // each call only as a hint.
        System.gc()
        Runtime.getRuntime().gc()
    }

    override fun onDestroy() {
        super.onDestroy()
        System.gc()
        Runtime.getRuntime().gc()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        System.gc()
        Runtime.getRuntime().gc()
    }

    override fun onDetach() {
        super.onDetach()
        System.gc()
        Runtime.getRuntime().gc()
    }
}
