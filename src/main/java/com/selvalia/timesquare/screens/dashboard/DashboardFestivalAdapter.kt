/*
 * Feeds Realm results of dashboard festivals into a RecyclerView, with every row shown by a
 * BroadItemViewHolder. The click listener has to be set before rows are created, because
 * onCreateViewHolder attaches a click handler only if the listener is already non-null.
 */
package com.selvalia.timesquare.screens.dashboard

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.selvalia.timesquare.adapters.BaseRealmAdapter
import com.selvalia.timesquare.adapters.viewholders.BroadItemViewHolder
import com.selvalia.timesquare.models.realm.festival.DashboardFestival

import io.realm.RealmResults

class DashboardFestivalAdapter(adapterData: RealmResults<DashboardFestival>) : BaseRealmAdapter<DashboardFestival, RecyclerView.ViewHolder>(adapterData) {

    // Properties
    var onItemClickListener: ((item: DashboardFestival) -> Unit)? = null

    // MARK: - Adapter

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // At click time, getOrNull turns an invalid position such as NO_POSITION (-1) into null,
        // so the tap is dropped instead of throwing.
        val viewHolder = BroadItemViewHolder(parent.context)

        if (onItemClickListener != null) {
            viewHolder.itemView.setOnClickListener { adapterData.getOrNull(viewHolder.adapterPosition)?.let { onItemClickListener?.invoke(it) } }
        }

        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only BroadItemViewHolder is ever created here, so any other holder type would bind
        // nothing.
        when (holder) {
            is BroadItemViewHolder -> {
                holder.onBind(adapterData[position]!!)
            }
        }
    }
    override fun getItemCount(): Int {
        return adapterData.size
    }
}
