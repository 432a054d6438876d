package com.selvalia.timesquare.customviews

import android.content.Context
import android.view.View
import android.widget.FrameLayout

/**
 * When enabled, the measured side named by dominantMeasurement sets the other one through
 * aspectRatio (height = width x aspectRatio). The switch is also settable as isAspectRatioEnabled.
 */
class AspectRatioFrameLayout(context: Context) : FrameLayout(context) {

	var aspectRatio = 1f
	var aspectRatioEnabled = false
	var isAspectRatioEnabled: Boolean
		get() = aspectRatioEnabled
		@JvmName("setIsAspectRatioEnabled") set(value) {
			aspectRatioEnabled = value
		}
	var dominantMeasurement = MEASUREMENT_WIDTH

	companion object {
		const val MEASUREMENT_WIDTH = 0
		const val MEASUREMENT_HEIGHT = 1

		/**
		 * The width and height measure specs for the given specs, kept to the ratio.
		 */
		fun measureSpecs(widthMeasureSpec: Int, heightMeasureSpec: Int, aspectRatio: Float, dominantMeasurement: Int): Pair<Int, Int> {
			return if (dominantMeasurement == MEASUREMENT_HEIGHT) {
				val height = View.MeasureSpec.getSize(heightMeasureSpec)
				View.MeasureSpec.makeMeasureSpec((height / aspectRatio).toInt(), View.MeasureSpec.EXACTLY) to View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
			} else {
				val width = View.MeasureSpec.getSize(widthMeasureSpec)
				View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY) to View.MeasureSpec.makeMeasureSpec((width * aspectRatio).toInt(), View.MeasureSpec.EXACTLY)
			}
		}
	}

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		if (!aspectRatioEnabled) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec)
			return
		}
		val (width, height) = measureSpecs(widthMeasureSpec, heightMeasureSpec, aspectRatio, dominantMeasurement)
		super.onMeasure(width, height)
	}
}
