/*
 * Lays out one white, bold, all-caps title line, with 24 dp above it and 16 dp at the sides, cut
 * with an ellipsis when it is too long.
 */
package com.selvalia.timesquare.customviews

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.widget.LinearLayout
import android.widget.TextView

import com.selvalia.timesquare.R

import nl.selvalia.selvalia_extensions.font

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.wrapContent

/**
 * The title row above a section of a list.
 */
class ListSectionHeaderView(context: Context) : _LinearLayout(context) {

	/**
	 * init always sets this to the text view it adds to this layout.
	 */
	var titleTextView: TextView? = null

	init {
		horizontalPadding = dip(16)
		topPadding = dip(24)
		layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)

		titleTextView = textView {
			textColor = Color.WHITE
			textSize = 18f
			// isAllCaps changes only how the text is shown; the stored text stays as given.
			isAllCaps = true
			maxLines = 1
			ellipsize = TextUtils.TruncateAt.END
			typeface = context.font(R.font.montserrat_bold)
		}.lparams(matchParent, wrapContent)
	}
}
