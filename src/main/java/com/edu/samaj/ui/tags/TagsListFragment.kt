/*
 * Tags screen: on view creation it switches the host activity's toolbar to the main menu with the
 * title "Tags", then requests the tag list if the device is online or shows a toast if not. A
 * successful reply fills the RecyclerView through NewsTagsRecyclerAdapter, while failures and
 * exceptions appear as toasts. Tapping a tag opens TagsNewsActivity for that tag. Every listener
 * callback first checks isAdded and isVisible.
 */
package com.edu.samaj.ui.tags

import android.content.Intent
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

import com.edu.samaj.R
import com.edu.samaj.model.NewsTagsBodyResponseModel
import com.edu.samaj.model.TagsListResponseModel
import com.edu.samaj.networking.ApiResponseListener
import com.edu.samaj.networking.SuperCastClass
import com.edu.samaj.utils.NetworkCheck

class TagsListFragment : Fragment(), ApiResponseListener, NewsTagsRecyclerAdapter.TagRecyclerItemClicks {
    
    private lateinit var progressBarTagsList: ProgressBar
    private lateinit var recyclerviewTagsList: RecyclerView
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val rootView: View = inflater.inflate(R.layout.fragment_tags, container, false)
        
        // The toolbar views belong to the activity layout, so this relies on the activity already
        // having them when the fragment view is created.
        setToolbar()
        initViews(rootView)

        return rootView
    }

    private fun setToolbar() {
        val toolbar_text_tv: TextView = requireActivity().findViewById(R.id.textView_toolbar_title)
        val group_main_toolbar: Group = requireActivity().findViewById(R.id.group_toolbar_menu)
        val group_news_toolbar: Group = requireActivity().findViewById(R.id.group_toolbar_back)
        group_main_toolbar.visibility = View.VISIBLE
        // Shows the menu group and hides the back group, undoing whatever a news screen may have
        // set.
        group_news_toolbar.visibility = View.GONE
        toolbar_text_tv.setText("Tags")
    }

    private fun initViews(rootView: View) {
        progressBarTagsList = rootView.findViewById(R.id.progressBarTagsList)
        recyclerviewTagsList = rootView.findViewById(R.id.recyclerView_tags_list)

        getTagsList()
    }

    private fun getTagsList() {
        if (NetworkCheck.isConnected(requireContext())) {
            // A fresh service object per request; it keeps this fragment as its listener until the
            // call returns.
            TagsListApiService().connect(requireContext(), this)
        } else Toast.makeText(requireContext(), getString(R.string.please_check_internet_connection), Toast.LENGTH_SHORT).show()
    }

    /**
     * Builds a new layout manager and adapter on each call, replacing whatever the RecyclerView
     * showed before.
     */
    private fun setDataOnAdapter(tagsList: ArrayList<NewsTagsBodyResponseModel>) {
        val linearLayoutManager = LinearLayoutManager(requireActivity())
        recyclerviewTagsList.layoutManager = linearLayoutManager
        val newsTagRecyclerAdapter = NewsTagsRecyclerAdapter(this, tagsList)
        recyclerviewTagsList.adapter = newsTagRecyclerAdapter
    }

    override fun onSuccess(serviceUrl: String?, superCastClass: SuperCastClass?) {
        // This must match the key that TagsListApiService passes to onSuccess. As in onFailure, a
        // reply that arrives after the fragment has left the screen is dropped.
        if (serviceUrl.equals("getTagList", ignoreCase = true) && isAdded && isVisible) {
            val model = superCastClass as TagsListResponseModel
            // The service only calls onSuccess with status "ok", so this check passes for replies
            // coming from it.
            if (model.status!!.equals("ok", ignoreCase = true)) {
                    val tagsList = model.data!! as ArrayList<NewsTagsBodyResponseModel>
                    // An empty list leaves the RecyclerView untouched, so no rows and no message
                    // appear.
                    if (tagsList.size > 0)
                        setDataOnAdapter(tagsList)
            }
        }
    }

    override fun onFailure(message: String?) {
        if (isAdded && isVisible) {
            Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
        }
    }

    override fun onException(message: String?) {
        if (isAdded && isVisible) {
            Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * FLAG_NOT_TOUCHABLE makes the whole activity window ignore touches until hideProgressBar
     * clears it, so the two must be paired.
     */
    private fun showProgressBar() {
        if (isAdded && isVisible) {
            progressBarTagsList.visibility = View.VISIBLE
            requireActivity().window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            )
        }
    }

    private fun hideProgressBar() {
        if (isAdded && isVisible) {
            progressBarTagsList.visibility = View.GONE
            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
    }

    override fun onTagClicked(tagId: String, tagName: String) {
        val intent: Intent = Intent(requireActivity(), TagsNewsActivity::class.java)
        // The tag id and name travel under the keys "CategoryID" and "CategoryTitle".
        intent.putExtra("CategoryID", tagId)
        intent.putExtra("CategoryTitle", tagName)
        startActivity(intent)
    }
}
