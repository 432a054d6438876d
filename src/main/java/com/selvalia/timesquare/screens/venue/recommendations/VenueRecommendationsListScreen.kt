/*
 * Shows a venue's recommendations using the shared recommendations list screen with a venue-styled
 * view. It points the view's background image at the venue once the view exists and clears it
 * again on destroy.
 */
package com.selvalia.timesquare.screens.venue.recommendations

import androidx.recyclerview.widget.RecyclerView
import com.selvalia.timesquare.models.AppRecommendation
import com.selvalia.timesquare.models.realm.venue.Venue
import com.selvalia.timesquare.screens.recommendations.RecommendationsListScreen

class VenueRecommendationsListScreen(private val venue: Venue, title: String, recommendations: List<AppRecommendation>) : RecommendationsListScreen<VenueRecommendationsListScreenView>(title, recommendations) {

	override fun createView(): VenueRecommendationsListScreenView {
		return VenueRecommendationsListScreenView(context)
	}

	override fun viewCreated() {
		super.viewCreated()

		view.backgroundImageView.setVenue(venue)
	}

	override fun getRecyclerView(): RecyclerView? {
		return view.recyclerView
	}

	override fun onDestroy() {
		super.onDestroy()

		// Reverses the setVenue call from viewCreated, after the base teardown has run.
		view.backgroundImageView.setVenue(null)
	}
}
