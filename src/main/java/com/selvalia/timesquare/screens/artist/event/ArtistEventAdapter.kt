/*
 * Turns a list of artist events into RecyclerView rows and animates changes between successive
 * lists. updateItems builds a flat list of (view type, payload) pairs, a section title followed by
 * one row per event, and diffs it against the previous list with DiffUtil. onCreateViewHolder and
 * onBindViewHolder read that same list by position. Button taps in a row go to the two nullable
 * callbacks, which the owning screen assigns.
 */
package com.selvalia.timesquare.screens.artist.event

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.selvalia.timesquare.R
import com.selvalia.timesquare.adapters.EmptyAdapter
import com.selvalia.timesquare.extensions.shouldAnimateTop
import com.selvalia.timesquare.models.realm.artist.ArtistEvent

class ArtistEventAdapter(private val context: Context) : EmptyAdapter<RecyclerView.ViewHolder>() {

    companion object {
        const val VIEWTYPE_ITEM = 1
        const val VIEWTYPE_SECTION = 2
    }

    var onTimeSquareButtonClicked: ((ArtistEvent) -> Unit)? = null
    var onTicketButtonClicked: ((ArtistEvent) -> Unit)? = null

    /**
     * Each pair holds a view type constant and its payload, a String title for section rows or an
     * ArtistEvent for item rows; updateItems replaces the whole list.
     */
    private var items: ArrayList<Pair<Int, Any>> = arrayListOf()

    /**
     * For example, 3 events give 4 rows (title plus 3 events), while no events give 0 rows, with
     * no title, so isEmpty returns true.
     */
    fun updateItems(context: Context, events: List<ArtistEvent>) {
        val oldItems = items
        val newItems = arrayListOf<Pair<Int, Any>>()

        if (events.isNotEmpty()) {
            newItems.add(VIEWTYPE_SECTION to context.getString(R.string.events))
            events.forEach {
                newItems.add(VIEWTYPE_ITEM to it)
            }
        }

        // This is evaluated before the diff is dispatched, so it reflects the list as it was
        // before this update.
        val shouldScrollToTop = shouldAnimateTop(recyclerView)
        // The diff compares the list still held in items with the new list, and items must be
        // swapped before dispatching because dispatch triggers binds that read items.
        val result = DiffUtil.calculateDiff(ArtistEventDiffCallback(oldItems, newItems))
        items = newItems
        result.dispatchUpdatesTo(this)

        if (shouldScrollToTop) {
            recyclerView.scrollToPosition(0)
        }
    }

    override fun isEmpty(): Boolean {
        return items.isEmpty()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEWTYPE_SECTION -> ArtistEventViewHolder.ArtistEventTitleViewHolder(parent.context)
            else -> ArtistEventViewHolder(parent.context)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ArtistEventViewHolder.ArtistEventTitleViewHolder) {
            holder.onBind(items[position].second as String)
        } else if (holder is ArtistEventViewHolder) {
            val event = items[position].second as ArtistEvent
            // The lambdas read the callback properties at click time, so callbacks assigned after
            // binding still take effect.
            holder.onBind(event, { onTimeSquareButtonClicked?.invoke(event) }, { onTicketButtonClicked?.invoke(event) })
        }
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = items[position].first

    class ArtistEventDiffCallback(
            private val oldList: List<Pair<Int, Any>>,
            private val newList: List<Pair<Int, Any>>
    ) : DiffUtil.Callback() {

        override fun getOldListSize() = oldList.size

        override fun getNewListSize() = newList.size

        /**
         * Rows of different view types never match, and titles match by text. Events match by id
         * only when both Realm objects are still valid, since reading fields of a deleted Realm
         * object throws.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val old = oldList[oldItemPosition]
            val new = newList[newItemPosition]

            if (old.first != new.first) {
                return false
            }

            return when (old.first) {
                VIEWTYPE_SECTION -> old.second as String == new.second as String
                VIEWTYPE_ITEM -> (old.second as ArtistEvent).isValid && (new.second as ArtistEvent).isValid && (old.second as ArtistEvent).id == (new.second as ArtistEvent).id
                else -> false
            }
        }

        /**
         * DiffUtil calls this only for rows that already match, so a section title is unchanged by
         * definition, while event rows always report changed so they rebind on every update.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val old = oldList[oldItemPosition]

            return when (old.first) {
                VIEWTYPE_ITEM -> false
                VIEWTYPE_SECTION -> true
                else -> false
            }
        }
    }
}
