// Stand-in for the com.smarteist.autoimageslider library (AutoImageSlider), written for this app:
// it has only the members the app calls.
package com.smarteist.autoimageslider

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType
import com.smarteist.autoimageslider.IndicatorView.draw.controller.DrawController

/**
 * A ViewPager whose pages come from a SliderViewAdapter, with a row of indicator dots along the
 * bottom. Between startAutoCycle and stopAutoCycle it moves to the next page every
 * scrollTimeInSec seconds, wrapping from the last page to the first.
 */
class SliderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val viewPager = ViewPager(context)
    private val indicatorRow = LinearLayout(context)
    private val cycleHandler = Handler(Looper.getMainLooper())
    private var sliderAdapter: SliderViewAdapter<*>? = null
    private var indicatorClickListener: DrawController.ClickListener? = null
    private var indicatorAnimation = IndicatorAnimationType.SLIDE
    private var autoCycling = false

    /** Seconds each page stays before auto cycling moves on. */
    var scrollTimeInSec: Int = 2
        set(value) {
            field = value
            if (autoCycling) scheduleNextPage()
        }

    private val nextPageRunnable = Runnable {
        val count = viewPager.adapter?.count ?: 0
        if (count > 0) {
            viewPager.setCurrentItem((viewPager.currentItem + 1) % count, true)
        }
        scheduleNextPage()
    }

    private val cubeOutTransformer = ViewPager.PageTransformer { page, position ->
        // position is -1 for the page just left of the screen, 0 on screen, 1 just right.
        page.pivotX = if (position < 0f) page.width.toFloat() else 0f
        page.pivotY = page.height * 0.5f
        page.rotationY = 90f * position.coerceIn(-1f, 1f)
    }

    private val pagerAdapter = object : PagerAdapter() {
        override fun getCount(): Int = sliderAdapter?.getCount() ?: 0

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val viewHolder = sliderAdapter!!.createPage(container, position)
            container.addView(viewHolder.itemView)
            return viewHolder
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView((`object` as SliderViewAdapter.ViewHolder).itemView)
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean =
            view === (`object` as SliderViewAdapter.ViewHolder).itemView

        // Every page is rebuilt after notifyDataSetChanged.
        override fun getItemPosition(`object`: Any): Int = POSITION_NONE
    }

    init {
        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        indicatorRow.orientation = LinearLayout.HORIZONTAL
        val dotsParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        )
        dotsParams.bottomMargin = dp(8)
        addView(indicatorRow, dotsParams)
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                updateDots()
            }
        })
    }

    /**
     * Shows the pages of sliderAdapter from the first one. The previous adapter, if any, is
     * dropped.
     */
    fun setSliderAdapter(sliderAdapter: SliderViewAdapter<*>) {
        // The pager lets go of the old pages before they start coming from the new adapter.
        viewPager.adapter = null
        this.sliderAdapter?.dataSetChangedCallback = null
        this.sliderAdapter = sliderAdapter
        sliderAdapter.dataSetChangedCallback = {
            pagerAdapter.notifyDataSetChanged()
            rebuildDots()
        }
        viewPager.adapter = pagerAdapter
        rebuildDots()
    }

    /** false hides the indicator dots, true shows them. */
    fun setIndicatorEnabled(enabled: Boolean) {
        indicatorRow.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    /** Kept for the caller's sake: the stand-in's dots do not animate. */
    fun setIndicatorAnimation(animation: IndicatorAnimationType) {
        indicatorAnimation = animation
    }

    fun setSliderTransformAnimation(animation: SliderAnimations) {
        when (animation) {
            SliderAnimations.SIMPLETRANSFORMATION -> {
                viewPager.setPageTransformer(false, null)
                // Pages turned by an earlier cube transformation lie flat again.
                for (index in 0 until viewPager.childCount) {
                    viewPager.getChildAt(index).rotationY = 0f
                }
            }
            SliderAnimations.CUBEOUTROTATIONTRANSFORMATION ->
                viewPager.setPageTransformer(false, cubeOutTransformer)
        }
    }

    /**
     * Tapping an indicator dot moves to its page and then tells clickListener its position.
     */
    fun setOnIndicatorClickListener(clickListener: DrawController.ClickListener?) {
        indicatorClickListener = clickListener
    }

    /** Moves to the page at position, with the transition animation. */
    fun setCurrentPagePosition(position: Int) {
        viewPager.setCurrentItem(position, true)
    }

    /** Starts moving to the next page every scrollTimeInSec seconds. */
    fun startAutoCycle() {
        autoCycling = true
        scheduleNextPage()
    }

    fun stopAutoCycle() {
        autoCycling = false
        cycleHandler.removeCallbacks(nextPageRunnable)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (autoCycling) scheduleNextPage()
    }

    // A detached slider is off screen: it stops posting until it is attached again.
    override fun onDetachedFromWindow() {
        cycleHandler.removeCallbacks(nextPageRunnable)
        super.onDetachedFromWindow()
    }

    private fun scheduleNextPage() {
        cycleHandler.removeCallbacks(nextPageRunnable)
        cycleHandler.postDelayed(nextPageRunnable, scrollTimeInSec * 1000L)
    }

    private fun rebuildDots() {
        indicatorRow.removeAllViews()
        val count = pagerAdapter.count
        for (position in 0 until count) {
            val dot = View(context)
            val size = dp(8)
            val params = LinearLayout.LayoutParams(size, size)
            params.setMargins(dp(3), 0, dp(3), 0)
            dot.layoutParams = params
            dot.setOnClickListener {
                setCurrentPagePosition(position)
                indicatorClickListener?.onIndicatorClicked(position)
            }
            indicatorRow.addView(dot)
        }
        updateDots()
    }

    private fun updateDots() {
        for (position in 0 until indicatorRow.childCount) {
            val selected = position == viewPager.currentItem
            indicatorRow.getChildAt(position).background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(if (selected) Color.WHITE else Color.argb(0x88, 0x33, 0x33, 0x33))
            }
        }
    }

    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()
}
