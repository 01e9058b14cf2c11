/*
 * Shows the bookmarked news list and lets entries be removed. The view model is fetched in
 * onCreate, then onCreateView inflates the layout and initViews binds the views, sets the
 * activity's shared toolbar, starts observing allBookMarkedNews and loads a banner ad. Each
 * non-empty emission gets a fresh BookmarkedNewsRecyclerAdapter with this fragment as its click
 * callback. A remove tap goes to the view model's delete, and any list it then emits reaches the
 * same observer.
 */
package com.edu.samaj.ui.bookmarked_news

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edu.samaj.R
import com.edu.samaj.roomDatabaseFiles.BookmarksNews
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

class BookmarkedNewsFragment : Fragment(), BookmarkedNewsRecyclerAdapter.BookmarkedNewsRecyclerAdapterItemClicks {

    /**
     * ViewModelProvider(this) scopes this to the fragment, so the same instance returns after a
     * configuration change.
     */
    private lateinit var bookmarkedNewsViewModel: BookmarkedNewsViewModel
    private lateinit var progressBarBookmarkedNews: ProgressBar
    private lateinit var recyclerViewBookmarkedNews: RecyclerView
    private lateinit var textViewNoNews: TextView
    private var bundle: Bundle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bookmarkedNewsViewModel = ViewModelProvider(this).get(BookmarkedNewsViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // This runs on every view creation with an empty completion callback, so the banner
        // request in initViews does not wait for initialization to finish.
        MobileAds.initialize(context) { }
        val view = inflater.inflate(R.layout.fragment_bookmarked_news, container, false)
        initViews(view)
        return view
    }

    /**
     * The toolbar views belong to the hosting activity's layout rather than this fragment's, so
     * this needs an attached activity.
     */
    private fun setToolbar() {
        requireActivity().findViewById<TextView>(R.id.textView_toolbar_title).text =
            "Bookmarked News"
        requireActivity().findViewById<Group>(R.id.group_toolbar_menu).visibility = View.VISIBLE
        requireActivity().findViewById<Group>(R.id.group_toolbar_back).visibility = View.GONE

    }

    private fun initViews(view: View) {
        val bundle = arguments
        if (bundle != null) {
            this.bundle = bundle
        }
        progressBarBookmarkedNews = view.findViewById(R.id.progressBarBookmarkedNews)
        recyclerViewBookmarkedNews = view.findViewById(R.id.recyclerViewBookmarkedNews)
        textViewNoNews = view.findViewById(R.id.textView_no_news)
        setToolbar()
        getBookmarkedNewsList()
        val adView = view.findViewById<AdView>(R.id.adView_bookmarked_news_fragment)
        adView.visibility = View.VISIBLE
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    private fun getBookmarkedNewsList() {

        try {
            showProgressBar()
            // Tying the observer to viewLifecycleOwner removes it when the view is destroyed, so a
            // recreated view registers exactly one new observer instead of adding to old ones.
            bookmarkedNewsViewModel.allBookMarkedNews.observe(
                viewLifecycleOwner,
            ) { bookmarkedNews ->
                bookmarkedNews?.also {
                    // A null emission is ignored. An empty list hides the progress bar, drops the
                    // rows of the earlier list and shows the no-news text.
                    if (it.isNotEmpty()) {
                        setDataOnAdapter(it)
                    } else {
                        hideProgressBar()
                        recyclerViewBookmarkedNews.adapter = null
                        val noNewsAvailable = requireView().findViewById<TextView>(R.id.textView_no_news)
                        noNewsAvailable.visibility = View.VISIBLE
                    }
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }

    }

    /**
     * Builds a new layout manager and adapter over the whole list on each emission instead of
     * updating the old adapter. If the fragment is not added or not visible when the list arrives,
     * nothing changes. Any exception is printed and dropped.
     */
    private fun setDataOnAdapter(arrayList: List<BookmarksNews>) {
        try {
            if (isAdded && isVisible) {
                hideProgressBar()
                if (arrayList.isNotEmpty()) {
                    val noNewsAvailable = requireView().findViewById<TextView>(R.id.textView_no_news)
                    noNewsAvailable.visibility = View.GONE

                    val layoutManager = LinearLayoutManager(requireActivity())
                    recyclerViewBookmarkedNews.layoutManager = layoutManager
                    val bookMarkedNewsRecyclerAdapter = BookmarkedNewsRecyclerAdapter(
                        requireContext(), arrayList, this
                    )
                    recyclerViewBookmarkedNews.setAdapter(bookMarkedNewsRecyclerAdapter)
                    // Turning off nested scrolling leaves scroll handling to an enclosing
                    // scrolling parent, if the layout has one.
                    recyclerViewBookmarkedNews.setNestedScrollingEnabled(false)

                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }

    }

    /**
     * The flag covers the whole activity window, toolbar included, until hideProgressBar clears
     * it. Both methods act only while the fragment is added and visible.
     */
    private fun showProgressBar() {
        if (isAdded && isVisible) {
            progressBarBookmarkedNews.visibility = View.VISIBLE
            // Block touches on the window while loading
            requireActivity().window
                .setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                )
        }
    }

    private fun hideProgressBar() {
        if (isAdded && isVisible) {
            progressBarBookmarkedNews.visibility = View.GONE
            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
    }

    /**
     * This only asks the view model to delete. The rows on screen change when allBookMarkedNews
     * next emits.
     */
    override fun onRemoveBookmarkClicked(nId: String) {
        bookmarkedNewsViewModel.delete(nId)
    }

    /**
     * Each of these lifecycle overrides calls super first. It then requests garbage collection
     * twice, through two equivalent entry points.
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
