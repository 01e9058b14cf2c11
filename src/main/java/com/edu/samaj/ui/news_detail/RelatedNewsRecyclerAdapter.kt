/*
 * Shows related news items as tappable cards in a RecyclerView. Each holder is inflated from
 * list_item_category_news and bound by list index. Binding fills the card with the title rendered
 * from HTML, the author, a formatted news time, a video marker and an image loaded by Glide from
 * imageUrl plus the item's image path. Tapping a card opens NewsDetailMainActivity with the item's
 * id and video URL as extras.
 */
package com.edu.samaj.ui.news_detail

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
import com.edu.samaj.utils.inflate
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class RelatedNewsRecyclerAdapter(val context: Context, val imageUrl:String, private val arrayList: ArrayList<CategoryNewsBodyResponseModel>) :
    RecyclerView.Adapter<RelatedNewsRecyclerAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MyViewHolder {
        return MyViewHolder(parent.inflate(R.layout.list_item_category_news, false))
    }


    override fun getItemCount(): Int {
        return arrayList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bindData(arrayList[position])
    }

    /**
     * Returns null for null or empty text, which leaves the TextView blank. Otherwise it parses
     * the HTML with HtmlCompat legacy mode on API 24 and above, and with the deprecated
     * Html.fromHtml on older devices.
     */
    private fun toHtml(text: String?): Spanned? {
        if (text.isNullOrEmpty())
            return null
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(text)
        }
    }

    /**
     * Shows only the clock time when the news falls on the current calendar day, and day, month
     * and time otherwise. For example, a news time of 14:30:00 today shows "02:30 PM", while on
     * any other day it shows the day and month before the same time.
     */
    private fun setNewsTime(newsDate:String,tvDateTime:TextView){
        val calNews = Calendar.getInstance()
        val calCurrent = Calendar.getInstance()

        val sdf = SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US)
        val sdfDate = SimpleDateFormat("dd MMM yyyy", Locale.US)
        val sdfTime = SimpleDateFormat("hh:mm aa", Locale.US)
        val sdfFinal = SimpleDateFormat("dd MMM hh:mm aa", Locale.US)

        // The input must match the dd-MM-yyyy HH:mm:ss pattern, because SimpleDateFormat.parse
        // throws ParseException otherwise. The !! only covers a null return.
        val dateObj = sdf.parse(newsDate)
        calNews.time = dateObj!!
        val newsDateFormated = sdfDate.format(calNews.time)
        val dateCheck = sdfDate.format(calCurrent.time)

        // Both sides are formatted with the year included, so the same day and month in a
        // different year does not count as today.
        if(newsDateFormated == dateCheck){
            tvDateTime.text = sdfTime.format(calNews.time)
        }else{
            tvDateTime.text = sdfFinal.format(calNews.time)
        }
    }

    inner class MyViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val tvTitle: TextView = itemView.findViewById(R.id.textView_news_title)
        private val tvAuthor: TextView = itemView.findViewById(R.id.textView_author)
        private val tvDateTime: TextView = itemView.findViewById(R.id.textView_date_time)
        private val imageView: ImageView = itemView.findViewById(R.id.imageView)
        private val imageViewVideo: ImageView = itemView.findViewById(R.id.imageView_video2)
        private val constraintLayoutMain:ConstraintLayout = itemView.findViewById(R.id.constraintLayoutMain)

        fun bindData(relatedNewsBodyResponseModel: CategoryNewsBodyResponseModel) {
            tvTitle.text = toHtml(relatedNewsBodyResponseModel.news_heading)
            tvAuthor.text = relatedNewsBodyResponseModel.author_name
            setNewsTime(relatedNewsBodyResponseModel.news_date,tvDateTime)
            // The video icon appears only when video_url has non-whitespace text. The else branch
            // resets it, so a recycled holder does not keep the icon from an earlier item.
            if (!relatedNewsBodyResponseModel.video_url.isNullOrBlank()){
                imageViewVideo.visibility = View.VISIBLE
            }else{
                imageViewVideo.visibility = View.GONE
            }
            // The URL is a plain concatenation with no separator added. The launcher foreground
            // image shows both while loading and on failure. RESOURCE caches the decoded,
            // transformed image on disk.
            Glide.with(context).load(imageUrl + relatedNewsBodyResponseModel.news_image)
                .placeholder(R.mipmap.ic_launcher_foreground)
                .error(R.mipmap.ic_launcher_foreground)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(this.imageView)

            // Each bind replaces the listener, so the click always uses the model currently shown
            // in this holder.
            this.constraintLayoutMain.setOnClickListener {
                val intent = Intent(context,NewsDetailMainActivity::class.java)
                intent.putExtra("NewsId",relatedNewsBodyResponseModel.nid)
                intent.putExtra("VideoURL",relatedNewsBodyResponseModel.video_url)
                context.startActivity(intent)
            }
        }
    }

}
