/*
 * Lists a festival artist's gigs in a RecyclerView with a collapsible layout. Collapsed, it shows
 * one gig row (the first upcoming gig, or else the first gig) and then a show-more row. Expanded,
 * it shows every gig and then the show-more row. isExpanded drives getItemCount, getItemViewType
 * and onBindViewHolder together, so the three must agree on where the show-more row sits.
 * updateData and updateDesign store the data and styling that every bind reads. Tapping the
 * show-more row flips isExpanded, and expand or collapse then dispatches a DiffUtil result between
 * the one-gig list and the full list.
 */
package com.selvalia.timesquare.screens.festival.artists

import android.graphics.Typeface
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.selvalia.timesquare.adapters.EmptyAdapter
import com.selvalia.timesquare.customviews.TSImageButton
import com.selvalia.timesquare.models.realm.festival.FestivalGig
import com.selvalia.timesquare.models.realm.festival.FestivalMapItem

class FestivalGigDetailAdapter : EmptyAdapter<RecyclerView.ViewHolder>() {
    private var adapterData: List<FestivalGig> = emptyList()
    /**
     * Ids of favorited gigs; a gig row is bound as favorite when its id is in this list.
     */
    private var favoriteGigIds: List<Long> = emptyList()
    /**
     * Map items checked on bind to decide whether a gig's stage appears on the festival map.
     */
    private var gigFestivalMapItems: List<FestivalMapItem> = emptyList()

    /**
     * Starts false and is flipped only by a click on the show-more row.
     */
    private var isExpanded = false

    /**
     * Styling set by updateDesign and applied to each gig row on bind; until then colors are zero
     * and typefaces are the default.
     */
    private var dateTimeColor = 0
    private var dateTimeFont: Typeface = Typeface.DEFAULT
    private var locationColor = 0
    private var locationFont: Typeface = Typeface.DEFAULT
    private var ticketBackgroundColor = 0
    private var ticketForegroundColor = 0
    private var ticketFont: Typeface = Typeface.DEFAULT
    private var favoriteBackgroundColor = 0
    private var favoriteForegroundColor = 0
    private var favoriteFont: Typeface = Typeface.DEFAULT
    private var showAllPerformancesColor = 0
    private var showAllPerformancesFont: Typeface = Typeface.DEFAULT
    /**
     * Each callback receives the gig of the tapped row; a tap does nothing while the callback is
     * null.
     */
    var onFavoriteClickListener: ((festivalGig: FestivalGig) -> Unit)? = null
    var onTicketClickListener: ((festivalGig: FestivalGig) -> Unit)? = null
    var onStageClickListener: ((festivalGig: FestivalGig) -> Unit)? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Any view type other than GIG builds a show-more row.
        return if (viewType == GIG) {
            FestivalGigViewHolder(context = parent.context)
        } else {
            ShowMoreGigsViewHolder(context = parent.context)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == GIG) {
            // Collapsed, only position 0 is a gig row, so it shows the first upcoming gig;
            // adapterData[position] is used only when no gig is upcoming.
            val gig = if (isExpanded) adapterData[position] else
                getFirstUpcomingGig() ?: adapterData[position]
            val festivalStageIsOnMap: Boolean = if (gigFestivalMapItems.isNotEmpty()) {
                // A stage counts as mapped only when a map item has type festivalStage and an
                // objectId equal to the gig's stageId.
                gigFestivalMapItems.any { it.type == "festivalStage" && it.objectId == gig.stageId }
            } else {
                false
            }
            (holder as FestivalGigViewHolder).onBind(
                item = gig,
                isFavorite = favoriteGigIds.contains(gig.id),
                hasMapItem = festivalStageIsOnMap
            )

            val festivalGigViewHolderView = holder.view
            festivalGigViewHolderView.updateDesign(
                dateTimeColor = dateTimeColor,
                dateTimeFont = dateTimeFont,
                locationColor = locationColor,
                locationFont = locationFont,
                ticketBackgroundColor = ticketBackgroundColor,
                ticketForegroundColor = ticketForegroundColor,
                ticketFont = ticketFont,
                favoriteBackgroundColor = favoriteBackgroundColor,
                favoriteForegroundColor = favoriteForegroundColor,
                favoriteFont = favoriteFont
            )

            // Listeners are set again on every bind because holders are recycled, and each lambda
            // captures the gig of this bind rather than the holder's earlier row.
            festivalGigViewHolderView.favoriteTSImageButton.setOnCheckedChangeListener(
                object : TSImageButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(isChecked: Boolean) {
                        onFavoriteClickListener?.invoke(gig)
                    }
                }
            )
            festivalGigViewHolderView.ticketTSImageButton.setOnClickListener {
                onTicketClickListener?.invoke(gig)
            }

            festivalGigViewHolderView.infoBanner.bottomTextView.setOnClickListener {
                onStageClickListener?.invoke(gig)
            }
        } else if (getItemViewType(position) == SHOW_MORE) {
            (holder as ShowMoreGigsViewHolder).onBind(adapterData.size, isExpanded)
            holder.onBindDesign(showAllPerformancesColor, showAllPerformancesFont)
            holder.itemView.setOnClickListener {
                // The flag flips before the diff is dispatched, so item count and view types
                // already describe the new layout.
                isExpanded = !isExpanded
                if (!isExpanded) collapse() else expand()
            }
        }
    }

    private fun getFirstUpcomingGig(): FestivalGig? =
        (if (adapterData.size == 1) adapterData[0] else
            adapterData.firstOrNull {
                // endTimestamp is treated as seconds and scaled to milliseconds, so 1000 becomes
                // 1000000 before it is compared with the current time. A single gig is returned
                // even if it has ended; an empty list, or one with no unfinished gig, yields null.
                it.endTimestamp * 1000 > System.currentTimeMillis()
            })

    companion object GigHolderViewType {
        /**
         * view type
         */
        const val GIG = 1

        /**
         * view type
         */
        const val SHOW_MORE = 2
    }

    override fun getItemCount(): Int {
        return if (isExpanded) {
            1 + adapterData.size
        } else {
            // Collapsed, no gigs give no rows, one gig gives one gig row with no show-more row,
            // and more gigs give one gig row plus the show-more row. Expanded with 3 gigs gives 4
            // rows.
            if (adapterData.size == 1) 1 else
                if (adapterData.size == 0) 0 else
                    2
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Here the show-more row follows all gigs at position adapterData.size; with one collapsed
        // gig, that position lies past the single row.
        return if (isExpanded || adapterData.size == 1) {
            if (position == adapterData.size) SHOW_MORE else GIG
        } else {
            if (position == 0) GIG else SHOW_MORE
        }
    }

    fun updateData(
        gigs: List<FestivalGig>,
        faveGigIds: List<Long>,
        festivalMapItems: List<FestivalMapItem>
    ) {
        this.favoriteGigIds = faveGigIds

        val oldList = this.adapterData
        this.adapterData = gigs
        this.gigFestivalMapItems = festivalMapItems
        // Only gig rows are diffed. The "show more" row is not part of either list. Collapsed, the
        // rows are not the gig list, so they are redrawn instead.
        val diffUtil = FestivalGigAdapterDiffUtil(oldList, this.adapterData)
        val diffResult = DiffUtil.calculateDiff(diffUtil)
        if (isExpanded) diffResult.dispatchUpdatesTo(this) else notifyDataSetChanged()
    }

    fun collapse() {
        val prev: List<FestivalGig> = adapterData
        val next: List<FestivalGig> =
            listOf(getFirstUpcomingGig() ?: adapterData[0])
        // Diffing the full list against the one shown gig removes the other gig rows; for example,
        // [A, B, C] with B upcoming removes A and C and rebinds B.
        val diffUtil = FestivalGigAdapterDiffUtil(prev, next)
        val diffResult = DiffUtil.calculateDiff(diffUtil)
        diffResult.dispatchUpdatesTo(this)
        // The show-more row now sits at position 1; rebinding it refreshes it for the new state.
        notifyItemChanged(1)
    }

    fun expand() {
        val prev: List<FestivalGig> =
            listOf(getFirstUpcomingGig() ?: adapterData[0])
        val next: List<FestivalGig> = adapterData
        val diffUtil = FestivalGigAdapterDiffUtil(prev, next)
        val diffResult = DiffUtil.calculateDiff(diffUtil)
        diffResult.dispatchUpdatesTo(this)
        // After expanding, the show-more row sits at position adapterData.size, after every gig.
        notifyItemChanged(adapterData.size)
    }

    fun updateDesign(
        dateTimeColor: Int,
        dateTimeFont: Typeface,
        locationColor: Int,
        locationFont: Typeface,
        ticketBackgroundColor: Int,
        ticketForegroundColor: Int,
        ticketFont: Typeface,
        favoriteBackgroundColor: Int,
        favoriteForegroundColor: Int,
        favoriteFont: Typeface,
        showAllPerformancesColor: Int,
        showAllPerformancesFont: Typeface
    ) {
        this.dateTimeColor = dateTimeColor
        this.dateTimeFont = dateTimeFont
        this.locationColor = locationColor
        this.locationFont = locationFont
        this.ticketBackgroundColor = ticketBackgroundColor
        this.ticketForegroundColor = ticketForegroundColor
        this.ticketFont = ticketFont
        this.favoriteBackgroundColor = favoriteBackgroundColor
        this.favoriteForegroundColor = favoriteForegroundColor
        this.favoriteFont = favoriteFont
        this.showAllPerformancesColor = showAllPerformancesColor
        this.showAllPerformancesFont = showAllPerformancesFont

        // Styling is read only at bind time, so every row is rebound to pick it up.
        notifyDataSetChanged()
    }

    class FestivalGigAdapterDiffUtil(
        private val oldList: List<FestivalGig>,
        private val newList: List<FestivalGig>
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int {
            return oldList.size
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldGig = oldList.getOrNull(oldItemPosition)
            val newGig = newList.getOrNull(newItemPosition)

            // Rows match by gig id; two out-of-range positions both give null and compare equal.
            return oldGig?.id == newGig?.id
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Always false, so every matched row gets a change event and is rebound with current
            // favorite, map and style data.
            return false
        }
    }
}
