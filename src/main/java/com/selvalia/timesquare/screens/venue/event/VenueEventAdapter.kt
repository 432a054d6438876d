/*
 * Builds a flat list for a RecyclerView of venue events, where each entry pairs a view type with a
 * payload: a section title string or a VenueEvent. updateItems rebuilds that list as an optional
 * favorites section followed by an all-events section. It then diffs the new list against the
 * previous one, dispatches the changes and scrolls to the top if shouldAnimateTop returned true
 * before the update. Item rows are bound with the list of favorite ids so each row can show its
 * favorite state, and taps are forwarded with the event at the holder's current position.
 */
package com.selvalia.timesquare.screens.venue.event

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.selvalia.timesquare.R
import com.selvalia.timesquare.adapters.EmptyAdapter
import com.selvalia.timesquare.extensions.shouldAnimateTop
import com.selvalia.timesquare.models.realm.venue.VenueEvent

class VenueEventAdapter(private val context: Context) : EmptyAdapter<RecyclerView.ViewHolder>() {

    companion object {
        const val VIEWTYPE_ITEM = 1
        const val VIEWTYPE_SECTION = 2
    }

    /**
     * Each pair holds a view type constant and either a String title (VIEWTYPE_SECTION) or a
     * VenueEvent (VIEWTYPE_ITEM); binding and click handling cast the payload based on that type.
     */
    private var items = ArrayList<Pair<Int, Any>>()
    private var favoriteEventIds = listOf<Long>()

    var onItemClickListener: ((VenueEvent) -> Unit)? = null

    override fun isEmpty(): Boolean {
        return items.size == 0
    }

    fun updateItems(context: Context,
                    allVenueEvents: List<VenueEvent>,
                    favoriteVenueEvents: List<VenueEvent>,
                    showFavoriteSection: Boolean) {

        val old = items
        val new = ArrayList<Pair<Int, Any>>()

        if (showFavoriteSection && favoriteVenueEvents.isNotEmpty()) {
            new.add(VIEWTYPE_SECTION to context.getString(R.string.lineup_section_favorites))
            favoriteVenueEvents.forEach {
                new.add(VIEWTYPE_ITEM to it)
            }
        }

        // Ids are taken even when the favorites section is hidden, so rows in the all-events
        // section can still show their favorite state.
        favoriteEventIds = favoriteVenueEvents.map { it.id }

        if (allVenueEvents.isNotEmpty()) {
            new.add(VIEWTYPE_SECTION to context.getString(R.string.events))
            allVenueEvents.forEach {
                new.add(VIEWTYPE_ITEM to it)
            }
        }

        // Read before the update is dispatched, so it reflects the scroll state of the list as it
        // was before the update.
        val animateTop = recyclerView.shouldAnimateTop()

        val diff = DiffUtil.calculateDiff(VenueEventDiffCallback(old, new))

        // Replaced before dispatchUpdatesTo so that any bind triggered by the dispatched
        // notifications reads the new list rather than the old one.
        items = new
        diff.dispatchUpdatesTo(this)

        if (animateTop) {
            recyclerView.scrollToPosition(0)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEWTYPE_SECTION) {
            return VenueEventViewHolder.VenueEventTitleViewHolder(parent.context)
        } else {
            val holder = VenueEventViewHolder(parent.context)
            holder.itemView.setOnClickListener {
                // A holder that is being removed or is not yet laid out reports NO_POSITION (-1),
                // and indexing items with it would throw.
                if (holder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                onItemClickListener?.invoke(items[holder.adapterPosition].second as VenueEvent)
            }
            return holder
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is VenueEventViewHolder.VenueEventTitleViewHolder) {
            holder.onBind(items[position].second as String)
        } else if (holder is VenueEventViewHolder) {
            holder.onBind(items[position].second as VenueEvent, favoriteEventIds)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].first
    }

    class VenueEventDiffCallback(private val oldList: List<Pair<Int, Any>>,
                                 private val newList: List<Pair<Int, Any>>) : DiffUtil.Callback() {
        override fun getOldListSize(): Int {
            return oldList.size
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        /**
         * Rows match only when their view types agree. Events match by id and both objects must be
         * valid, so an invalidated Realm object never matches. Sections match by title text, so
         * the favorites header and the events header are told apart by their strings. An event
         * that is both a favorite and listed under all events appears twice with the same id.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val old = oldList[oldItemPosition]
            val new = newList[newItemPosition]

            val viewType = old.first
            if (viewType != new.first) {
                return false
            }

            when(viewType) {
                VIEWTYPE_ITEM -> {
                    val o = old.second as VenueEvent
                    val n = new.second as VenueEvent

                    return (o.isValid && n.isValid && o.id == n.id)
                }
                VIEWTYPE_SECTION -> {
                    return old.second as String == new.second as String
                }
                else -> return false
            }
        }

        /**
         * Matched section rows count as unchanged, while matched event rows always count as
         * changed, so every event row is rebound on each update and its favorite mark is
         * refreshed.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val old = oldList[oldItemPosition]
            val viewType = old.first
            if (viewType == VIEWTYPE_SECTION) {
                return true
            }
            return false
        }
    }
}
