/*
 * Shows a Realm result list of ArtistInfo as recycler rows, one ArtistInfoViewHolder each, with an
 * optional callback that gets the tapped item.
 */
package com.selvalia.timesquare.screens.artist.info

import android.view.ViewGroup
import com.selvalia.timesquare.adapters.BaseRealmAdapter
import com.selvalia.timesquare.models.realm.artist.ArtistInfo
import io.realm.RealmResults

class ArtistInfoAdapter(adapterData: RealmResults<ArtistInfo>) : BaseRealmAdapter<ArtistInfo, ArtistInfoViewHolder>(adapterData) {

    var onItemClickListener: ((ArtistInfo) -> Unit)? = null

    init {
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArtistInfoViewHolder {
        val holder = ArtistInfoViewHolder(parent.context)

        // The listener is checked only when a holder is created, so setting it later leaves
        // existing rows unclickable.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener {
                // The position is read at click time; getOrNull ignores clicks whose position is
                // -1 or out of range.
                val item = adapterData.getOrNull(holder.adapterPosition)
                item?.let { onItemClickListener?.invoke(item) }
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: ArtistInfoViewHolder, position: Int) {
        holder.onBind(adapterData[position]!!)
    }

    override fun getItemCount(): Int {
        return adapterData.size
    }

    override fun getItemId(position: Int): Long {
        return adapterData[position]!!.id
    }

}
