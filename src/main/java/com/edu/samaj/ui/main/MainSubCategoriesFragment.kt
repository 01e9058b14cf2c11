/*
 * Shows one category's subcategories as tabs. newInstance packs the category id and subcategory
 * list into the fragment arguments. onCreateView copies the list into a MainViewModel scoped to
 * this fragment, and initViews observes it to build a MainSubCategoriesSectionsPagerAdapter for
 * the ViewPager.
 */
package com.edu.samaj.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.edu.samaj.R
import com.edu.samaj.model.GetChildCategoryListResponseModel
import java.util.ArrayList

class MainSubCategoriesFragment : Fragment() {

    private lateinit var mainViewModel: MainViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mainViewModel =
            ViewModelProvider(this).get(MainViewModel::class.java)
        // A missing list becomes an empty one, so the pager shows no pages. This runs on every
        // view creation, so the value is reset from the arguments each time.
        mainViewModel.setSubCategoriesList(arguments?.getSerializable(ARG_SubCategoriesList) as ArrayList<GetChildCategoryListResponseModel>? ?: arrayListOf())
        val root = inflater.inflate(R.layout.fragment_main_sub_categories, container, false)
        initViews(root)
        return root
    }

    private fun initViews(root: View) {
        val args = arguments
        // The value is already set, so LiveData delivers it as soon as the view's lifecycle
        // starts. Tying the observer to viewLifecycleOwner removes it when the view is destroyed.
        // Each emission builds a new adapter.
        mainViewModel.subCategoriesList.observe(viewLifecycleOwner, Observer {
            // Update the UI
            val categoriesPagerAdapter =
                MainSubCategoriesSectionsPagerAdapter(
                    requireContext(),
                    args!!.getString(ARG_CategoryID)!!,
                    it,
                    childFragmentManager
                )
            val viewPager: ViewPager = root.findViewById(R.id.view_pager)
            viewPager.adapter = categoriesPagerAdapter
        })

    }

    companion object {
        private const val ARG_CategoryID = "CategoryID"
        private const val ARG_SubCategoriesList = "SubCategoriesList"

        /**
         * Arguments live in a Bundle, so they survive the fragment being recreated. The list is
         * stored with putSerializable, so its elements must be Serializable when the state is
         * saved.
         */
        @JvmStatic
        fun newInstance(CategoryId: String, SubCategoryList: ArrayList<GetChildCategoryListResponseModel>) =
            MainSubCategoriesFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_CategoryID, CategoryId)
                    putSerializable(ARG_SubCategoriesList,SubCategoryList)
                }
            }
    }
}
