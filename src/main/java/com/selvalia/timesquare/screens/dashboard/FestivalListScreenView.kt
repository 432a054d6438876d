/*
 * Builds the festival list layout in code with Anko and exposes its parts as lateinit fields that
 * FestivalListScreen wires up. Everything is created in init, so all fields are set once the
 * constructor returns. The status bar is made translucent and transparent, so the layout draws
 * beneath it. updateStatusBarView then stretches and pads the toolbar by the top window inset to
 * keep its content clear of the status bar.
 */
package com.selvalia.timesquare.screens.dashboard

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.WindowInsets
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.flexibledivider.HorizontalDividerItemDecoration
import com.selvalia.timesquare.extensions.festivalListTabView
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.screens.base.BaseScreenView
import nl.selvalia.selvalia_extensions.attrDimen
import nl.selvalia.selvalia_extensions.color
import nl.selvalia.selvalia_extensions.dipf
import org.jetbrains.anko.AnkoContextImpl
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.support.v4.swipeRefreshLayout
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

/**
 * Toolbar, the Upcoming and Past tabs, and a pull-to-refresh festival list over its empty text.
 */
class FestivalListScreenView(context: Context) : BaseScreenView(context) {
	lateinit var upcomingTabView: FestivalListTabView
	lateinit var pastTabView: FestivalListTabView
	lateinit var recyclerView: RecyclerView
	lateinit var swipeRefreshLayout: SwipeRefreshLayout
	lateinit var emptyTextView: TextView

	init {
		backgroundColor = Color.TRANSPARENT
		// The last argument stops Anko from setting the built tree as the owner's content. The
		// view is handed to setupView below instead.
		val ui = AnkoContextImpl(context, context, false)
		ui.verticalLayout {
			backgroundColorResource = R.color.background
			toolbar {
				id = R.id.toolbar
				backgroundResource = R.color.navigation_bar
				setTitleTextColor(context.getColor(R.color.text))
				elevation = dipf(8f)
			}.lparamsMargin(width = matchParent, height = context.attrDimen(R.attr.actionBarSize))

			linearLayout {
				upcomingTabView = festivalListTabView {
					titleTextView.textResource = R.string.upcoming
				}.lparams(width = 0, height = matchParent, weight = 1f)
				pastTabView = festivalListTabView {
					titleTextView.textResource = R.string.past
				}.lparams(width = 0, height = matchParent, weight = 1f)
			}.lparams(width = matchParent, height = dip(50))

			swipeRefreshLayout = swipeRefreshLayout {
				frameLayout {
					// Sits underneath the RecyclerView in the same frame. It becomes visible when
					// the screen sets the list to GONE for an empty tab.
					emptyTextView = textView {
						gravity = Gravity.CENTER
						textSize = 16f
						textColorResource = R.color.text
					}.lparams(width = matchParent, height = wrapContent) { topMargin = dip(40) }

					recyclerView = recyclerView {
						layoutManager = LinearLayoutManager(context)
						// Draws a 1 dp divider between rows in the yellow divider color.
						addItemDecoration(
							HorizontalDividerItemDecoration.Builder(context)
								.size(dip(1))
								.color(context.color(R.color.yellow_divider))
								.build()
						)
					}.lparams(width = matchParent, height = matchParent)
				}
			}.lparams(width = matchParent, height = matchParent)
		}.lparamsMargin(width = matchParent, height = matchParent)

		setupView(ui.view)
		// From here on, content is laid out under the status bar, which is what
		// updateStatusBarView makes room for.
		setStatusbarTranslucent(true)
		setStatusbarColor(Color.TRANSPARENT)
	}

	override fun updateStatusBarView(windowInsets: WindowInsets?) {
		super.updateStatusBarView(windowInsets)

		// The toolbar grows by the top inset and pads its content below the status bar.
		toolbar?.lparamsMargin?.height = context.attrDimen(R.attr.actionBarSize) + (windowInsets?.systemWindowInsetTop ?: 0)
		toolbar?.setPadding(0, windowInsets?.systemWindowInsetTop ?: 0, 0, 0)
		// The height was changed on the existing layout params object, so a new layout pass must
		// be requested before the change takes effect.
		toolbar?.requestLayout()
	}
}
