/*
 * Pages the given ids, building one NewsDetailFragment per id, and every fragment gets the same
 * ads response. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches the
 * resumed state.
 */
package com.edu.samaj.ui.news_detail

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.edu.samaj.model.GetNewsDetailAdsResponseModel

import java.util.ArrayList

class NewsDetailMainSectionsPagerAdapter(
    val dataList: ArrayList<String>, private val getNewsDetailAdsResponseModel: GetNewsDetailAdsResponseModel,
    fm: FragmentManager
) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment {
        // getItem is called to instantiate the fragment for the given page.
        return NewsDetailFragment.newInstance(dataList[position], getNewsDetailAdsResponseModel)
    }

    override fun getCount(): Int {
        return dataList.size
    }

}
