package com.edu.samaj.ui.full_screen_pager

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide
import com.edu.samaj.R

/**
 * One full-screen page per image. imageUrl is a prefix joined directly to each imagesList entry,
 * as in NewsDetailImagesSliderAdapter.
 */
class FullScreenSliderAdapter(private val context: Context, private val imageUrl: String, private val imagesList: ArrayList<String>) : PagerAdapter() {

    override fun getCount(): Int {
        return imagesList.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageLayout = LayoutInflater.from(context).inflate(R.layout.item_full_screen_image, container, false)

        Glide.with(context)
            .load(imageUrl + imagesList[position])
            .into(imageLayout.findViewById<ImageView>(R.id.imageView_full_screen))

        container.addView(imageLayout)
        return imageLayout
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // instantiateItem returns the page view itself as its key.
        return view === `object`
    }
}
