/*
 * A RecyclerView adapter that builds each row in code as a plain ImageView filling the width, and
 * fills it on bind from the string at that position.
 */
package com.jalletra.lockwidget.revamp

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

/**
 * One image per entry, loaded by Glide from the entry's string.
 */
class ImagesRecyclerAdapter(val list: List<String>) : RecyclerView.Adapter<ImagesRecyclerAdapter.ImageHolder>() {

    class ImageHolder(val image: ImageView) : RecyclerView.ViewHolder(image)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageHolder {
        val image = ImageView(parent.context)
        image.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        /**
         * With a WRAP_CONTENT height, adjustViewBounds lets each row's height follow the picture's
         * aspect ratio.
         */
        image.adjustViewBounds = true
        return ImageHolder(image)
    }

    override fun onBindViewHolder(holder: ImageHolder, position: Int) {
        Glide.with(holder.image).load(list[position]).into(holder.image)
    }

    override fun getItemCount(): Int = list.size
}
