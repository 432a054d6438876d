/*
 * Builds a tab header as a vertical stack: a centred title that fills the leftover height, a 3dp
 * accent bar shown only while the tab is active, and a permanent 1dp accent divider beneath it.
 * Callers set the text through titleTextView and toggle the bar with setActive.
 */
package com.selvalia.timesquare.screens.dashboard

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.selvalia.timesquare.R
import nl.selvalia.selvalia_extensions.font
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.view

class FestivalListTabView (ctx: Context) : _LinearLayout(ctx) {

	val titleTextView : TextView
	private val activeLineView : View

	init {
		orientation = LinearLayout.VERTICAL
		backgroundColorResource = R.color.background

		// Height 0 with weight 1 lets the title take whatever height the two fixed-height lines
		// leave.
		titleTextView = textView() {
			textColorResource = R.color.text
			typeface = context.font(R.font.montserrat_semibold)
			gravity = Gravity.CENTER
			textSize = 18f
		} .lparams(matchParent, 0, 1f) { horizontalMargin = dip(18) }

		activeLineView = view() {
			backgroundColorResource = R.color.colorAccent
			// INVISIBLE rather than GONE keeps the 3dp slot reserved, so toggling the tab never
			// shifts the title.
			visibility = View.INVISIBLE
		} .lparams(matchParent, dip(3))

		view() {
			backgroundColorResource = R.color.colorAccent
		} .lparams(matchParent, dip(1))

	}

	fun setActive(active : Boolean)
	{
		activeLineView.visibility = if (active) View.VISIBLE else View.INVISIBLE
	}
}
