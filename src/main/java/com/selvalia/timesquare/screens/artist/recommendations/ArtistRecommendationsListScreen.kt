/*
 * Shows the shared recommendations list for a single artist. It builds its own view and hands that
 * view's recycler to the base screen. Once the view is created, it sets the artist on the
 * background image.
 */
package com.selvalia.timesquare.screens.artist.recommendations

import androidx.recyclerview.widget.RecyclerView

import com.selvalia.timesquare.models.AppRecommendation
import com.selvalia.timesquare.models.realm.artist.Artist
import com.selvalia.timesquare.screens.recommendations.RecommendationsListScreen

class ArtistRecommendationsListScreen(
        private val artist: Artist,
        title: String,
        recommendations: List<AppRecommendation>
) : RecommendationsListScreen<ArtistRecommendationsListScreenView>(title, recommendations) {
    override fun createView(): ArtistRecommendationsListScreenView {
        return ArtistRecommendationsListScreenView(context)
    }

    override fun viewCreated() {
        super.viewCreated()

        view.backgroundImageView.artist = this.artist
    }

    override fun getRecyclerView(): RecyclerView {
        return view.recyclerView
    }

    override fun onDestroy() {
        super.onDestroy()

        // Unsets the artist given in viewCreated, so the view keeps no artist after the screen is
        // destroyed.
        view.backgroundImageView.artist = null
    }
}
