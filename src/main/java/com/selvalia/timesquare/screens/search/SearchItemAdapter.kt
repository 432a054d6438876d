/*
 * Recycler adapter that shows search results in broad item view holders and reports a tapped row's
 * search item.
 */
package com.selvalia.timesquare.screens.search

import com.selvalia.timesquare.adapters.EmptyAdapter
import com.selvalia.timesquare.adapters.viewholders.BroadItemViewHolder
import com.selvalia.timesquare.models.SearchItem
import android.view.ViewGroup

class SearchItemAdapter(var adapterData: ArrayList<SearchItem> = arrayListOf()): EmptyAdapter<BroadItemViewHolder>() {
    /**
     * Renaming the JVM setter avoids a clash with the explicit setOnItemClickListener, which would
     * have the same JVM signature.
     */
    @set:JvmName("assignOnItemClickListener")
    var onItemClickListener: ((SearchItem) -> Unit)? = null
    fun setOnItemClickListener(listener: (SearchItem) -> Unit) { onItemClickListener = listener }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BroadItemViewHolder {
        val viewHolder = BroadItemViewHolder(parent.context)
        // The click handler is attached only if a listener exists when the holder is created.
        onItemClickListener?.let {
            // The position is read at click time with getOrNull, so an unbound holder (position
            // -1) gives no callback.
            viewHolder.itemView.setOnClickListener { adapterData.getOrNull(viewHolder.adapterPosition)?.let { onItemClickListener?.invoke(it) }}
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: BroadItemViewHolder, position: Int) {
        holder.onBind(adapterData[position])
    }
    override fun getItemCount(): Int = adapterData.size
}
