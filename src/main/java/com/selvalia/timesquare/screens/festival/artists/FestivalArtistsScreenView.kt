/*
 * Builds the line-up layout in code with Anko: the toolbar, the tab bar, and two lists stacked in
 * one frame that fills the rest. The members list starts hidden, so the artists list shows first.
 * The screen reaches each part through the lateinit fields, which init assigns before anyone can
 * read them. The view draws translucent under the status bar, then offsets the toolbar by the top
 * inset.
 */
package com.selvalia.timesquare.screens.festival.artists

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.WindowInsets

import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.screens.base.BaseScreenView
import com.selvalia.timesquare.screens.festival.general.FestivalAppToolbar
import com.selvalia.timesquare.screens.festival.views.FestivalTopTabBarView

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

/**
 * The line-up tab: toolbar, the artists / artist members tab bar and one list per tab.
 */
class FestivalArtistsScreenView(context: Context) : BaseScreenView(context) {

	lateinit var festivalAppToolbar: FestivalAppToolbar
	lateinit var topTabBar: FestivalTopTabBarView
	lateinit var artistsListView: FestivalArtistsTabListView
	lateinit var artistMembersListView: FestivalArtistsTabListView

	init {
		backgroundColor = Color.TRANSPARENT
		val ankoContext = AnkoContext.create(context)
		with(ankoContext) {
			frameLayout {
				verticalLayout {
					festivalAppToolbar = ankoView({ FestivalAppToolbar(this@verticalLayout.context) }, theme = 0) {}
					topTabBar = ankoView({ FestivalTopTabBarView(it) }, theme = 0) {}.lparams(matchParent, wrapContent)
					frameLayout {
						artistsListView = ankoView({ FestivalArtistsTabListView(it) }, theme = 0) {}.lparams(matchParent, matchParent)
						// Shares the frame with the artists list; the screen keeps exactly one of
						// the two visible at a time.
						artistMembersListView = ankoView({ FestivalArtistsTabListView(it) }, theme = 0) {
							visibility = View.GONE
						}.lparams(matchParent, matchParent)
					}.lparams(matchParent, matchParent)
				}.lparams(matchParent, matchParent)
			}.lparamsMargin(matchParent, matchParent)
		}
		// Hands the Anko root built above to the base view before the status bar is set up.
		setupView(ankoContext.view)
		setStatusbarTranslucent(true)
		setStatusbarColor(Color.TRANSPARENT)
	}

	override fun updateStatusBarView(windowInsets: WindowInsets?) {
		super.updateStatusBarView(windowInsets)
		// The status bar is translucent, so the toolbar is pushed below it.
		toolbar?.lparamsMargin?.topMargin = windowInsets?.systemWindowInsetTop ?: 0
		toolbar?.requestLayout()
	}
}
