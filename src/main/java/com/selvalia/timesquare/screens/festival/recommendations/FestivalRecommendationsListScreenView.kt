/*
 * Builds the recommendations list layout in code with Anko: the festival background and an overlay
 * tint, then a column with the festival toolbar above a vertical list. The screen fills
 * backgroundImageView and recyclerView; updateStatusBarView keeps the toolbar clear of the
 * translucent status bar.
 */
package com.selvalia.timesquare.screens.festival.recommendations

import android.content.Context
import android.graphics.Color
import android.view.WindowInsets
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.flexibledivider.HorizontalDividerItemDecoration
import com.selvalia.timesquare.extensions.festivalAppToolbar
import com.selvalia.timesquare.extensions.festivalBackgroundImageView
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.screens.base.BaseScreenView
import com.selvalia.timesquare.screens.festival.general.FestivalBackgroundImageView
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view

class FestivalRecommendationsListScreenView(context: Context) : BaseScreenView(context) {
	lateinit var backgroundImageView: FestivalBackgroundImageView
	lateinit var recyclerView: RecyclerView

	init {
		val ankoContext = AnkoContext.create(context, context)
		ankoContext.frameLayout {
			backgroundImageView = festivalBackgroundImageView {}.lparams(matchParent, matchParent)
			// The overlay tint is drawn over the background image and under the toolbar and list.
			view {
				backgroundColorResource = R.color.festival_background_overlay
			}.lparams(matchParent, matchParent)
			verticalLayout {
				festivalAppToolbar()
				recyclerView = recyclerView {
					layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
					// 1dp dividers; showLastDivider also draws one under the final item.
					addItemDecoration(HorizontalDividerItemDecoration.Builder(context).size(dip(1)).showLastDivider().build())
				}.lparams(matchParent, matchParent)
			}.lparams(matchParent, matchParent)
		}.lparamsMargin(matchParent, matchParent)

		setupView(ankoContext.view)
		setStatusbarTranslucent(true)
		setStatusbarColor(Color.TRANSPARENT)
	}

	override fun updateStatusBarView(windowInsets: WindowInsets?) {
		super.updateStatusBarView(windowInsets)

		// The toolbar's top margin equals the status bar inset, so it sits just below it; null
		// insets give 0.
		toolbar?.lparamsMargin?.topMargin = windowInsets?.systemWindowInsetTop ?: 0
		toolbar?.requestLayout()
	}
}
