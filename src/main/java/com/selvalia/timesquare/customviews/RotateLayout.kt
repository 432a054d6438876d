package com.selvalia.timesquare.customviews

import android.content.Context
import android.view.View
import android.view.ViewGroup

/**
 * Shows its single child turned by a multiple of 90 degrees. At 90 or 270 degrees the child's
 * width and height swap in this layout's own size.
 */
class RotateLayout(context: Context) : ViewGroup(context) {

	private var angle = 0

	fun setAngle(angle: Int) {
		this.angle = ((angle % 360) + 360) % 360
		requestLayout()
	}

	private val isSideways: Boolean
		get() = angle == 90 || angle == 270

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		val child = if (childCount > 0) getChildAt(0) else null
		if (child == null || child.visibility == View.GONE) {
			setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec))
			return
		}
		if (isSideways) {
			measureChild(child, heightMeasureSpec, widthMeasureSpec)
			setMeasuredDimension(resolveSize(child.measuredHeight, widthMeasureSpec), resolveSize(child.measuredWidth, heightMeasureSpec))
		} else {
			measureChild(child, widthMeasureSpec, heightMeasureSpec)
			setMeasuredDimension(resolveSize(child.measuredWidth, widthMeasureSpec), resolveSize(child.measuredHeight, heightMeasureSpec))
		}
	}

	override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
		val child = if (childCount > 0) getChildAt(0) else return
		// The child is laid out unturned around this layout's centre and turned about its own
		// centre, so it covers this layout exactly.
		val left = (width - child.measuredWidth) / 2
		val top = (height - child.measuredHeight) / 2
		child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
		child.rotation = angle.toFloat()
	}
}
