package com.selvalia.timesquare.customviews

import android.content.Context
import android.text.StaticLayout
import android.text.TextPaint
import android.util.TypedValue
import android.widget.TextView

/**
 * A TextView that shrinks its text, from maxTextSize down to minTextSize (both in px), until it
 * fits the space it is measured with and its maxLines. A maxTextSize of 0 takes the text size set
 * before the first measure.
 */
class AutoResizeTextView(context: Context) : TextView(context) {

	var minTextSize = 0f
	var maxTextSize = 0f

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		if (maxTextSize <= 0f) {
			maxTextSize = textSize
		}
		val width = MeasureSpec.getSize(widthMeasureSpec) - compoundPaddingLeft - compoundPaddingRight
		val height = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			Int.MAX_VALUE
		} else {
			MeasureSpec.getSize(heightMeasureSpec) - compoundPaddingTop - compoundPaddingBottom
		}
		if (width > 0) {
			val fitText = transformationMethod?.getTransformation(text, this) ?: text
			val fitPaint = TextPaint(paint)
			val lines = if (maxLines > 0) maxLines else Int.MAX_VALUE
			var size = maxTextSize
			while (size > minTextSize && size > 1f) {
				fitPaint.textSize = size
				val layout = StaticLayout.Builder.obtain(fitText, 0, fitText.length, fitPaint, width)
					.setLineSpacing(lineSpacingExtra, lineSpacingMultiplier)
					.setIncludePad(includeFontPadding)
					.build()
				if (layout.lineCount <= lines && layout.height <= height) {
					break
				}
				size -= 1f
			}
			if (size != textSize) {
				setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec)
	}
}
