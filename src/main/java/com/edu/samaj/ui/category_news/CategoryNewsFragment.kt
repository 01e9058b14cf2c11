/*
 * Shows a paged news list for one category or subcategory, built from the arguments that
 * newInstance stores. onCreateView inflates the layout, and initViews reads the arguments, sets up
 * the shared toolbar, requests the first page and loads a banner ad. Each request goes to
 * GetCategoryNewsApiService with the fragment as its ApiResponseListener, so results come back
 * through onSuccess, onFailure or onException. onSuccess uses the item count to decide whether
 * more pages may follow, then hands the items to setDataOnAdapter, which builds the adapter on
 * page 1 and appends on later pages. Scrolling to the bottom and pulling to refresh drive the next
 * request through pageNumber and loadMore.
 */
package com.edu.samaj.ui.category_news

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.edu.samaj.R
import com.edu.samaj.model.CategoryNewsBodyResponseModel
import com.edu.samaj.model.CategoryNewsSliderBodyResponseModel
import com.edu.samaj.model.GetCategoryNewsListResponseModel
import com.edu.samaj.networking.ApiResponseListener
import com.edu.samaj.networking.SuperCastClass
import com.edu.samaj.utils.NetworkCheck
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import java.util.Locale

class CategoryNewsFragment : Fragment(), ApiResponseListener {

    /**
     * Page to request next. At 1 the list and adapter are rebuilt; any higher value appends. The
     * first load and pull to refresh reset it to 1, and loadMore raises it.
     */
    private var pageNumber = 1
    private lateinit var progressBarCategoryNews: ProgressBar
    private lateinit var recyclerviewCategoryNews: RecyclerView
    private lateinit var swipeRefreshLayoutCategoryNews: SwipeRefreshLayout
    private lateinit var categoryNewsRecyclerAdapter: CategoryNewsRecyclerAdapter
    private lateinit var opinionCategoryNewsRecyclerAdapter: OpinionCategoryNewsRecyclerAdapter
    /**
     * Backing list for whichever adapter is current. Page 1 replaces it, and later pages extend it
     * in place.
     */
    private lateinit var categoryNewsList: ArrayList<CategoryNewsBodyResponseModel>
    private lateinit var textViewNoNews: TextView
    /**
     * Set true only when a successful response had a count of 10 or more. It starts false, so no
     * paging happens before the first such response.
     */
    var loadMore = false
    /**
     * Chosen in setToolbar from the title. When true, the opinion adapter is used instead of the
     * regular one.
     */
    private var isOpinion = false
    /**
     * Passed to CategoryNewsRecyclerAdapter. The code here only sets it true and never resets it
     * to false.
     */
    var showTopSlider = false
    private lateinit var bundle: Bundle
    private lateinit var categoryNewsViewModel: CategoryNewsViewModel
    private val ARG_CategoryID = "CategoryID"
    private val ARG_SubCategoryID = "SubCategoryID"
    private val ARG_Title = "CategoryTitle"
    private val ARG_ComingFrom = "ComingFrom"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Copies the arguments into the view model, using "0" for missing IDs and an empty string
        // for a missing title or origin.
        categoryNewsViewModel = ViewModelProvider(this).get(CategoryNewsViewModel::class.java).apply {
            setCategoryId(arguments?.getString(ARG_CategoryID) ?: "0")
            setSubCategoryId(arguments?.getString(ARG_SubCategoryID) ?: "0")
            setCategoryTitle(arguments?.getString(ARG_Title) ?: "")
            setComingFrom(arguments?.getString(ARG_ComingFrom) ?: "")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Started before inflation, so the SDK is initialized ahead of the loadAd call in
        // initViews.
        MobileAds.initialize(context) {}
        val root = inflater.inflate(R.layout.fragment_category_news, container, false)
        initViews(root)
        return root
    }

    /**
     * Switches the activity's shared toolbar between menu-and-logo and back-and-title. It also
     * derives isOpinion and showTopSlider from the arguments, so it must run before the first page
     * is bound. The title is read with !!, so the title argument must be present.
     */
    private fun setToolbar() {
        val toolbarTitle = requireActivity().findViewById<TextView>(R.id.textView_toolbar_title)
        val groupMenuAndLogo = requireActivity().findViewById<Group>(R.id.group_toolbar_menu)
        val groupBackAndTitle = requireActivity().findViewById<Group>(R.id.group_toolbar_back)

        if (bundle.getString(ARG_Title) != null) {
            toolbarTitle.text = bundle.getString(ARG_Title).toString()
        }
        if (bundle.getString(ARG_ComingFrom) != null) {
            when (bundle.getString(ARG_ComingFrom)) {
                // Pager pages sit inside the main screen, which keeps its menu, logo and bell.
                "HomePage", "SideNavigation", "CategoriesPager", "SubCategoriesPager" -> {
                    groupMenuAndLogo.visibility = View.VISIBLE
                    groupBackAndTitle.visibility = View.GONE
                }
                "TagList" -> {
                    groupMenuAndLogo.visibility = View.VISIBLE
                    groupBackAndTitle.visibility = View.GONE
                }
                else -> {
                    groupMenuAndLogo.visibility = View.GONE
                    groupBackAndTitle.visibility = View.VISIBLE
                }
            }
        } else {
            groupMenuAndLogo.visibility = View.GONE
            groupBackAndTitle.visibility = View.VISIBLE
        }

        // Example: the titles "Opinion" and "Latest OPINION" both match after lowercasing. The
        // second check looks for the other literal, ignoring case.
        isOpinion = (bundle.getString(ARG_Title)!!.lowercase(Locale.ROOT).contains("opinion",
                true) || bundle.getString(ARG_Title)!!.contains("ओपिनियन", true))
        // SubCategoriesPager and TagList keep the main toolbar but leave the slider off.
        if (bundle.getString(ARG_ComingFrom) != null) {
            when (bundle.getString(ARG_ComingFrom)) {
                "SideNavigation", "CategoriesPager", "HomePage" -> {
                    showTopSlider = true
                }
            }
        }
    }

    private fun initViews(root: View) {
        // bundle is assigned only when arguments exist. Every later read of it relies on
        // newInstance having set them.
        if (arguments != null) {
            bundle = arguments ?: return
        }
        progressBarCategoryNews = root.findViewById(R.id.progressBarCategoryNews)
        recyclerviewCategoryNews = root.findViewById(R.id.recyclerView_categoryNews)
        swipeRefreshLayoutCategoryNews = root.findViewById(R.id.swipeRefreshLayout_categoryNews)
        textViewNoNews = root.findViewById(R.id.textView_no_news)
        // Runs before the first request, so isOpinion and showTopSlider are already set when the
        // response is bound.
        setToolbar()
        swipeRefreshLayoutCategoryNews.setColorSchemeColors(resources.getColor(R.color.colorPrimary),
                resources.getColor(R.color.colorPrimaryDark),
                resources.getColor(R.color.colorOrange),
                resources.getColor(R.color.colorBlue))
        // Pull to refresh restarts at page 1, which makes setDataOnAdapter replace the list and
        // the adapter.
        swipeRefreshLayoutCategoryNews.setOnRefreshListener {
            pageNumber = 1
            getCategoryNewsList(true, false)
        }
        pageNumber = 1
        getCategoryNewsList(true, false)

        val adView = root.findViewById<AdView>(R.id.adView_category_news_fragment)
        adView.visibility = View.VISIBLE
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    companion object {

        /**
         * Stores the four values under the same keys the fragment reads back through its ARG_
         * constants, so the literals and constants must change together. Those reads expect both
         * IDs and the title to be present.
         */
        @JvmStatic
        fun newInstance(CategoryId: String,
                        SubCategoryID: String,
                        title: String,
                        comingFrom: String): CategoryNewsFragment {
            var fragment = CategoryNewsFragment()
            var args = Bundle()
            args.putString("CategoryID", CategoryId)
            args.putString("SubCategoryID", SubCategoryID)
            args.putString("CategoryTitle", title)
            args.putString("ComingFrom", comingFrom)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Sends one request for the current pageNumber. showProgressBar is forwarded to the service,
     * while the fragment's own bar is shown only for load-more calls. Nothing is sent when the
     * fragment is not added. Offline, it only stops the refresh spinner and shows a toast. Any
     * exception, including one from a missing ID argument, is caught and printed.
     */
    private fun getCategoryNewsList(showProgressBar: Boolean, isLoadMore: Boolean) {
        try {
            if (isAdded) {
                if (NetworkCheck.isConnected(requireContext())) {
                    // True when the fragment was opened from TagList, compared ignoring case. A
                    // missing origin gives false.
                    var checkTag = bundle.getString(ARG_ComingFrom)?.equals("TagList", true) ?: false
                    if (isLoadMore) {
                        showProgressBar()
                    }
                    GetCategoryNewsApiService().connect(requireContext(),
                            bundle.getString(ARG_CategoryID)!!,
                            bundle.getString(ARG_SubCategoryID)!!,
                            pageNumber.toString(),
                            this,
                            checkTag,
                            showProgressBar)
                } else {
                    swipeRefreshLayoutCategoryNews.isRefreshing = false
                    Toast.makeText(requireContext(),
                            getString(R.string.please_check_internet_connection),
                            Toast.LENGTH_SHORT).show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Does nothing when the fragment is not added or not visible. On page 1 it replaces the list,
     * layout manager and adapter, then reinstalls the scroll listener. On later pages it appends
     * to the same list object the current adapter was given and asks that adapter to redraw.
     */
    private fun setDataOnAdapter(arrayList: ArrayList<CategoryNewsBodyResponseModel>,
                                 slider: ArrayList<CategoryNewsSliderBodyResponseModel>) {
        try {
            if (isAdded && isVisible) {
                // Example: an empty first page shows the message, while an empty third page only
                // hides it and appends nothing.
                if (arrayList.isEmpty() && pageNumber == 1) {
                    textViewNoNews.visibility = View.VISIBLE
                    textViewNoNews.text = "No News in this Category!!"
                } else {
                    textViewNoNews.visibility = View.GONE
                }
                if (pageNumber == 1) {
                    categoryNewsList = arrayList
                    val layoutManager = LinearLayoutManager(requireActivity())
                    recyclerviewCategoryNews.layoutManager = layoutManager
                    if (isOpinion) {
                        opinionCategoryNewsRecyclerAdapter =
                                OpinionCategoryNewsRecyclerAdapter(requireContext(),
                                        categoryNewsList,
                                        "CategoryNews")
                        recyclerviewCategoryNews.adapter = opinionCategoryNewsRecyclerAdapter
                    } else {
                        categoryNewsRecyclerAdapter = CategoryNewsRecyclerAdapter(requireContext(),
                                categoryNewsList,
                                true,
                                slider,
                                showTopSlider)
                        // Only the regular adapter gets stable IDs.
                        categoryNewsRecyclerAdapter.setHasStableIds(true)
                        recyclerviewCategoryNews.adapter = categoryNewsRecyclerAdapter
                    }
                    initScrollListener()
                } else {
                    // Adds the new page to the list object handed to the adapter on page 1, so the
                    // notifyDataSetChanged call below is what shows the new rows.
                    if (categoryNewsList != null && this::categoryNewsList.isInitialized) {
                        categoryNewsList.addAll(arrayList)
                    } else {
                        categoryNewsList = arrayList
                    }
                    if (recyclerviewCategoryNews.layoutManager == null) {
                        val layoutManager = LinearLayoutManager(requireActivity())
                        recyclerviewCategoryNews.layoutManager = layoutManager
                    }
                    if (isOpinion) {
                        // In opinion mode, the opinion adapter is refreshed and the method
                        // returns, so the regular adapter is not touched.
                        if (opinionCategoryNewsRecyclerAdapter != null && this::opinionCategoryNewsRecyclerAdapter.isInitialized) {
                            opinionCategoryNewsRecyclerAdapter.notifyDataSetChanged()
                            return
                        }
                    }
                    if (categoryNewsRecyclerAdapter != null && this::categoryNewsRecyclerAdapter.isInitialized) {
                        categoryNewsRecyclerAdapter.notifyDataSetChanged()
                    } else {
                        // Reached when no adapter exists yet for the current mode. One is then
                        // created over the accumulated list.
                        if (isOpinion) {
                            opinionCategoryNewsRecyclerAdapter =
                                    OpinionCategoryNewsRecyclerAdapter(requireContext(),
                                            categoryNewsList,
                                            "CategoryNews")
                            recyclerviewCategoryNews.adapter = opinionCategoryNewsRecyclerAdapter
                        } else {
                            categoryNewsRecyclerAdapter =
                                    CategoryNewsRecyclerAdapter(requireContext(),
                                            categoryNewsList,
                                            true,
                                            slider,
                                            showTopSlider)
                            recyclerviewCategoryNews.adapter = categoryNewsRecyclerAdapter
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Installs the single bottom-of-list listener that triggers paging.
     */
    private fun initScrollListener() {
        // Each first page calls this again, so the listener of an earlier one is removed first.
        recyclerviewCategoryNews.clearOnScrollListeners()
        recyclerviewCategoryNews.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Reached the bottom of the list
                if (!recyclerView.canScrollVertically(1)) {
                    loadMore()
                }
            }
        })
    }

    /**
     * Example: after a page 1 response with count 10, loadMore is true. Reaching the bottom then
     * sets pageNumber to 2 and requests without the full progress indicator.
     */
    private fun loadMore() {
        // loadMore is cleared here until the page arrives, and by onFailure or onException, so
        // paging stops after an error until a later successful response turns it back on.
        if (loadMore) {
            loadMore = false
            pageNumber++
            getCategoryNewsList(false, true)
        }
    }

    /**
     * Handles only responses for the getcatenews URL, compared ignoring case; other URLs just stop
     * the spinners. Status must equal Ok, ignoring case, or nothing is shown. status, count, data
     * and slider are unwrapped with !!, so a null value in any of them ends up in the catch.
     */
    override fun onSuccess(url: String?, result: SuperCastClass?) {
        try {
            hideProgressBar()
            swipeRefreshLayoutCategoryNews.isRefreshing = false
            when {
                url.equals("getcatenews", true) -> {
                    val getCategoryNewsListResponseModel = result as GetCategoryNewsListResponseModel
                    if (getCategoryNewsListResponseModel.status!!.equals("Ok", true)) {
                        // Example: a count of 7 marks the last page, so loadMore becomes false,
                        // while a count of 10 or more allows another page. The flag is set before
                        // setDataOnAdapter, so the next bottom scroll sees the new value.
                        if (getCategoryNewsListResponseModel.count!! < 10) {
                            loadMore = false
                        } else if (getCategoryNewsListResponseModel.count >= 10) {
                            loadMore = true
                        }
                        setDataOnAdapter(getCategoryNewsListResponseModel.data!!,
                                getCategoryNewsListResponseModel.slider!!)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Stops both indicators and turns off paging. The message is shown only while the fragment is
     * on screen.
     */
    override fun onFailure(message: String?) {
        try {
            hideProgressBar()
            swipeRefreshLayoutCategoryNews.isRefreshing = false
            loadMore = false
            if (isAdded && isVisible) {
                Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Handles errors reported as exceptions the same way onFailure handles failures.
     */
    override fun onException(message: String?) {
        try {
            hideProgressBar()
            swipeRefreshLayoutCategoryNews.isRefreshing = false
            loadMore = false
            if (isAdded && isVisible) {
                Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The isAdded and isVisible checks skip the change when the fragment is off screen.
     */
    private fun showProgressBar() {
        if (isAdded && isVisible) {
            progressBarCategoryNews.visibility = View.VISIBLE
        }
    }

    private fun hideProgressBar() {
        if (isAdded && isVisible) {
            progressBarCategoryNews.visibility = View.GONE
        }
    }

    /**
     * Each teardown callback only requests garbage collection after the superclass work. The
     * runtime may treat these calls as hints.
     */
    override fun onStop() {
        super.onStop()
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
