/*
 * Drives an expandable navigation drawer. Each group is one parent category from titleList, and
 * its child rows are looked up in dataList under that group's cate_name. getGroupView and
 * getChildrenCount compare cate_name against string resources to spot the fixed menu entries,
 * which get their own icons and never expand. The expand arrow follows the parent model's own
 * subcategory field, while the child rows come from dataList. Both row builders reuse convertView
 * when the list hands one back, so every visibility they set must also be reset for the other
 * case.
 */
package com.edu.samaj.ui.main

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView

import com.edu.samaj.R
import com.edu.samaj.model.GetChildCategoryListResponseModel
import com.edu.samaj.model.GetParentCategoryListResponseModel

/**
 * Group positions follow titleList's order, and dataList keys must equal the cate_name values
 * exactly, because every child lookup goes through that string.
 */
class NavigationDrawerAdapter(val context: Context, private val titleList: ArrayList<GetParentCategoryListResponseModel>, private val dataList: HashMap<String, List<GetChildCategoryListResponseModel>>) : BaseExpandableListAdapter() {

    override fun getChild(listPosition: Int, expandedListPosition: Int): Any {
        // The !! throws NullPointerException when dataList has no entry for this group's
        // cate_name, and an out-of-range expandedListPosition throws from the list index.
        return dataList[titleList[listPosition].cate_name]!![expandedListPosition]
    }

    override fun getChildView(listPosition: Int, expandedListPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        val childCategory = getChild(listPosition, expandedListPosition) as GetChildCategoryListResponseModel
        var itemView = convertView
        if (itemView == null) {
            val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflating with a null parent means the root's layout_* attributes from the XML are
            // not applied to the row.
            itemView = layoutInflater.inflate(R.layout.list_item_navigation_child, null)
        }
        val expandedListTextView = itemView!!.findViewById<TextView>(R.id.textView)
        expandedListTextView.text = childCategory.subcategory_name
        return itemView
    }

    override fun getChildrenCount(listPosition: Int): Int {
        // Fixed menu entries never expand into subcategories
        if (titleList[listPosition].cate_name == context.resources.getString(R.string.tags) || titleList[listPosition].cate_name == context.resources.getString(R.string.e_paper) || titleList[listPosition].cate_name == context.resources.getString(R.string.live_tv) || titleList[listPosition].cate_name == context.resources.getString(R.string.live_fm) || titleList[listPosition].cate_name == context.resources.getString(R.string.settings) || titleList[listPosition].cate_name == context.resources.getString(R.string.news_suggestion) || titleList[listPosition].cate_name == context.resources.getString(R.string.bookmarked_news)) {
            return 0
        }
        // Any group that is not a fixed entry must have a dataList entry, or the !! throws; an
        // empty list gives a group with zero children.
        return dataList[titleList[listPosition].cate_name]!!.size
    }

    override fun getGroup(listPosition: Int): Any {
        return titleList[listPosition]
    }

    override fun getGroupCount(): Int {
        return titleList.size
    }


    override fun getGroupView(listPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        val parentCategory = getGroup(listPosition) as GetParentCategoryListResponseModel

        var itemView = convertView
        if (itemView == null) {
            val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            itemView = layoutInflater.inflate(R.layout.list_item_navigation_group, null)
        }
        val listTitleTextView = itemView!!.findViewById<TextView>(R.id.textView)
        val imageView = itemView.findViewById<ImageView>(R.id.imageView)
        val imageView2 = itemView.findViewById<ImageView>(R.id.imageView2)
        val key = parentCategory.cate_name
        listTitleTextView.text = key

        // The matches use the current locale's resource strings, so a category named like a fixed
        // entry gets that entry's icon. tags and e_paper share one icon, and live_tv and live_fm
        // share another.
        when {
            key == context.resources.getString(R.string.tags) -> {
                imageView.visibility = View.VISIBLE
                imageView.setImageDrawable(context.getDrawable(R.drawable.ic_action_e_paper))
            }
            key == context.resources.getString(R.string.e_paper) -> {
                imageView.visibility = View.VISIBLE
                imageView.setImageDrawable(context.getDrawable(R.drawable.ic_action_e_paper))
            }
            key == context.resources.getString(R.string.live_tv) -> {
                imageView.visibility = View.VISIBLE
                imageView.setImageDrawable(context.getDrawable(R.drawable.ic_action_live_tv))
            }
            key == context.resources.getString(R.string.live_fm) -> {
                imageView.visibility = View.VISIBLE
                imageView.setImageDrawable(context.getDrawable(R.drawable.ic_action_live_tv))
            }
            key == context.resources.getString(R.string.settings) -> {
                imageView.visibility = View.VISIBLE
                imageView.setImageDrawable(context.getDrawable(R.drawable.ic_action_settings))
            }
            key == context.resources.getString(R.string.news_suggestion) -> {
                imageView.visibility = View.VISIBLE
                imageView.setImageDrawable(context.getDrawable(R.drawable.ic_action_news_suggestion))
            }
            key == context.resources.getString(R.string.bookmarked_news) -> {
                imageView.visibility = View.VISIBLE
                imageView.setImageDrawable(context.getDrawable(R.drawable.ic_action_bookmarks_list))
            }
            else -> {
                // Hiding the icon here also clears an icon left visible on a recycled row.
                imageView.visibility = View.GONE
            }
        }

        // isNullOrEmpty treats a null subcategory like an empty one, so neither case shows an
        // arrow.
        if (!parentCategory.subcategory.isNullOrEmpty()) {
            imageView2.visibility = View.VISIBLE
            if (isExpanded) {
                imageView2.setImageResource(R.drawable.ic_action_expand_less)
            } else {
                imageView2.setImageResource(R.drawable.ic_action_expand_more)
            }
        } else {
            // GONE also resets an arrow carried over from a recycled row.
            imageView2.visibility = View.GONE
        }

        return itemView
    }

    override fun getChildId(listPosition: Int, expandedListPosition: Int): Long {
        // Child ids are positions within their group, so children in different groups share ids
        // such as 0.
        return expandedListPosition.toLong()
    }

    override fun getGroupId(listPosition: Int): Long {
        return listPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        // With unstable ids, the list cannot match rows by id across data changes.
        return false
    }

    override fun isChildSelectable(listPosition: Int, expandedListPosition: Int): Boolean {
        return true
    }
}
