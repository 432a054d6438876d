/*
 * Lays out the timetable tab: a toolbar on top, and below it a FrameLayout that takes all the
 * remaining height. The FrameLayout stacks the block timetable, the list mode and the empty-state
 * text in the same area. Only the block timetable is visible at first, and the views are switched
 * by their visibility. The status bar is made translucent, so updateStatusBarView pushes the
 * toolbar down by the top inset.
 */
package com.selvalia.timesquare.screens.festival.timetable

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.WindowInsets
import android.widget.TextView
import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.festivalAppToolbar
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.screens.base.BaseScreenView
import com.selvalia.timesquare.screens.festival.general.FestivalAppToolbar
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout

/**
 * Timetable tab: toolbar over the block timetable, the list mode (hidden at first) and the text
 * shown when the day has no gigs.
 */
class FestivalTimetableScreenView(context: Context) : BaseScreenView(context) {

	lateinit var festivalAppToolbar: FestivalAppToolbar
	lateinit var timetableView: FestivalTimetableView
	lateinit var listView: FestivalTimetableListView
	lateinit var emptyView: TextView

	init {
		// Transparent, so whatever lies behind this view shows through.
		setBackgroundColor(Color.TRANSPARENT)
		val ui = AnkoContext.create(context, context)
		ui.verticalLayout {
			festivalAppToolbar = festivalAppToolbar()
			frameLayout {
				// All three children fill the same area, so visibility alone decides which one is
				// seen.
				timetableView = ankoView({ FestivalTimetableView(it) }, theme = 0) {}.lparams(matchParent, matchParent)
				listView = ankoView({ FestivalTimetableListView(it) }, theme = 0) {
					visibility = View.GONE
				}.lparams(matchParent, matchParent)
				emptyView = textView(R.string.timetable_unavailable) {
					gravity = Gravity.CENTER
					textColor = Color.WHITE
					visibility = View.GONE
				}.lparams(matchParent, matchParent)
			}.lparams(matchParent, 0, 1f)
		}.lparamsMargin(matchParent, matchParent)

		setupView(ui.view)
		setStatusbarTranslucent(true)
		setStatusbarColor(Color.TRANSPARENT)
	}

	override fun updateStatusBarView(windowInsets: WindowInsets?) {
		super.updateStatusBarView(windowInsets)
		toolbar?.lparamsMargin?.topMargin = windowInsets?.systemWindowInsetTop ?: 0
		// The margin change needs a layout pass before it shows.
		toolbar?.requestLayout()
	}
}
