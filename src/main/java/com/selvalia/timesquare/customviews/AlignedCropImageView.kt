package com.selvalia.timesquare.customviews

import android.content.Context
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.widget.ImageView

import androidx.annotation.IntDef

/**
 * Scales its image to cover the view, like CENTER_CROP, but keeps the edge named by alignment in
 * view: TOP shows the top of the image, BOTTOM its bottom, CENTER its middle.
 */
open class AlignedCropImageView(context: Context, @Alignment private val alignment: Int = Alignment.TOP) : ImageView(context) {

	@IntDef(Alignment.TOP, Alignment.CENTER, Alignment.BOTTOM)
	@Retention(AnnotationRetention.SOURCE)
	annotation class Alignment {
		companion object {
			const val TOP = 0
			const val CENTER = 1
			const val BOTTOM = 2
		}
	}

	init {
		scaleType = ScaleType.MATRIX
	}

	override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
		val changed = super.setFrame(l, t, r, b)
		updateMatrix()
		return changed
	}

	override fun setImageDrawable(drawable: Drawable?) {
		super.setImageDrawable(drawable)
		updateMatrix()
	}

	private fun updateMatrix() {
		val drawable = drawable ?: return
		val drawableWidth = drawable.intrinsicWidth
		val drawableHeight = drawable.intrinsicHeight
		if (drawableWidth <= 0 || drawableHeight <= 0 || width == 0 || height == 0) {
			return
		}
		val scale = maxOf(width.toFloat() / drawableWidth, height.toFloat() / drawableHeight)
		val dx = (width - drawableWidth * scale) / 2f
		val spareHeight = height - drawableHeight * scale
		val dy = when (alignment) {
			Alignment.TOP -> 0f
			Alignment.BOTTOM -> spareHeight
			else -> spareHeight / 2f
		}
		imageMatrix = Matrix().apply {
			setScale(scale, scale)
			postTranslate(dx, dy)
		}
	}
}
