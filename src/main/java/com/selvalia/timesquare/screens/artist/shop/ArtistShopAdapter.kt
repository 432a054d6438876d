/*
 * Binds Realm-backed shop items to rows, using each item's id as a stable row id and passing row
 * taps to an optional listener.
 */
package com.selvalia.timesquare.screens.artist.shop

import android.view.ViewGroup

import com.selvalia.timesquare.adapters.BaseRealmAdapter
import com.selvalia.timesquare.models.realm.artist.ArtistShopItem

import io.realm.RealmResults

class ArtistShopAdapter(adapterData: RealmResults<ArtistShopItem>) : BaseRealmAdapter<ArtistShopItem, ArtistShopItemViewHolder>(adapterData) {
    var onItemClickListener: ((artistShopItem: ArtistShopItem) -> Unit)? = null

    init {
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArtistShopItemViewHolder {
        val holder = ArtistShopItemViewHolder(parent.context)

        // The click handler is installed only if a listener is already set when the holder is
        // created. The item is looked up by adapterPosition at tap time, and getOrNull ignores
        // taps without a valid position, such as -1.
        onItemClickListener?.let {
            holder.itemView.setOnClickListener { view ->
                adapterData.getOrNull(holder.adapterPosition)?.let { artistShopItem ->
                    onItemClickListener?.invoke(artistShopItem)
                }
            }
        }

        return holder
    }

    override fun onBindViewHolder(holder: ArtistShopItemViewHolder, position: Int) {
        holder.onBind(adapterData[position]!!)
    }

    override fun getItemCount(): Int {
        return adapterData.size
    }

    override fun getItemId(position: Int): Long {
        return adapterData[position]!!.id
    }
}
