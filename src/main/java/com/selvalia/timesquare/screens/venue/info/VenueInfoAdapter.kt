/*
 * Binds Realm query results of VenueInfo to rows and can report which item was tapped. Stable ids
 * come from each item's id.
 */
package com.selvalia.timesquare.screens.venue.info

import android.view.ViewGroup
import com.selvalia.timesquare.adapters.BaseRealmAdapter
import com.selvalia.timesquare.models.realm.venue.VenueInfo
import io.realm.RealmResults

class VenueInfoAdapter(adapterData: RealmResults<VenueInfo>) :
        BaseRealmAdapter<VenueInfo, VenueInfoViewHolder>(adapterData) {


    var onItemClickListener: ((VenueInfo) -> Unit)? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VenueInfoViewHolder {
        val context = parent.context
        val holder = VenueInfoViewHolder(context)

        // The listener is checked only when a holder is created, so it must be set before rows are
        // built. At click time getOrNull returns null for an out-of-range position such as -1, and
        // that tap is ignored.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener {
                val item = adapterData.getOrNull(holder.adapterPosition)
                if (item != null) {
                    onItemClickListener?.invoke(item)
                }
            }
        }

        return holder
    }


    override fun onBindViewHolder(holder: VenueInfoViewHolder, position: Int) {
        val venueInfo = adapterData[position]!!
        holder.onBind(venueInfo)
    }


    override fun getItemCount(): Int {
        return adapterData.size
    }


    init {
        // With stable ids, RecyclerView can match rows across data changes using the ids from
        // getItemId.
        setHasStableIds(true)
    }


    override fun getItemId(position: Int): Long {
        val venueInfo = adapterData[position]
        return venueInfo!!.id
    }

}
