/*
 * Shows the top-level category tabs from the category list cached in shared preferences.
 * onCreateView inflates the layout and passes the root to initViews, which builds a
 * MainCategoriesPagerAdapter from that list and attaches it to the ViewPager.
 */
package com.edu.samaj.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.edu.samaj.R
import com.edu.samaj.utils.CommonSharedPreference

class MainCategoriesFragment : Fragment() {
    private lateinit var mainViewModel: MainViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mainViewModel =
            ViewModelProvider(this).get(MainViewModel::class.java)

        val root = inflater.inflate(R.layout.fragment_main_categories, container, false)
        initViews(root)
        return root
    }

    private fun initViews(root: View) {
        val commonSharedPreference = CommonSharedPreference()
        // The cached data must be non-null; the list has to be stored before this fragment is
        // created.
        val dataList = commonSharedPreference.getCategorySubCategorySharedPref(requireContext()).data
        // childFragmentManager is used because the page fragments are nested in this fragment and
        // follow its lifecycle.
        val categoriesPagerAdapter = MainCategoriesPagerAdapter(requireContext(), dataList!!, childFragmentManager)
        val viewPager: ViewPager = root.findViewById(R.id.view_pager)
        viewPager.adapter = categoriesPagerAdapter
    }
}
