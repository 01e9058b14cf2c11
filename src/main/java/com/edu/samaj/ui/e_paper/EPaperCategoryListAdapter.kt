/*
 * Supplies category rows to an AdapterView, showing each item's category text in a single
 * TextView. getView follows the view-holder pattern: a new row is inflated only when there is no
 * convertView, and its ItemHolder is stored in the row's tag so recycled rows skip findViewById.
 * Item ids are simply positions.
 */
package com.edu.samaj.ui.e_paper

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.edu.samaj.R
import com.edu.samaj.model.EPaperCategoryResponseModel

/**
 * dataSource can be reassigned, but the AdapterView only sees the new count after
 * notifyDataSetChanged is called.
 */
class EPaperCategoryListAdapter(
    val context: Context,
    var dataSource: List<EPaperCategoryResponseModel>
) : BaseAdapter() {
    private val inflater: LayoutInflater? =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        val rowView: View
        val holder: ItemHolder?
        if (convertView == null) {

            rowView = inflater!!.inflate(R.layout.list_item_category_type, parent, false)

            holder = ItemHolder(rowView)
            rowView.tag = holder
        } else {
            rowView = convertView
            // A recycled row always carries the ItemHolder set when it was inflated, so this cast
            // relies on every row coming from this adapter.
            holder = convertView.tag as ItemHolder
        }

        val childCategoryDetail = dataSource[position]

        holder.textViewCategoryName.text = childCategoryDetail.category

        return rowView
    }

    override fun getItem(position: Int): Any {
        return dataSource[position]
    }

    override fun getItemId(position: Int): Long {
        // Ids equal positions, so they are not stable when the list changes order.
        return position.toLong()
    }

    override fun getCount(): Int {
        return dataSource.size
    }

    private class ItemHolder(row: View?) {
        val textViewCategoryName: TextView

        init {
            textViewCategoryName = row!!.findViewById<TextView>(R.id.textView_category_name)
        }
    }

}
