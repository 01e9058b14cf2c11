/*
 * Lists notifications, chooses one of two row layouts from each item's type, and opens news detail
 * when a news row is tapped. getItemViewType maps "news" to one layout and every other type, null
 * included, to the ads layout, and onCreateViewHolder inflates the layout that matches. A single
 * holder class binds both layouts, so each layout must contain every view ID that bindData looks
 * up. bindData renders the title and message as HTML, formats the time, and loads the image with
 * Glide.
 */
package com.edu.samaj.ui.notifications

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
import com.edu.samaj.model.NotificationBodyResponseModel
import com.edu.samaj.ui.news_detail.NewsDetailMainActivity
import com.edu.samaj.utils.inflate
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class NotificationRecyclerAdapter(
    private val context: Context,
    private val arrayList: ArrayList<NotificationBodyResponseModel>
) :
    RecyclerView.Adapter<NotificationRecyclerAdapter.MyViewHolder>() {

    /**
     * These are only labels that tell the two layouts apart, so they just need to be distinct.
     */
    private val newsViewType = 1
    private val adsViewType = 2

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = if (viewType == newsViewType) parent.inflate(R.layout.list_item_notification, false) else parent.inflate(R.layout.list_item_notification_ads, false)

        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    override fun getItemViewType(position: Int): Int {
        // A null or unknown type falls through to the ads layout.
        return when (arrayList[position].type) {
            "news" -> newsViewType
            else -> adsViewType
        }
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bindData(arrayList[position])
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(notificationData: NotificationBodyResponseModel) {
            val tvTitle = itemView.findViewById<TextView>(R.id.textView_title)
            val tvDate = itemView.findViewById<TextView>(R.id.textView_date)
            val tvMessage = itemView.findViewById<TextView>(R.id.textView_message)
            val img = itemView.findViewById<ImageView>(R.id.imageView)
            val constraintLayoutMain = itemView.findViewById<ConstraintLayout>(R.id.constraintLayoutMain)


            // An empty title or a null or empty message turns into null text in toHtml, so the
            // view is left blank.
            tvTitle.text = toHtml(notificationData.title!!)
            tvMessage.text = toHtml(notificationData.message)

            setNewsTime(notificationData.time!!, tvDate)


            // The launcher foreground shows both while the image loads and when loading fails.
            // RESOURCE caches only the decoded result on disk, not the original download.
            Glide.with(context).load(notificationData.image!!)
                .placeholder(R.mipmap.ic_launcher_foreground)
                .error(R.mipmap.ic_launcher_foreground)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(img)


            constraintLayoutMain.setOnClickListener {
                // Only "news" rows react to a tap, and a tap on a row of any other type does
                // nothing.
                when (notificationData.type!!) {
                    "news" -> {
                        val intent = Intent(context, NewsDetailMainActivity::class.java)
                        // The detail screen gets the news id and an empty video URL.
                        intent.putExtra("NewsId", notificationData.nid)
                        intent.putExtra("VideoURL", "")
                        context.startActivity(intent)
                    }
                }
            }

        }
    }


    private fun toHtml(html: String?): Spanned? {
        // Null or empty input returns null at once instead of an empty Spanned.
        if (html == null || html.isEmpty() ) {
            return null
        }

        // API 24 and later use HtmlCompat in legacy mode, and older versions use the deprecated
        // Html.fromHtml.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
        else @Suppress("DEPRECATION")
        Html.fromHtml(html)
    }

    private fun setNewsTime(newsDate: String, tvDateTime: TextView) {
        val today = Calendar.getInstance()
        val newsDateCalendar = Calendar.getInstance()

        // Locale.US keeps month names and AM/PM in English whatever the device language is. The
        // input is read in the device's default time zone.
        val inSdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        val outDateOnlyFormat = SimpleDateFormat("dd MMM yyyy", Locale.US)
        val outTimeOnlyFormat = SimpleDateFormat("hh:mm aa", Locale.US)
        val outDateAndTimeFormat = SimpleDateFormat("dd MMM hh:mm aa", Locale.US)

        // A string that does not match the input pattern makes parse throw a ParseException.
        val myDate = inSdf.parse(newsDate)
        newsDateCalendar.time = myDate!!

        val newsSelectedDate = outDateOnlyFormat.format(newsDateCalendar.time)
        val todayDate = outDateOnlyFormat.format(today.time)

        // Two dates count as the same day when their "dd MMM yyyy" strings match, and the year is
        // part of that string. For example, a time of 14:05:00 on today's date shows "02:05 PM".
        // On any other day the day and short month come before the time, and no year is shown.
        if (newsSelectedDate == todayDate) {
            tvDateTime.text = outTimeOnlyFormat.format(newsDateCalendar.time)
        } else {
            tvDateTime.text = outDateAndTimeFormat.format(newsDateCalendar.time)
        }
    }

}
