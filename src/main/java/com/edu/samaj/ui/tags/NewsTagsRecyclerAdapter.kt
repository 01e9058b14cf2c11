/*
 * Shows tag entries in a RecyclerView, rendering each name as HTML text and reporting the id and
 * name of a tapped row to the listener given at construction. onCreateViewHolder inflates
 * list_item_tags_list, onBindViewHolder picks the item at the position and bindData fills that
 * row. The list is read on every bind and size query.
 */
package com.edu.samaj.ui.tags

import android.os.Build
import android.text.Html
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView

import com.edu.samaj.R
import com.edu.samaj.model.NewsTagsBodyResponseModel
import com.edu.samaj.utils.inflate

class NewsTagsRecyclerAdapter(
    val tagRecyclerItemClicks: TagRecyclerItemClicks,
    private val arrayList: ArrayList<NewsTagsBodyResponseModel>,
) : RecyclerView.Adapter<NewsTagsRecyclerAdapter.MyViewHolder>() {

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Views are looked up on each bind, and the click listener is replaced each time, so a
         * recycled row always reports the item it currently shows.
         */
        fun bindData(newsTagsBodyResponseModel: NewsTagsBodyResponseModel) {
            val tvTagName: TextView = itemView.findViewById(R.id.tvTagName)
            val constraintLayout: ConstraintLayout = itemView.findViewById(R.id.constraintLayoutMain)

            // A null or empty name yields null, which clears any text left from a recycled row.
            tvTagName.text = toHtml(newsTagsBodyResponseModel.name)

            constraintLayout.setOnClickListener {
                tagRecyclerItemClicks.onTagClicked(newsTagsBodyResponseModel.id, newsTagsBodyResponseModel.name)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(parent.inflate(R.layout.list_item_tags_list, false))
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val newsTagsBodyResponseModel: NewsTagsBodyResponseModel = arrayList[position]
        holder.bindData(newsTagsBodyResponseModel)
    }

    /**
     * Returns null for null or empty input instead of parsing; from API 24 it uses HtmlCompat in
     * legacy mode, below that the single-argument Html.fromHtml.
     */
    private fun toHtml(text: String?): Spanned? {
        if (text == null || text.isEmpty()) {
            return null
        }
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(text)
        }
    }

    /**
     * Receives the raw id and name of the tapped tag, not the HTML-rendered text.
     */
    interface TagRecyclerItemClicks {
        fun onTagClicked(tagId: String, tagName: String)
    }
}
