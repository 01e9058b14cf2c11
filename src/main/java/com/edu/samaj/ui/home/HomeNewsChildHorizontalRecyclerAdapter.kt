/*
 * Binds a list of CategoryNewsBodyResponseModel items into rows inflated from
 * list_item_home_news_child_horizontal, one row per list entry. RecyclerView calls
 * onCreateViewHolder to inflate a row and onBindViewHolder to fill it. bindData then renders the
 * heading as HTML through toHtml, formats news_date through setNewsTime, toggles a video marker,
 * loads news_image with Glide and wires a tap that opens NewsDetailMainActivity. The list passed
 * to the constructor is read on every count and bind, so a change to it shows only after the
 * matching notify call.
 */
package com.edu.samaj.ui.home

import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.edu.samaj.R
import com.edu.samaj.model.CategoryNewsBodyResponseModel
import com.edu.samaj.ui.news_detail.NewsDetailMainActivity
import com.edu.samaj.utils.inflate
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class HomeNewsChildHorizontalRecyclerAdapter(val context: Context, private val arrayList: ArrayList<CategoryNewsBodyResponseModel>
     ): RecyclerView.Adapter<HomeNewsChildHorizontalRecyclerAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup,viewType: Int): MyViewHolder {
        return MyViewHolder(parent.inflate(R.layout.list_item_home_news_child_horizontal, false))
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The position comes from RecyclerView and stays below getItemCount, so indexing the list
        // directly is in range while the list is unchanged.
        holder.bindData(arrayList[position])
    }
    inner class MyViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        fun bindData(homePageNewsBodyResponseModel: CategoryNewsBodyResponseModel) {
            // Views are looked up again on every bind, since the holder keeps no references
            // between binds.
            val tvTitle = itemView.findViewById<TextView>(R.id.textView_title)
            val tvDateTime = itemView.findViewById<TextView>(R.id.textView_dateTime2)
            val imageView = itemView.findViewById<ImageView>(R.id.imageView)
            val imageViewVideo = itemView.findViewById<ImageView>(R.id.imageView_video2)
            val constraintLayoutMain = itemView.findViewById<ConstraintLayout>(R.id.constraintLayoutMain)
            // A null or empty heading yields null from toHtml, which clears the title.
            tvTitle.text = homePageNewsBodyResponseModel.news_heading.toHtml()
            tvDateTime.setNewsTime(homePageNewsBodyResponseModel.news_date)
            // Both branches set visibility because a recycled row still carries the state of the
            // item it showed before.
            if(homePageNewsBodyResponseModel.video_url.isNullOrBlank()) {
                imageViewVideo.visibility = View.GONE
            }
            else {
                imageViewVideo.visibility = View.VISIBLE
            }
                // The placeholder shows while loading and the error drawable when the load fails;
                // RESOURCE caches only the decoded, transformed image on disk.
                Glide.with(context)
                    .load(homePageNewsBodyResponseModel.news_image)
                    .placeholder(R.drawable.ic_logo_first)
                    .error(R.drawable.ic_logo_first)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(imageView)


            // The listener is replaced on each bind and captures this item, so a recycled row
            // opens the item it now shows.
            constraintLayoutMain.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent(context, NewsDetailMainActivity::class.java)
                    intent.putExtra("NewsId", homePageNewsBodyResponseModel.nid)
                    intent.putExtra("VideoURL", homePageNewsBodyResponseModel.video_url)
                    context.startActivity(intent)
                }
            })
        }
    }
    private fun String?.toHtml(): Spanned? {
        if(this != null && this.isNotEmpty())
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(this)
            }
        else
            return null
    }
    // Shows only the time for today's news, otherwise the day, month and time
    private fun TextView.setNewsTime(newsDate: String) {
        val newsCalendar: Calendar = Calendar.getInstance()
        val todayCalendar: Calendar = Calendar.getInstance()
        // Locale.US fixes the month names and the AM/PM marker, so parsing and output do not
        // change with the device language.
        val newsDateFormat: SimpleDateFormat = SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US)
        val dayFormat: SimpleDateFormat = SimpleDateFormat("dd MMM yyyy",Locale.US)
        val timeFormat: SimpleDateFormat = SimpleDateFormat("hh:mm aa",Locale.US)
        val dayTimeFormat: SimpleDateFormat = SimpleDateFormat("dd MMM hh:mm aa",Locale.US)
        // A news_date not in the dd-MM-yyyy HH:mm:ss form makes parse throw, and the exception
        // leaves bindData.
        val date: Date = newsDateFormat.parse(newsDate)!!
        newsCalendar.time = date
        val newsDay: String = dayFormat.format(newsCalendar.getTime())
        val today: String = dayFormat.format(todayCalendar.getTime())

        // Both days are formatted with the year, so the same day and month in another year does
        // not count as today.
        if(newsDay == today) {
            // For example, a time of 14:30:00 shows as 02:30 PM.
            text = timeFormat.format(newsCalendar.getTime())
        }
        else {
            text = dayTimeFormat.format(newsCalendar.getTime())
        }

    }
}
