/*
 * Fills rows from list_item_category_news with one CategoryNewsBodyResponseModel each. Each row
 * gets the heading rendered from HTML, the author, a time label, a video marker, an image loaded
 * by Glide and a tap that opens NewsDetailMainActivity. Each MyViewHolder finds its views once
 * when it is created and reuses them across every bind. onBindViewHolder passes the position along
 * with the item. The list given to the constructor is read directly on each count and bind, so a
 * change to it needs a notify call to show.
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

class HomeNewsChildRecyclerAdapter(val context: Context, private val arrayList: ArrayList<CategoryNewsBodyResponseModel>
     ): RecyclerView.Adapter<HomeNewsChildRecyclerAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup,viewType: Int): MyViewHolder {
        return MyViewHolder(parent.inflate(R.layout.list_item_category_news, false))
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bindData(arrayList[position], position)
    }
    inner class MyViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        /**
         * These lookups run once per holder, when onCreateViewHolder builds it, not on each bind.
         */
        private val tvTitle = itemView.findViewById<TextView>(R.id.textView_news_title)
        private val tvAuthor = itemView.findViewById<TextView>(R.id.textView_author)
        private val tvDateTime = itemView.findViewById<TextView>(R.id.textView_date_time)
        private val imageView = itemView.findViewById<ImageView>(R.id.imageView)
        private val imageViewVideo = itemView.findViewById<ImageView>(R.id.imageView_video2)
        private val constraintLayoutMain = itemView.findViewById<ConstraintLayout>(R.id.constraintLayoutMain)
        fun bindData(homePageNewsBodyResponseModel: CategoryNewsBodyResponseModel, position: Int) {
            // toHtml returns null for a null or empty heading, which leaves the title blank.
            tvTitle.text = homePageNewsBodyResponseModel.news_heading.toHtml()
            // The author name is set as plain text, so any markup in it shows literally.
            tvAuthor.text = homePageNewsBodyResponseModel.author_name
            tvDateTime.setNewsTime(homePageNewsBodyResponseModel.news_date)
            // Visibility is set in both branches because the holder may still show the previous
            // item's marker.
            if(homePageNewsBodyResponseModel.video_url.isNullOrBlank()) {
                imageViewVideo.visibility = View.GONE
            }
            else {
                imageViewVideo.visibility = View.VISIBLE
            }
            // The launcher foreground mipmap stands in while loading and after a failed load;
            // RESOURCE keeps only the final decoded image in the disk cache.
            Glide.with(context)
                .load(homePageNewsBodyResponseModel.news_image)
                .placeholder(R.mipmap.ic_launcher_foreground)
                .error(R.mipmap.ic_launcher_foreground)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(imageView)


            // A fresh listener per bind captures the current item, so a reused row never opens a
            // stale one.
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
        // Both calendars start at the current time; only newsCalendar is then moved to the parsed
        // date.
        val newsCalendar: Calendar = Calendar.getInstance()
        val todayCalendar: Calendar = Calendar.getInstance()
        val newsDateFormat: SimpleDateFormat = SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US)
        val dayFormat: SimpleDateFormat = SimpleDateFormat("dd MMM yyyy",Locale.US)
        val timeFormat: SimpleDateFormat = SimpleDateFormat("hh:mm aa",Locale.US)
        val dayTimeFormat: SimpleDateFormat = SimpleDateFormat("dd MMM hh:mm aa",Locale.US)
        // parse throws if news_date does not fit dd-MM-yyyy HH:mm:ss, and nothing here catches it.
        val date: Date = newsDateFormat.parse(newsDate)!!
        newsCalendar.time = date
        val newsDay: String = dayFormat.format(newsCalendar.getTime())
        val today: String = dayFormat.format(todayCalendar.getTime())

        // Comparing strings from dd MMM yyyy matches day, month and year, so a date one year back
        // is not today.
        if(newsDay == today) {
            // For example, 09:05:00 shows as 09:05 AM.
            text = timeFormat.format(newsCalendar.getTime())
        }
        else {
            text = dayTimeFormat.format(newsCalendar.getTime())
        }

    }
}
