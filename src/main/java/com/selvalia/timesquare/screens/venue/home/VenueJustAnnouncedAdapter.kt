/*
 * Lists VenueEvent rows from Realm results and passes each bind the current favourite event ids.
 */
package com.selvalia.timesquare.screens.venue.home

import android.view.ViewGroup
import com.selvalia.timesquare.adapters.BaseRealmAdapter
import com.selvalia.timesquare.models.realm.venue.VenueEvent
import com.selvalia.timesquare.screens.venue.event.VenueEventViewHolder
import io.realm.RealmResults

class VenueJustAnnouncedAdapter(adapterData: RealmResults<VenueEvent>) : BaseRealmAdapter<VenueEvent, VenueEventViewHolder>(adapterData) {

    private var favoriteVenueEventIds = listOf<Long>()

    var onItemClickListener : ((VenueEvent) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : VenueEventViewHolder {
        val holder = VenueEventViewHolder(parent.context)
        // The click handler is attached only when a holder is created, so a listener set later
        // misses existing holders.
        if (onItemClickListener != null) {
            // The position is read when the click happens, and getOrNull drops clicks whose
            // position is no longer valid, such as -1.
            holder.itemView.setOnClickListener { adapterData.getOrNull(holder.adapterPosition)?.let { onItemClickListener?.invoke(it) } }
        }

        return holder
    }

    override fun onBindViewHolder(holder: VenueEventViewHolder, position: Int) = holder.onBind(adapterData[position]!!, favoriteVenueEventIds)

    override fun getItemCount() = adapterData.size

    /**
     * No notify call is made, so rows show the new ids only when they are next bound.
     */
    fun updateFavoriteVenueEventIds(favoriteVenueEventIds: List<Long>) {
        this.favoriteVenueEventIds = favoriteVenueEventIds
    }
}
