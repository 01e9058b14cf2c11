/*
 * Feeds an auto image slider with category ads. The slider asks getCount for the number of slides,
 * onCreateViewHolder inflates an item_slider_ads view for each holder, and onBindViewHolder passes
 * the model at that position to bindData. bindData loads the slider image with Glide, showing
 * welcome_image while loading and on failure. It also sets a click listener that opens
 * FullScreenAdsImageActivity with the image URL, mobile number and website as extras.
 */
package com.edu.samaj.ui.category_news

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.edu.samaj.R
import com.edu.samaj.model.CategoryNewsSliderBodyResponseModel
import com.edu.samaj.ui.home.FullScreenAdsImageActivity
import com.smarteist.autoimageslider.SliderViewAdapter

class CategoryAdsSliderAdapter(val context: Context, private val sliderList: ArrayList<CategoryNewsSliderBodyResponseModel>) :SliderViewAdapter<CategoryAdsSliderAdapter.MyViewHolder>() {

    /**
     * The holder is inner so that bindData can use the adapter's context for Glide and for
     * starting the activity.
     */
    public inner class MyViewHolder(itemView: View) : ViewHolder(itemView) {
        val imageView_slide: ImageView = itemView.findViewById(R.id.imageView_slide)

        fun bindData(categoryNewsSliderBodyResponseModel: CategoryNewsSliderBodyResponseModel) {
            Glide.with(context).load(categoryNewsSliderBodyResponseModel.slider)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .placeholder(R.drawable.welcome_image)
                .error(R.drawable.welcome_image)
                .into(imageView_slide)

            // Open the ad full screen with its contact number and website
            imageView_slide.setOnClickListener {
                context.startActivity(
                    Intent(context, FullScreenAdsImageActivity::class.java).putExtra("imageUrl",categoryNewsSliderBodyResponseModel.slider)
                        .putExtra("mobile",categoryNewsSliderBodyResponseModel.mobile)
                        .putExtra("url",categoryNewsSliderBodyResponseModel.website)
                )
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup?): CategoryAdsSliderAdapter.MyViewHolder {
     return  MyViewHolder(
       LayoutInflater.from(parent!!.context).inflate(R.layout.item_slider_ads,null)

    )
    }

    override fun onBindViewHolder(viewHolder: MyViewHolder, position: Int) {
        return viewHolder.bindData(sliderList[position])
    }

    override fun getCount(): Int {
        return sliderList.size
    }
}
