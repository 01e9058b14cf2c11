/*
 * Renders a fixed list of bookmarks as rows, opens the news detail screen on a row tap and hands
 * delete taps back to the owner. onBindViewHolder passes each item to MyViewHolder.bindData. That
 * method fills the heading through toHtml, the author and a time from setNewsTime. It also toggles
 * the video marker, loads the image with Glide and wires both click listeners. The adapter never
 * changes its list, so a new list arrives only through a new adapter.
 */
package com.edu.samaj.ui.bookmarked_news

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
import com.edu.samaj.roomDatabaseFiles.BookmarksNews
import com.edu.samaj.ui.news_detail.NewsDetailMainActivity
import com.edu.samaj.utils.inflate
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * This covers the deprecated one-argument Html.fromHtml that toHtml uses below API 24.
 */
@Suppress("DEPRECATION")
class BookmarkedNewsRecyclerAdapter(
    val context: Context,
    private val list: List<BookmarksNews>,
    val bookmarkedNewsRecyclerAdapterItemClicks: BookmarkedNewsRecyclerAdapterItemClicks) : RecyclerView.Adapter<BookmarkedNewsRecyclerAdapter.MyViewHolder>() {
    private var lastPosition = -1


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val inflatedView = parent.inflate(R.layout.list_item_bookmarked_news, false)
        return MyViewHolder(inflatedView)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val childBodyResponseModel = list[position]
        holder.bindData(childBodyResponseModel)
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Row views are looked up and both listeners are set again on every bind, so a recycled
         * row's listeners always refer to the item bound last.
         */
        fun bindData(childBodyResponseModel: BookmarksNews) {
            val textViewHeading = itemView.findViewById<TextView>(R.id.textView_heading)
            val textViewAuthor = itemView.findViewById<TextView>(R.id.textView_author)
            val textViewDateTime = itemView.findViewById<TextView>(R.id.textView_date)
            val imageViewNews = itemView.findViewById<ImageView>(R.id.imageView)

            val imageViewPlayVideo = itemView.findViewById<ImageView>(R.id.imageView_video2)
            val imageViewDelete = itemView.findViewById<ImageView>(R.id.imageViewDelete)
            val constraintLayoutMain = itemView.findViewById<ConstraintLayout>(R.id.constraintLayoutMain)


            textViewHeading.text=toHtml(childBodyResponseModel.NewsHeading)
            textViewAuthor.text=childBodyResponseModel.NewsAuthorName
            setNewsTime(childBodyResponseModel.NewsDate, textViewDateTime)

            // isNullOrBlank treats null, empty and whitespace-only URLs alike, so a URL of a
            // single space hides the play marker.
            if (!(childBodyResponseModel.VideoUrl.isNullOrBlank())){
                imageViewPlayVideo.visibility=View.VISIBLE
            }else{
                imageViewPlayVideo.visibility=View.GONE
            }

            // The launcher image shows while loading and when loading fails. RESOURCE keeps only
            // the decoded result in the disk cache, not the downloaded source.
            Glide.with(context).load(childBodyResponseModel.NewsImage)
                .placeholder(R.mipmap.ic_launcher_foreground)
                .error(R.mipmap.ic_launcher_foreground)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(imageViewNews)

            constraintLayoutMain.setOnClickListener {
                val intent = Intent(context, NewsDetailMainActivity::class.java)
                intent.putExtra("NewsId", childBodyResponseModel.Nid)
                intent.putExtra("VideoURL", childBodyResponseModel.VideoUrl)
                context.startActivity(intent)
            }


            imageViewDelete.setOnClickListener {
                bookmarkedNewsRecyclerAdapterItemClicks.onRemoveBookmarkClicked(childBodyResponseModel.Nid)
            }
        }
    }




    /**
     * Returns null for a null or empty heading, which leaves the TextView blank. Otherwise markup
     * becomes spans: for example, <b>Rain</b> today shows Rain today with Rain in bold.
     */
    private fun toHtml(html: String?): Spanned? {
        var result: Spanned? = null
        if (html == null || html.isEmpty()) {
            return null
        }
        result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(html)
        }
        return result
    }


    /**
     * Parses the stored text in the device time zone. It treats the stamp as same-day when the dd
     * MMM yyyy text of that moment matches the text for now. A 14:30:00 stamp from today shows
     * 02:30 PM. The same stamp from another day shows the day, short month and 02:30 PM, with no
     * year.
     */
    private fun setNewsTime(newsDate: String?, tvDateTime: TextView) {
        val sourceCal = Calendar.getInstance()
        val todayCal = Calendar.getInstance()
        val sourceSdf = SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US)
        val dayFormat = SimpleDateFormat("dd MMM yyyy", Locale.US)
        val timeFormat = SimpleDateFormat("hh:mm aa", Locale.US)
        val dayTimeFormat = SimpleDateFormat("dd MMM hh:mm aa", Locale.US)
        // Text that does not match the source pattern makes parse throw, and nothing here catches
        // it. The parser is lenient by default, so a day of 32 rolls into the next month.
        val sourceDate: Date = sourceSdf.parse(newsDate)!!
        sourceCal.setTime(sourceDate)
        // Same day shows only the time, otherwise date and time
        if (dayFormat.format(sourceCal.getTime()).equals(dayFormat.format(todayCal.getTime()))) {
            tvDateTime.setText(timeFormat.format(sourceCal.getTime()))
        } else {
            tvDateTime.setText(dayTimeFormat.format(sourceCal.getTime()))
        }
    }


    /**
     * BookmarkedNewsFragment implements this and receives the Nid of the tapped row.
     */
    interface BookmarkedNewsRecyclerAdapterItemClicks {
        fun onRemoveBookmarkClicked(nId: String)
    }

}
