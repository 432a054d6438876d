/*
 * Feeds a RecyclerView list of festival artists, each row marking whether the artist is a
 * favorite. updateItems swaps in the new list, diffs old against new by artist id and dispatches
 * the changes, then stores the favorite ids that onBindViewHolder hands to each holder. A click
 * maps the holder's current position back to an artist for onItemClickListener.
 */
package com.selvalia.timesquare.screens.festival.vote

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.selvalia.timesquare.adapters.EmptyAdapter
import com.selvalia.timesquare.extensions.shouldAnimateTop
import com.selvalia.timesquare.models.realm.festival.FestivalArtist

class FestivalArtistVoteAdapter(private val context: Context): EmptyAdapter<FestivalArtistVoteViewHolder>() {

    private var items: List<FestivalArtist> = ArrayList()
    private var faveArtistIds: List<Long> = ArrayList()
    var onItemClickListener: ((FestivalArtist) -> Unit)? = null

    override fun isEmpty(): Boolean {
        return items.isEmpty()
    }

    fun updateItems(allFestivalArtists: List<FestivalArtist>, allFavoriteArtist: List<FestivalArtist>) {
        val oldItems = items
        items = allFestivalArtists
        // Read before the updates are dispatched, so it reflects the list's scroll state before
        // the change; when true, the list returns to position 0 afterwards.
        val shouldAnimateTop = shouldAnimateTop(recyclerView)
        val diffCallback = FestivalArtistVoteDiffCallback(oldItems, items)
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        diffResult.dispatchUpdatesTo(this)
        // Only ids are kept, so a row's favorite check compares ids, not artist objects.
        faveArtistIds = allFavoriteArtist.map { it.id }
        if (shouldAnimateTop) {
            recyclerView.scrollToPosition(0)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FestivalArtistVoteViewHolder {
        val holder = FestivalArtistVoteViewHolder(parent.context)
        holder.itemView.setOnClickListener {
            // A holder whose item was just removed can report NO_POSITION (-1); returning early
            // keeps items from being indexed with it.
            if (holder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            onItemClickListener?.let {
                it(items[holder.adapterPosition])
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: FestivalArtistVoteViewHolder, position: Int) {
        holder.onBind(items[position], faveArtistIds)
    }

    override fun getItemCount(): Int {
        return items.count()
    }

    class FestivalArtistVoteDiffCallback(private val oldList: List<FestivalArtist>, private val newList: List<FestivalArtist>): DiffUtil.Callback() {

        override fun getOldListSize(): Int {
            return oldList.size
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]
            return oldItem.id == newItem.id
        }

        /**
         * Every pair matched by id counts as changed, so each kept row is rebound: ids [1, 2] then
         * [2, 3] give a removal of 1, an insert of 3 and a change for 2.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Just reloading view with every data update by default
            return false
        }
    }
}
