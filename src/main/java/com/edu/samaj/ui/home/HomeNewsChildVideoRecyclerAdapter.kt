/*
 * Fills rows from list_item_home_news_child_video with the HTML heading, a video marker and a
 * Glide-loaded image of each CategoryNewsBodyResponseModel; these rows show no date or author. A
 * tap on a row opens NewsDetailMainActivity carrying the item's nid and video_url. Views are
 * looked up on every bind, and the constructor's list is read directly for the count and each
 * bind.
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

class HomeNewsChildVideoRecyclerAdapter(val context: Context, private val arrayList: ArrayList<CategoryNewsBodyResponseModel>
     ): RecyclerView.Adapter<HomeNewsChildVideoRecyclerAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup,viewType: Int): MyViewHolder {
        return MyViewHolder(parent.inflate(R.layout.list_item_home_news_child_video, false))
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // position is always below getItemCount, the current size of the list.
        holder.bindData(arrayList[position])
    }
    inner class MyViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        fun bindData(homePageNewsBodyResponseModel: CategoryNewsBodyResponseModel) {
            val tvTitle = itemView.findViewById<TextView>(R.id.textView_title)
            val imageView = itemView.findViewById<ImageView>(R.id.imageView)
            val imageViewVideo = itemView.findViewById<ImageView>(R.id.imageView_video2)
            val constraintLayoutMain = itemView.findViewById<ConstraintLayout>(R.id.constraintLayoutMain)
            // A null or empty heading gives null, so the title is cleared rather than left over
            // from a recycled row.
            tvTitle.text = homePageNewsBodyResponseModel.news_heading.toHtml()
            // Setting visibility in each branch resets the marker a recycled row may still show;
            // null and whitespace-only URLs both hide it.
            if(homePageNewsBodyResponseModel.video_url.isNullOrBlank()) {
                imageViewVideo.visibility = View.GONE
            }
            else {
                imageViewVideo.visibility = View.VISIBLE
            }
                // ic_logo_first shows during loading and on failure; the disk cache stores only
                // the decoded image.
                Glide.with(context)
                    .load(homePageNewsBodyResponseModel.news_image)
                    .placeholder(R.drawable.ic_logo_first)
                    .error(R.drawable.ic_logo_first)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(imageView)


            // The listener captures this bind's item, replacing any listener from the row's
            // previous item.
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
    /**
     * Only non-empty text is parsed; the SDK check picks HtmlCompat in legacy mode on N and above
     * and the platform Html.fromHtml below it.
     */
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
}
