/*
 * Maps each subcategory of one category to one CategoryNewsFragment page.
 */
package com.edu.samaj.ui.main

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.edu.samaj.model.GetChildCategoryListResponseModel
import com.edu.samaj.ui.category_news.CategoryNewsFragment
import java.util.ArrayList

class MainSubCategoriesSectionsPagerAdapter(private val context: Context,private val categoryId:String,
    private val dataList: ArrayList<GetChildCategoryListResponseModel>,
    fm: FragmentManager
) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment {
        // Page 0 passes sub id "0" and the "CategoriesPager" tag, so it loads the whole category
        // under the first entry's name. Position 2 passes that entry's sub_cate_id with
        // "SubCategoriesPager".
        return if(position==0)
            CategoryNewsFragment.newInstance(categoryId,"0",dataList[position].subcategory_name,"CategoriesPager")
        else
            CategoryNewsFragment.newInstance(categoryId,dataList[position].sub_cate_id,dataList[position].subcategory_name,"SubCategoriesPager")
    }

    override fun getPageTitle(position: Int): CharSequence {
        return dataList[position].subcategory_name
    }

    override fun getCount(): Int {
        return dataList.size
    }
}
