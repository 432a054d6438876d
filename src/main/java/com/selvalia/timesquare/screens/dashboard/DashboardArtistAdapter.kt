/*
 * Shows Realm query results of DashboardArtist in a RecyclerView, one BroadItemViewHolder per row,
 * and reports row taps through an optional callback.
 */
package com.selvalia.timesquare.screens.dashboard

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selvalia.timesquare.adapters.BaseRealmAdapter
import com.selvalia.timesquare.adapters.viewholders.BroadItemViewHolder
import com.selvalia.timesquare.models.realm.artist.DashboardArtist
import io.realm.RealmResults

class DashboardArtistAdapter(adapterData: RealmResults<DashboardArtist>)
    : BaseRealmAdapter<DashboardArtist, RecyclerView.ViewHolder>(adapterData) {
    var onItemClickListener: ((DashboardArtist) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return BroadItemViewHolder(parent.context).apply {
            // The click handler is attached only if a listener is set when the holder is created;
            // setting it later leaves existing holders without clicks.
            if (onItemClickListener != null) {
                itemView.setOnClickListener {
                    // adapterPosition is -1 while the row is being removed or rebound, and
                    // getOrNull turns that into a skipped click.
                    adapterData.getOrNull(adapterPosition)?.let {
                        onItemClickListener?.invoke(it)
                    }
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is BroadItemViewHolder -> {
                // Only BroadItemViewHolder is ever created, so this branch always matches.
                holder.onBind(adapterData[position]!!)
            }
        }
    }

    override fun getItemCount(): Int {
        return adapterData.size
    }
}
