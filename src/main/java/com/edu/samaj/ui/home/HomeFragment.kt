package com.edu.samaj.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edu.samaj.R
import com.edu.samaj.model.GetHomePageNewsListResponseModel
import com.edu.samaj.model.HomePageCategoryBodyResponseModel
import com.edu.samaj.model.HomePageSliderBodyResponseModel
import com.edu.samaj.networking.ApiConstants
import com.edu.samaj.networking.ApiResponseListener
import com.edu.samaj.networking.SuperCastClass
import com.edu.samaj.utils.NetworkCheck
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

/**
 * First page of the categories pager. It loads Gethomenews and shows it through
 * HomeNewsParentRecyclerAdapter as: the data sections in server order (the first one flagged
 * isADTYpe, so it also carries the slider), then the important list as one more section titled
 * "Big News". When ApiConstants.ShowAds is true an AdView entry sits between every two sections.
 */
class HomeFragment : Fragment(), ApiResponseListener,
    HomeNewsParentRecyclerAdapter.HomeParentRecyclerItemClicks {

    private lateinit var recyclerviewHome: RecyclerView

    companion object {
        /**
         * cate_id given to the section built from the response's important list. The adapter
         * passes cate_id back to onReadMoreClicked, and this value sends the tap to
         * ImportantNewsFragment instead of CategoryNewsFragment.
         */
        private const val IMPORTANT_NEWS_SECTION_ID = "important"

        @JvmStatic
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        MobileAds.initialize(context) {}
        val root = inflater.inflate(R.layout.fragment_home, container, false)
        initViews(root)
        return root
    }

    private fun initViews(root: View) {
        recyclerviewHome = root.findViewById(R.id.recyclerView_home)

        recyclerviewHome.layoutManager = LinearLayoutManager(requireActivity())

        getHomeNews()
    }

    private fun getHomeNews() {
        try {
            if (isAdded) {
                if (NetworkCheck.isConnected(requireContext())) {
                    GetHomePageNewsApiService().connect(requireContext(), this)
                } else {
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.please_check_internet_connection),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setDataOnAdapter(response: GetHomePageNewsListResponseModel) {
        try {
            if (isAdded && view != null) {
                val sections = ArrayList<HomePageCategoryBodyResponseModel>()
                response.data?.let { sections.addAll(it) }
                val important = response.important
                if (!important.isNullOrEmpty()) {
                    sections.add(
                        HomePageCategoryBodyResponseModel(
                            getString(R.string.big_news),
                            IMPORTANT_NEWS_SECTION_ID,
                            "no",
                            important
                        )
                    )
                }
                // The first section becomes the slider row, which shows the response's slider
                // list above its own news.
                if (sections.isNotEmpty()) {
                    sections[0].isADTYpe = true
                }

                val homeNewsList = ArrayList<Any>()
                for ((index, section) in sections.withIndex()) {
                    if (index > 0 && ApiConstants.ShowAds) {
                        // Only marks an ad row: the adapter creates and loads its own AdView
                        // for BANNER_AD_VIEW_TYPE.
                        homeNewsList.add(AdView(requireContext()))
                    }
                    homeNewsList.add(section)
                }
                val sliderList = ArrayList<HomePageSliderBodyResponseModel>()
                response.slider?.let { sliderList.addAll(it) }

                recyclerviewHome.adapter = HomeNewsParentRecyclerAdapter(
                    this,
                    requireActivity(),
                    homeNewsList,
                    sliderList,
                    this
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called by HomeNewsParentRecyclerAdapter for each ad row it creates.
     */
    fun loadBannerAd(adView: AdView) {
        adView.loadAd(AdRequest.Builder().build())
    }

    override fun onReadMoreClicked(cateId: String?, cateName: String?) {
        try {
            if (!isAdded) return
            val navController = requireActivity().findNavController(R.id.nav_host_fragment)
            if (cateId == IMPORTANT_NEWS_SECTION_ID) {
                val bundle = Bundle().apply {
                    putString("ComingFrom", "HomePage")
                    putString("CategoryTitle", cateName ?: getString(R.string.big_news))
                }
                navController.navigate(R.id.navigation_important_news, bundle)
            } else if (!cateId.isNullOrEmpty()) {
                // Same keys and values as CategoryNewsFragment.newInstance(cateId, "0", title,
                // "HomePage").
                val bundle = Bundle().apply {
                    putString("CategoryID", cateId)
                    putString("SubCategoryID", "0")
                    putString("CategoryTitle", cateName ?: "")
                    putString("ComingFrom", "HomePage")
                }
                navController.navigate(R.id.navigation_category_news, bundle)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onSuccess(serviceUrl: String?, responseObject: SuperCastClass?) {
        try {
            if (serviceUrl.equals(ApiConstants.GetHomePageNews, true)) {
                val response = responseObject as? GetHomePageNewsListResponseModel ?: return
                if (response.status.equals("Ok", true)) {
                    setDataOnAdapter(response)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onFailure(msg: String?) {
        try {
            if (isAdded && isVisible) {
                Toast.makeText(requireContext(), msg, Toast.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onException(msg: String?) {
        try {
            if (isAdded && isVisible) {
                Toast.makeText(requireContext(), msg, Toast.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
