// Stand-in for PhotoView (com.github.chrisbanes.photoview, not served by the registries here): an ImageView
// that shows its image fitted by its scale type and then zoomed by `scale` around a focal point, kept
// within the view (no gestures). minimumScale, mediumScale and maximumScale are kept as set.
package com.github.chrisbanes.photoview

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.widget.ImageView

class PhotoView(context: Context) : ImageView(context) {
	private var fitType: ScaleType? = ScaleType.FIT_CENTER
	private var zoom = 1f
	private var focalX = 0f
	private var focalY = 0f

	var minimumScale = 1f
	var mediumScale = 1.75f
	var maximumScale = 3f

	var scale: Float
		get() = zoom
		set(value) = setScale(value, width / 2f, height / 2f, false)

	init {
		super.setScaleType(ScaleType.MATRIX)
	}

	fun setScale(scale: Float, focalX: Float, focalY: Float, animate: Boolean) {
		zoom = scale
		this.focalX = focalX
		this.focalY = focalY
		updateMatrix()
	}

	override fun setScaleType(scaleType: ScaleType?) {
		fitType = scaleType
		updateMatrix()
	}

	override fun getScaleType(): ScaleType = fitType ?: ScaleType.FIT_CENTER

	override fun setImageDrawable(drawable: android.graphics.drawable.Drawable?) {
		super.setImageDrawable(drawable)
		updateMatrix()
	}

	override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
		super.onSizeChanged(w, h, oldw, oldh)
		updateMatrix()
	}

	private fun updateMatrix() {
		val d = drawable ?: return
		if (width == 0 || height == 0 || d.intrinsicWidth <= 0 || d.intrinsicHeight <= 0) return
		val image = RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat())
		val view = RectF(0f, 0f, width.toFloat(), height.toFloat())
		val m = Matrix()
		if (fitType == ScaleType.CENTER_CROP) {
			val s = maxOf(view.width() / image.width(), view.height() / image.height())
			m.setScale(s, s)
			m.postTranslate((view.width() - image.width() * s) / 2, (view.height() - image.height() * s) / 2)
		} else m.setRectToRect(image, view, Matrix.ScaleToFit.CENTER)
		m.postScale(zoom, zoom, focalX, focalY)
		// Keeps the image on the view: centred where it is smaller, edge to edge where it is larger.
		val shown = RectF(image).also { m.mapRect(it) }
		val dx = when {
			shown.width() <= view.width() -> view.centerX() - shown.centerX()
			shown.left > 0 -> -shown.left
			shown.right < view.right -> view.right - shown.right
			else -> 0f
		}
		val dy = when {
			shown.height() <= view.height() -> view.centerY() - shown.centerY()
			shown.top > 0 -> -shown.top
			shown.bottom < view.bottom -> view.bottom - shown.bottom
			else -> 0f
		}
		m.postTranslate(dx, dy)
		imageMatrix = m
	}
}
