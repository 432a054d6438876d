/*
 * A metric-affecting span that swaps the paint's typeface, used for the bold and italic runs built
 * by CustomSpannableHtml.
 */
package com.selvalia.timesquare.spannablehtml

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class CustomTypefaceSpan(
    val typeface: Typeface,
) : MetricAffectingSpan() {

    /**
     * Setting it in both the draw and the measure pass keeps measured widths consistent with the
     * drawn glyphs.
     */
    override fun updateDrawState(ds: TextPaint) {
        applyCustomTypeFace(ds, typeface)
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyCustomTypeFace(paint, typeface)
    }

    companion object {
        private fun applyCustomTypeFace(paint: Paint, tf: Typeface) {
            paint.typeface = tf
        }
    }
}
