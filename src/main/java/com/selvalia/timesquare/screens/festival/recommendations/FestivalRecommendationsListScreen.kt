/*
 * Festival-styled version of RecommendationsListScreen. It supplies its own view with the festival
 * background and gives the base class the list through getRecyclerView.
 */
package com.selvalia.timesquare.screens.festival.recommendations

import androidx.recyclerview.widget.RecyclerView
import com.selvalia.timesquare.models.AppRecommendation
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.screens.recommendations.RecommendationsListScreen

class FestivalRecommendationsListScreen(private val festival: Festival, title: String, recommendations: List<AppRecommendation>) : RecommendationsListScreen<FestivalRecommendationsListScreenView>(title, recommendations) {

	override fun createView(): FestivalRecommendationsListScreenView {
		return FestivalRecommendationsListScreenView(context)
	}

	override fun viewCreated() {
		super.viewCreated()

		// Set after the base setup and cleared again in onDestroy, so the two calls form a pair.
		view.backgroundImageView.setFestival(festival)
	}

	override fun getRecyclerView(): RecyclerView? {
		return view.recyclerView
	}

	override fun onDestroy() {
		super.onDestroy()

		view.backgroundImageView.setFestival(null)
	}
}
