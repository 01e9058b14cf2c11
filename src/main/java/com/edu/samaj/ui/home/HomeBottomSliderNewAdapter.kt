/*
 * Feeds the bottom slider on the home page with the mini slider items, one image per page. The
 * slider creates holders from item_slider_home_bottom and binds each page to the model at its
 * position. A tap on a page passes that model's link to openWebsite, which opens it in a browser
 * only if it is a non-blank, valid URL. Unlike the ads slider, nothing is opened in the app
 * itself, so links that fail the check are ignored without any message.
 */
package com.edu.samaj.ui.home

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.edu.samaj.R
import com.edu.samaj.model.HomePageMiniSliderBodyResponseModel
import com.smarteist.autoimageslider.SliderViewAdapter

class HomeBottomSliderNewAdapter(
    private val context: Context,
    private val sliderList: ArrayList<HomePageMiniSliderBodyResponseModel>
) : SliderViewAdapter<HomeBottomSliderNewAdapter.MyViewHolder>() {

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bindData(sliderList[position], position)
    }

    /**
     * Same check as in the full-screen activity: a link with no valid scheme does nothing.
     */
    fun openWebsite(website: String) {
        if (!website.isBlank() && URLUtil.isValidUrl(website)) {
            Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(website)
                context.startActivity(this)
            }
        }
    }

    override fun getCount(): Int {
        return sliderList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup?): MyViewHolder {
        val inflate =
            LayoutInflater.from(parent!!.context).inflate(R.layout.item_slider_home_bottom, null)
        return MyViewHolder(inflate)
    }

    inner class MyViewHolder(itemView: View) : SliderViewAdapter.ViewHolder(itemView) {
        val imageView_slide: ImageView = itemView.findViewById(R.id.imageView_slide)

        fun bindData(
            homePageSliderBodyResponseModel: HomePageMiniSliderBodyResponseModel,
            position: Int
        ) {

            // thumbnail(0.5f) first loads the image at half size, for example 400 pixels wide for
            // an 800-pixel view, and then replaces it with the full image.
            Glide
                .with(context)
                .load(homePageSliderBodyResponseModel.image)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .placeholder(R.drawable.welcome_image)
                .error(R.drawable.welcome_image)
                .thumbnail(0.5f)
                .into(imageView_slide)

            // The listener is set on the whole item view, so a tap anywhere on the page opens the
            // link.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                   openWebsite(homePageSliderBodyResponseModel.link)
                }

            })

        }
    }
}
