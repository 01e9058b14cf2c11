/*
 * Feeds the home page's ad slider, showing one image per item in the list it is given. The slider
 * asks for a view holder and then binds it by position, so each page shows the slider image of the
 * model at that index. Tapping a page opens FullScreenAdsImageActivity with that ad's image URL,
 * phone number and website link. The activity reads them under the keys "imageUrl", "mobile" and
 * "url", so those keys must stay the same in both classes.
 */
package com.edu.samaj.ui.home

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.edu.samaj.R
import com.edu.samaj.model.HomePageSliderBodyResponseModel
import com.smarteist.autoimageslider.SliderViewAdapter

class HomeAdsSliderAdapter(
    val context: Context,
    private val sliderList: ArrayList<HomePageSliderBodyResponseModel>
) : SliderViewAdapter<HomeAdsSliderAdapter.MyViewHolder>() {

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // position runs from 0 to getCount() minus 1, so it is always a valid index into
        // sliderList.
        holder.bindData(sliderList[position], position)
    }

    override fun getCount(): Int {
        return sliderList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup?): MyViewHolder {
        // Inflated with no parent, so layout parameters set on the root of item_slider_ads are not
        // applied.
        val inflate =
            LayoutInflater.from(parent!!.context).inflate(R.layout.item_slider_ads, null)
        return MyViewHolder(inflate)
    }

    inner class MyViewHolder(itemView: View) : SliderViewAdapter.ViewHolder(itemView) {
        val imageView_slide: ImageView = itemView.findViewById(R.id.imageView_slide)

        fun bindData(homePageSliderBodyResponseModel: HomePageSliderBodyResponseModel, position: Int) {
            // The welcome image is shown while loading and also when the slider URL is null or
            // cannot be loaded.
            Glide
                .with(context)
                .load(homePageSliderBodyResponseModel.slider)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .placeholder(R.drawable.welcome_image)
                .error(R.drawable.welcome_image)
                .into(imageView_slide)

            // The listener is set again on each bind, so it always holds the model that is bound
            // now rather than an earlier one.
            imageView_slide.setOnClickListener(object:View.OnClickListener{
                override fun onClick(view: View?) {
                    context.startActivity(Intent(context,FullScreenAdsImageActivity::class.java)
                        .putExtra("imageUrl",homePageSliderBodyResponseModel.slider)
                        .putExtra("mobile",homePageSliderBodyResponseModel.mobile)
                        .putExtra("url",homePageSliderBodyResponseModel.url))
                }

            })
        }
    }

}
