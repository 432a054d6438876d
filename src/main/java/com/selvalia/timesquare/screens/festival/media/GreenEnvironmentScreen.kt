/*
 * Fills a GreenEnvironmentScreenView from one FestivalGreenEnvironment. It sets two banners, two
 * number-and-unit pairs, a title and an HTML body, plus an optional background image fetched with
 * Picasso.
 */
package com.selvalia.timesquare.screens.festival.media

import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.fallback
import com.selvalia.timesquare.extensions.setHtmlText
import com.selvalia.timesquare.models.realm.festival.FestivalGreenEnvironment
import com.selvalia.timesquare.screens.base.BaseScreen
import com.squareup.picasso.Picasso
import nl.selvalia.selvalia_extensions.drawable

/**
 * The festival's sustainability page, opened from the badge on the media tab.
 */
class GreenEnvironmentScreen(private val greenEnvironment: FestivalGreenEnvironment) : BaseScreen<GreenEnvironmentScreenView>() {

	override fun createView(): GreenEnvironmentScreenView {
		return GreenEnvironmentScreenView(context)
	}

	override fun viewCreated() {
		super.viewCreated()

		setupToolbar(true, "")
		view.toolbar?.navigationIcon = context.drawable(R.drawable.ic_back_white)

		view.banner1TextView.text = greenEnvironment.banner1
		view.banner2TextView.text = greenEnvironment.banner2
		view.number1TextView.text = greenEnvironment.number1
		view.unit1TextView.text = greenEnvironment.unit1
		view.number2TextView.text = greenEnvironment.number2
		view.unit2TextView.text = greenEnvironment.unit2
		view.titleTextView.text = greenEnvironment.title
		view.textTextView.setHtmlText(greenEnvironment.text, navigator)

		// Without an image of its own the page keeps the green background.
		if (greenEnvironment.imageUrl.isNotBlank()) {
			// Picasso loads asynchronously into backgroundImageView; green_background is passed to
			// the fallback extension for this request.
			Picasso.get().load(greenEnvironment.imageUrl).fallback(R.drawable.green_background).into(view.backgroundImageView)
		}
	}
}
