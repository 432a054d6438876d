/*
 * Builds the festival-mode shell as one Anko view tree. A full-screen background image and a color
 * overlay sit at the bottom. Above them is a column in which the tab content container takes all
 * height left over by a 1dp border and the tab bar. The toolbar, the deeplink welcome overlay and
 * a hidden progress wheel are stacked on top in that order. The finished tree goes to the base
 * view through setupView. The status bar is made translucent and transparent, which is why
 * updateStatusBarView shifts the toolbar down by the top inset.
 */
package com.selvalia.timesquare.screens.festival.tabbar

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.WindowInsets
import android.widget.FrameLayout

import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.ProgressWheel
import com.selvalia.timesquare.customviews.TSTabBarView
import com.selvalia.timesquare.extensions.festivalBackgroundImageView
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.extensions.progressWheel
import com.selvalia.timesquare.screens.artist.tabbar.ArtistAppScreenView
import com.selvalia.timesquare.screens.base.BaseScreenView
import com.selvalia.timesquare.screens.festival.general.FestivalAppToolbar
import com.selvalia.timesquare.screens.festival.general.FestivalBackgroundImageView

import org.jetbrains.anko.AnkoContextImpl
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view

/**
 * The festival shell (twin of ArtistAppScreenView): the festival background, the tab container
 * over a line and the tab bar, the toolbar, the deeplink welcome overlay and the loader.
 */
class FestivalAppScreenView(context: Context) : BaseScreenView(context) {

	/**
	 * These fields are all assigned inside init while the tree is built, so they can be read once
	 * construction has finished.
	 */
	lateinit var deeplinkInfoLinearLayout: ArtistAppScreenView.DeepLinkInfoLinearLayout
	lateinit var backgroundImageView: FestivalBackgroundImageView
	lateinit var containerView: FrameLayout
	lateinit var tabBarView: TSTabBarView
	lateinit var tabBarTopLineView: View
	lateinit var progressWheel: ProgressWheel

	override fun updateStatusBarView(windowInsets: WindowInsets?) {
		super.updateStatusBarView(windowInsets)
		// The status bar is translucent, so the toolbar is pushed below it.
		toolbar?.lparamsMargin?.topMargin = windowInsets?.systemWindowInsetTop ?: 0
		// Editing the layout params in place does not start a layout pass, so requestLayout is
		// needed before the new top margin shows.
		toolbar?.requestLayout()
	}

	init {
		// With setContentView false the tree is built without being attached anywhere; ui.view is
		// handed to setupView afterwards.
		val ui = AnkoContextImpl(context, context, false)
		with(ui) {
			frameLayout {
				backgroundImageView = festivalBackgroundImageView().lparams(matchParent, matchParent)

				view {
					backgroundColorResource = R.color.festival_background_overlay
				}.lparams(matchParent, matchParent)

				verticalLayout {
					containerView = frameLayout {
						// The id lets the container be found by id. A height of 0 with weight 1
						// gives it all the height left after the 1dp line and the tab bar.
						id = R.id.container
					}.lparams(matchParent, 0, 1f)

					tabBarTopLineView = view {
						backgroundColorResource = R.color.festival_tabbar_border
					}.lparams(matchParent, dip(1))

					tabBarView = ankoView({ TSTabBarView(it) }, theme = 0) {
						id = R.id.festival_navigation
					}.lparams(matchParent)
				}.lparams(matchParent, matchParent)

				// It is added after the column, so it draws above the tab content; no lparams are
				// set here.
				ankoView({ FestivalAppToolbar(this@frameLayout.context) }, theme = 0) {}

				// Drawn over the tabs and the toolbar while shown; the loader stays on top.
				deeplinkInfoLinearLayout = ankoView({ ArtistAppScreenView.DeepLinkInfoLinearLayout(it) }, theme = 0) {
					textTextView.text = context.getString(R.string.splash_deeplink_festival_text)
				}.lparams(matchParent, matchParent)

				// It starts GONE, so nothing covers the screen until the wheel is shown.
				progressWheel = progressWheel {
					visibility = View.GONE
				}
			}.lparamsMargin(matchParent, matchParent)
		}
		setupView(ui.view)

		// A translucent, transparent status bar lets the background image run behind it, and
		// updateStatusBarView keeps the toolbar clear of it.
		setStatusbarTranslucent(true)
		setStatusbarColor(Color.TRANSPARENT)
	}
}
