/*
 * Builds the venue recommendations view in code with Anko: a full-size venue background image, a
 * tinted overlay above it, and a vertical column with the venue toolbar and a recycler list
 * separated by dividers. The status bar is made translucent and transparent so the image runs
 * beneath it. Each inset update then pushes the toolbar down by the top inset so it is not hidden
 * under the status bar.
 */
package com.selvalia.timesquare.screens.venue.recommendations

import android.content.Context
import android.graphics.Color
import android.view.WindowInsets
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.flexibledivider.HorizontalDividerItemDecoration
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.extensions.venueBackgroundImageView
import com.selvalia.timesquare.screens.base.BaseScreenView
import com.selvalia.timesquare.screens.venue.general.VenueAppToolbar
import com.selvalia.timesquare.screens.venue.general.VenueBackgroundImageView
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.recyclerview.v7.recyclerView

class VenueRecommendationsListScreenView(context: Context) : BaseScreenView(context) {
	lateinit var backgroundImageView: VenueBackgroundImageView
	lateinit var recyclerView: RecyclerView

	init {
		val ankoContext = AnkoContext.create(context, context)
		ankoContext.apply {
			// Children of this frame are stacked in the order they are added, so the overlay tints
			// the image and the column is drawn over both.
			frameLayout {
				backgroundImageView = venueBackgroundImageView(R.drawable.default_background) {
				}.apply {
					layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)
				}
				view {
					backgroundColorResource = R.color.festival_background_overlay
				}.apply {
					layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)
				}
				verticalLayout {
					addView(VenueAppToolbar(this.context))
					recyclerView = recyclerView {
						layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
						// The divider is 1 dp high, and showLastDivider adds one after the last
						// row as well.
						addItemDecoration(
								HorizontalDividerItemDecoration.Builder(context)
										.size(dip(1))
										.showLastDivider()
										.build()
						)
					}.apply {
						layoutParams = LinearLayout.LayoutParams(matchParent, matchParent)
					}
				}
			}.apply {
				lparamsMargin(matchParent, matchParent)
			}
		}

		// Both lateinit fields have been assigned inside the builder above by this point, so they
		// are usable once the constructor returns.
		setupView(ankoContext.view)
		setStatusbarTranslucent(true)
		setStatusbarColor(Color.TRANSPARENT)
	}

	override fun updateStatusBarView(windowInsets: WindowInsets?) {
		super.updateStatusBarView(windowInsets)

		// With null insets the margin falls back to 0, and requestLayout makes the changed margin
		// take effect.
		toolbar?.lparamsMargin?.topMargin = windowInsets?.systemWindowInsetTop ?: 0
		toolbar?.requestLayout()
	}
}
