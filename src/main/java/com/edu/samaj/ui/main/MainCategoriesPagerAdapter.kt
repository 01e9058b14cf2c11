/*
 * Maps each parent category to one page of the top-level ViewPager.
 */
package com.edu.samaj.ui.main

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.edu.samaj.model.GetParentCategoryListResponseModel
import com.edu.samaj.ui.category_news.CategoryNewsFragment
import com.edu.samaj.ui.home.HomeFragment
import java.util.ArrayList

class MainCategoriesPagerAdapter(
    private val context: Context,
    private val dataList: ArrayList<GetParentCategoryListResponseModel>,
    fm: FragmentManager
) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Position 0 is always HomeFragment. Example: an entry with is_child "Yes" and two
     * subcategories yields MainSubCategoriesFragment, while is_child "yes" with an empty or null
     * list falls through to CategoryNewsFragment with sub id "0".
     */
    override fun getItem(position: Int): Fragment {
        when {
            position == 0 -> {
                return HomeFragment.newInstance()
            }
            dataList[position].is_child.equals("yes",true) -> {
                if(!dataList[position].subcategory.isNullOrEmpty())
                    return  MainSubCategoriesFragment.newInstance(dataList[position].cate_id,dataList[position].subcategory)
            }
        }
        return CategoryNewsFragment.newInstance(dataList[position].cate_id,"0",dataList[position].cate_name,"CategoriesPager")
    }

    /**
     * Titles come from the list even at position 0, so the Home page shows the first entry's name.
     */
    override fun getPageTitle(position: Int): CharSequence {
        return dataList[position].cate_name
    }

    override fun getCount(): Int {
        return dataList.size
    }
}
