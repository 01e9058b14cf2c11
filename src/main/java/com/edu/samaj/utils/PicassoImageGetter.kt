package com.edu.samaj.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LevelListDrawable
import android.text.Html
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Loads each <img> of an HTML body into textView, the TextView that body is shown in. The images
 * are fetched with Glide; the name is kept from the callers.
 */
class PicassoImageGetter(private val context: Context, private val textView: TextView?) : Html.ImageGetter {

    /**
     * Returns an empty placeholder at once, since Html needs a drawable before the image has
     * loaded. When the image arrives it becomes the placeholder's second level, sized to the
     * TextView's width with its aspect ratio kept, and the text is set again so the TextView lays
     * the image out.
     */
    override fun getDrawable(source: String?): Drawable {
        val levelListDrawable = LevelListDrawable()

        Glide.with(context)
            .asBitmap()
            .load(source)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    val view = textView ?: return
                    // Before the first layout the TextView has no width yet, so the image keeps
                    // its own.
                    val textWidth = view.width - view.paddingLeft - view.paddingRight
                    val width = if (textWidth > 0) textWidth else resource.width
                    val height = resource.height * width / resource.width

                    levelListDrawable.addLevel(1, 1, BitmapDrawable(context.resources, resource))
                    levelListDrawable.level = 1
                    levelListDrawable.setBounds(0, 0, width, height)

                    view.text = view.text
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                    // Glide may reuse the bitmap from here on, so it must no longer be drawn.
                    levelListDrawable.level = 0
                }
            })

        return levelListDrawable
    }
}
