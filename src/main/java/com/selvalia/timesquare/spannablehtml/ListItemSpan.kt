package com.selvalia.timesquare.spannablehtml

import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.Spanned
import android.text.TextPaint
import android.text.style.LeadingMarginSpan

/**
 * Indents a list item and draws its marker on the first line: a bullet, or "position." for an item
 * of an ordered list of size items. The indent fits the widest number of the list, so the items line
 * up. The marker is drawn with paint, in the colour of the text.
 */
class ListItemSpan(private val paint: TextPaint, position: Int = -1, size: Int = -1) : LeadingMarginSpan {

	private val marker = if (position < 0) "\u2022" else "$position."
	private val margin = paint.measureText(if (position < 0) "\u2022  " else "$size.  ").toInt()

	override fun getLeadingMargin(first: Boolean): Int = margin

	override fun drawLeadingMargin(c: Canvas, p: Paint, x: Int, dir: Int, top: Int, baseline: Int, bottom: Int, text: CharSequence, start: Int, end: Int, first: Boolean, layout: Layout?) {
		if (!first || (text as? Spanned)?.getSpanStart(this) != start) {
			return
		}
		paint.color = p.color
		val left = if (dir < 0) x - margin else x
		c.drawText(marker, left.toFloat(), baseline.toFloat(), paint)
	}
}
