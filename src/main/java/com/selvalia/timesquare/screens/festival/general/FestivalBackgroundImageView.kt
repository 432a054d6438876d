/*
 * Setting a festival moves this view's design listener to that festival's design manager and loads
 * its background at once. From then on, the manager's calls to updateDesign reload the image. The
 * image is drawn cropped, aligned by the given alignment (TOP by default).
 */
package com.selvalia.timesquare.screens.festival.general

import android.content.Context

import com.squareup.picasso.Picasso
import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.AlignedCropImageView
import com.selvalia.timesquare.extensions.fallback
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.utils.DesignManager
import com.selvalia.timesquare.utils.FestivalDesignManager

/**
 * Shows the background image of the festival's design (default_background until one loads) and
 * follows design updates while a festival is set. Null detaches it.
 */
class FestivalBackgroundImageView(context: Context, alignment: Int = AlignedCropImageView.Alignment.TOP) : AlignedCropImageView(context, alignment = alignment), FestivalDesignManager.IDesignable {

	private var designManager: FestivalDesignManager? = null

	init {
		setImageResource(R.drawable.default_background)
	}

	@set:JvmName("assignFestival")
	var festival: Festival? = null
		set(value) {
			// Unregistering from the previous manager before switching stops the old festival's
			// design updates from reaching this view.
			designManager?.removeUpdateListener(this)
			field = value
			designManager = value?.let { DesignManager.shared.getFestivalDesignManager(it.id) }
			designManager?.addUpdateListener(this)
			updateDesign()
		}

	/**
	 * The property setter is renamed to assignFestival on the JVM because its default name would
	 * clash with this explicit setFestival method.
	 */
	fun setFestival(festival: Festival?) { this.festival = festival }

	override fun updateDesign() {
		// With no festival set nothing is loaded, so the image shown last stays in place.
		designManager?.let {
			Picasso.get()
					.load(it.backgroundImageUrl.takeIf { url -> url.isNotBlank() })
					.fallback(R.drawable.default_background)
					.into(this)
		}
	}
}
