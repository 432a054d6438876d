/*
 * Builds the app-info detail layout in code with Anko: a toolbar over a ScrollView that holds a
 * padded vertical contentLayout with the title and text. The lateinit fields are assigned during
 * init, before any subclass init runs, so subclasses can append to contentLayout.
 * updateStatusBarView later grows the toolbar by the status-bar inset because the content is drawn
 * under a transparent status bar.
 */
package com.selvalia.timesquare.screens.appinfo

import android.content.Context
import android.graphics.Color
import android.view.WindowInsets
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.screens.base.BaseScreenView
import nl.selvalia.selvalia_extensions.attrDimen
import nl.selvalia.selvalia_extensions.dipf
import nl.selvalia.selvalia_extensions.font
import org.jetbrains.anko.AnkoContextImpl
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

/**
 * Toolbar over a scrolling page: its title, then its HTML text. Subclasses add to contentLayout.
 */
open class AppInfoPageDetailScreenView(context: Context) : BaseScreenView(context) {
	lateinit var scrollView: ScrollView
	lateinit var contentLayout: LinearLayout
	lateinit var titleTextView: TextView
	lateinit var textTextView: TextView

	init {
		backgroundColorResource = R.color.background
		// With false, the built view is not attached automatically. setupView attaches it below.
		val ui = AnkoContextImpl(context, context, false)
		ui.verticalLayout {
			toolbar {
				// The toolbar gets the shared toolbar id rather than a local reference.
				id = R.id.toolbar
				backgroundResource = R.color.navigation_bar
				setTitleTextColor(context.getColor(R.color.text))
				elevation = dipf(8f)
			}.lparamsMargin(matchParent, context.attrDimen(R.attr.actionBarSize))

			scrollView = scrollView {
				contentLayout = verticalLayout {
					// Padding of 20dp on every side of both the title and the text.
					padding = dip(20)
					titleTextView = textView {
						typeface = context.font(R.font.montserrat_bold)
						textSize = 22f
						textColorResource = R.color.text
					}.lparams(width = matchParent, height = wrapContent) { bottomMargin = dip(16) }

					textTextView = textView {
						textSize = 15f
						textColorResource = R.color.text
					}.lparams(width = matchParent, height = wrapContent)
				}.lparams(width = matchParent, height = wrapContent)
			}.lparamsMargin(matchParent, matchParent)
		}.lparamsMargin(matchParent, matchParent)

		setupView(ui.view)
		// Translucent with a transparent colour, the layout reaches under the status bar, and
		// updateStatusBarView makes room for it.
		setStatusbarTranslucent(true)
		setStatusbarColor(Color.TRANSPARENT)
	}

	/**
	 * Example: an action bar of 168 px and a top inset of 72 px give a 240 px toolbar with 72 px
	 * of top padding. Null insets fall back to the bare action-bar height.
	 */
	override fun updateStatusBarView(windowInsets: WindowInsets?) {
		super.updateStatusBarView(windowInsets)

		// The toolbar grows by the top inset and pads its content below the status bar.
		toolbar?.lparamsMargin?.height = context.attrDimen(R.attr.actionBarSize) + (windowInsets?.systemWindowInsetTop ?: 0)
		toolbar?.setPadding(0, windowInsets?.systemWindowInsetTop ?: 0, 0, 0)
		// The layout params were changed in place, so a new layout pass is needed for them to take
		// effect.
		toolbar?.requestLayout()
	}
}
