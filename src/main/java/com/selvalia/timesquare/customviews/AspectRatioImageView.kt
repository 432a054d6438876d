package com.selvalia.timesquare.customviews

import android.content.Context
import android.widget.ImageView

/**
 * An ImageView sized like AspectRatioFrameLayout: when enabled, height = width x aspectRatio (or
 * the other way round for AspectRatioFrameLayout.MEASUREMENT_HEIGHT).
 */
class AspectRatioImageView(context: Context) : ImageView(context) {

	var aspectRatio = 1f
	var aspectRatioEnabled = false
	var isAspectRatioEnabled: Boolean
		get() = aspectRatioEnabled
		@JvmName("setIsAspectRatioEnabled") set(value) {
			aspectRatioEnabled = value
		}
	var dominantMeasurement = AspectRatioFrameLayout.MEASUREMENT_WIDTH

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		if (!aspectRatioEnabled) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec)
			return
		}
		val (width, height) = AspectRatioFrameLayout.measureSpecs(widthMeasureSpec, heightMeasureSpec, aspectRatio, dominantMeasurement)
		super.onMeasure(width, height)
	}
}
