package com.selvalia.timesquare.customviews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.SystemClock
import android.view.View

import nl.selvalia.selvalia_extensions.dipf

/**
 * An indeterminate spinner: an arc that turns once a second while the wheel is spinning and shown.
 * It spins from the start, so a wheel that is only made visible spins too.
 */
class ProgressWheel(context: Context) : View(context) {

	private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
		style = Paint.Style.STROKE
		strokeCap = Paint.Cap.ROUND
		strokeWidth = 3f.dipf()
		color = Color.WHITE
	}
	private val arcBounds = RectF()
	private var isSpinning = true
	private var angle = 0f
	private var lastDrawTime = 0L

	var barColor: Int = Color.WHITE
		set(value) {
			field = value
			paint.color = value
			invalidate()
		}

	fun spin() {
		isSpinning = true
		lastDrawTime = 0L
		invalidate()
	}

	fun stopSpinning() {
		isSpinning = false
		invalidate()
	}

	override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)
		if (!isSpinning) {
			return
		}
		val now = SystemClock.uptimeMillis()
		if (lastDrawTime != 0L) {
			angle = (angle + (now - lastDrawTime) * 0.36f) % 360f
		}
		lastDrawTime = now
		// The arc sits a quarter of the size inside the edges, within the round background.
		val inset = minOf(width, height) / 4f
		arcBounds.set(inset, inset, width - inset, height - inset)
		canvas.drawArc(arcBounds, angle, 270f, false, paint)
		postInvalidateOnAnimation()
	}
}
