/*
 * Base for screens that show a fixed list of app recommendations under a titled toolbar with a
 * back icon. Once the view exists, it gives a shared adapter to the subclass's recycler view and
 * fills it with the list passed at construction. Taps are routed to a festival, venue or artist
 * screen by the recommendation's type.
 */
package com.selvalia.timesquare.screens.recommendations

import androidx.recyclerview.widget.RecyclerView
import com.selvalia.timesquare.R
import com.selvalia.timesquare.models.AppRecommendation
import com.selvalia.timesquare.screens.artist.tabbar.ArtistAppScreen
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.screens.base.BaseScreenView
import com.selvalia.timesquare.screens.festival.tabbar.FestivalAppScreen
import com.selvalia.timesquare.screens.venue.tabbar.VenueAppScreen
import nl.selvalia.selvalia_extensions.drawable

abstract class RecommendationsListScreen<T : BaseScreenView>(private val title: String,
                                                             private val recommendations: List<AppRecommendation>): BaseScreen<T>() {
    /**
     * Subclasses supply the list view. A null result leaves the adapter unattached, but items are
     * still loaded into it.
     */
    abstract fun getRecyclerView(): RecyclerView?

    val adapter = RecommendationsListAdapter()

    override fun viewCreated() {
        super.viewCreated()

        setupToolbar(true, title)
        view.toolbar?.navigationIcon = drawable(context, R.drawable.ic_back_grey)

        getRecyclerView()?.adapter = adapter
        adapter.updateItems(context, recommendations)
        adapter.onItemClickListener = { onItemClicked(it) }
    }

    /**
     * Flags are checked in order festival, venue, artist, so the first match wins. A
     * recommendation with none of these flags causes no navigation. Subclasses may override to
     * change the target.
     */
    open fun onItemClicked(recommendation: AppRecommendation) {
        when {
            recommendation.isTypeFestival -> navigator.navigateTo(FestivalAppScreen(recommendation.id))
            recommendation.isTypeVenue -> navigator.navigateTo(VenueAppScreen(recommendation.id))
            recommendation.isTypeArtist -> navigator.navigateTo(ArtistAppScreen(recommendation.id))
        }
    }
}
