/*
 * Keeps one clip path, rebuilt from the stored radii whenever the corners or the size change, and
 * clips only the children to it while they draw.
 */
package com.selvalia.timesquare.customviews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.widget.FrameLayout

/**
 * A FrameLayout whose children are clipped to a rectangle with its own radius per corner.
 */
class ClipRoundedRectFrameLayout(context: Context) : FrameLayout(context) {

	/**
	 * All radii are 0 until setCornerRadius is called, so the path starts as a plain rectangle.
	 */
	private val radii = FloatArray(8)
	private val clipPath = Path()

	fun setCornerRadius(topLeft: Float, topRight: Float, bottomRight: Float, bottomLeft: Float) {
		// addRoundRect takes an x and a y radius for each corner, clockwise from top-left, so each
		// value is doubled; (8, 8, 0, 0) rounds only the top corners.
		floatArrayOf(topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft).copyInto(radii)
		updateClipPath()
		invalidate()
	}

	override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
		super.onSizeChanged(w, h, oldw, oldh)
		updateClipPath()
	}

	private fun updateClipPath() {
		clipPath.reset()
		clipPath.addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radii, Path.Direction.CW)
	}

	override fun dispatchDraw(canvas: Canvas) {
		// The layout's own background is drawn before dispatchDraw, so it keeps square corners.
		val saveCount = canvas.save()
		canvas.clipPath(clipPath)
		super.dispatchDraw(canvas)
		canvas.restoreToCount(saveCount)
	}
}
