/*
 * Lays out two single-line texts, stacked and centred vertically with 16 dp side padding. Both are
 * white by default, the top one bold at 14sp and the bottom one medium at 12sp. updateDesign
 * replaces the colour and typeface of both lines in one call.
 */
package com.selvalia.timesquare.customviews

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.widget.TextView

import com.selvalia.timesquare.R

import nl.selvalia.selvalia_extensions.font

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

/**
 * Two stacked lines of an info bar, such as a date over a stage name.
 */
class InfoBanner(context: Context) : _LinearLayout(context) {

	/**
	 * Public so callers set the texts directly; Anko's textView builder in init adds each view to
	 * this layout and returns it.
	 */
	val topTextView: TextView
	val bottomTextView: TextView

	init {
		orientation = VERTICAL
		gravity = Gravity.CENTER_VERTICAL
		horizontalPadding = dip(16)

		topTextView = textView {
			textColor = Color.WHITE
			textSize = 14f
			maxLines = 1
			ellipsize = TextUtils.TruncateAt.END
			typeface = context.font(R.font.montserrat_bold)
		}.lparams(matchParent, wrapContent)

		bottomTextView = textView {
			textColor = Color.WHITE
			textSize = 12f
			maxLines = 1
			ellipsize = TextUtils.TruncateAt.END
			typeface = context.font(R.font.montserrat_medium)
		}.lparams(matchParent, wrapContent)
	}

	/**
	 * Text sizes, line limits and truncation set in init stay as they are; only colours and fonts
	 * change.
	 */
	fun updateDesign(topColor: Int, topFont: Typeface, bottomColor: Int, bottomFont: Typeface) {
		topTextView.textColor = topColor
		topTextView.typeface = topFont
		bottomTextView.textColor = bottomColor
		bottomTextView.typeface = bottomFont
	}
}
