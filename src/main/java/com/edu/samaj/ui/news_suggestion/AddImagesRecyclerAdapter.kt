/*
 * Shows each image slot of a news suggestion as a picture, and sends a tap on a slot back to the
 * hosting activity's permissionCheck along with that slot's index. The adapter reads the list it
 * shares with the activity only when it binds a row, so the activity's changes to that list appear
 * only after it notifies the adapter.
 */
package com.edu.samaj.ui.news_suggestion

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.edu.samaj.R
import com.edu.samaj.model.AddImageModel
import com.edu.samaj.utils.inflate

class AddImagesRecyclerAdapter(
    val activity: NewsSuggestionActivity,
    val arrayList: ArrayList<AddImageModel>
) :
    RecyclerView.Adapter<AddImagesRecyclerAdapter.MyViewHolder>() {



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // The row is inflated without attaching it to the parent, because RecyclerView adds each
        // row to the parent itself.
        val view = parent.inflate(R.layout.list_item_add_image, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The position is passed in so that the click listener set in bindData knows which slot
        // was tapped.
        holder.bindData(arrayList[position], position)
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(childBodyResponseModel: AddImageModel, position: Int) {
            val imageView = itemView.findViewById<ImageView>(R.id.imageView)

            if (childBodyResponseModel.imageUri!=null) {
                // A non-null URI replaces the image; an empty slot shows the add-image picture,
                // also in a view that showed another slot's image before.
                imageView.setImageURI(childBodyResponseModel.imageUri)
            } else {
                imageView.setImageResource(android.R.drawable.ic_menu_gallery)
            }

            // The listener keeps the index from the time of binding, and that index is the value
            // passed to permissionCheck.
            imageView.setOnClickListener {
                activity.permissionCheck(position)
            }


        }

    }
}
