/*
 * Builds a venue list screen in code: a toolbar above a pull-to-refresh area that stacks an
 * "empty" message and a vertical, divided RecyclerView in one frame. The constructor creates the
 * whole layout in a detached Anko context, keeps references to the list, empty text and refresh
 * layout, and passes the root to setupView. The status bar is made translucent and transparent, so
 * updateStatusBarView later grows the toolbar by the top inset to keep its content below the
 * status bar.
 */
package com.selvalia.timesquare.screens.dashboard

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.flexibledivider.HorizontalDividerItemDecoration
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.screens.base.BaseScreenView

import nl.selvalia.selvalia_extensions.attrDimen
import nl.selvalia.selvalia_extensions.color
import nl.selvalia.selvalia_extensions.dipf

import org.jetbrains.anko.AnkoContextImpl
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.support.v4.swipeRefreshLayout

class VenueListScreenView(context: Context) : BaseScreenView(context) {
	/**
	 * These three lateinit fields are assigned while the layout is built in init, so they are
	 * ready as soon as the constructor returns.
	 */
	lateinit var venueRecyclerView: RecyclerView
	lateinit var emptyTextView: TextView
	lateinit var swipeRefreshLayout: SwipeRefreshLayout

	init {
		backgroundColor = Color.TRANSPARENT

		// The layout is built in a detached Anko context; its root is handed to setupView
		val ui = AnkoContextImpl(context, context, false)
		with(ui) {
			verticalLayout {
				backgroundColorResource = R.color.background

				toolbar {
					id = R.id.toolbar
					backgroundResource = R.color.navigation_bar
					setTitleTextColor(context.getColor(R.color.text))
					elevation = dipf(8f)
				}.lparamsMargin(matchParent, context.attrDimen(R.attr.actionBarSize))

				swipeRefreshLayout = swipeRefreshLayout {
					frameLayout {
						// The message and the list share the frame, so the message is drawn in the
						// same area; its 40dp top margin sets it below the frame's top edge.
						emptyTextView = textView {
							gravity = Gravity.CENTER
							textSize = 16f
							text = context.getString(R.string.dashboardscreen_venues_empty)
							textColorResource = R.color.text
						}.lparams(matchParent, wrapContent) {
							topMargin = dip(40)
						}

						venueRecyclerView = venueRecyclerView {
							(itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

							addItemDecoration(HorizontalDividerItemDecoration.Builder(context)
												  .size(dip(1))
												  .color(context.color(R.color.yellow_divider))
												  .build())
						}.lparams(matchParent, matchParent)
					}
				}.lparams(matchParent, matchParent)
			}.lparamsMargin(matchParent, matchParent)
		}

		setupView(ui.view)

		statusbarTranslucent = true
		statusbarColor = Color.TRANSPARENT
	}

	/**
	 * Default list setup: vertical LinearLayoutManager plus a 1dp divider; init runs last, so
	 * decorations it adds come after this one.
	 */
	private fun ViewGroup.venueRecyclerView(init: RecyclerView.() -> Unit = {}): RecyclerView = recyclerView {
		layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false)
		addItemDecoration(HorizontalDividerItemDecoration.Builder(this.context)
							  .size(dip(1))
							  .build())
		init()
	}.lparamsMargin(matchParent, matchParent)

	override fun updateStatusBarView(windowInsets: WindowInsets?) {
		super.updateStatusBarView(windowInsets)

		// Height is the action bar size plus the top inset, e.g. 168px + 72px = 240px, and the top
		// padding is the same 72px, so the title stays 168px tall below the status bar.
		toolbar?.lparamsMargin?.height = context.attrDimen(R.attr.actionBarSize) + (windowInsets?.systemWindowInsetTop ?: 0)
		toolbar?.setPadding(0, windowInsets?.systemWindowInsetTop ?: 0, 0, 0)
		// The layout params are changed in place, so a new layout pass is requested to apply the
		// new height.
		toolbar?.requestLayout()
	}
}
