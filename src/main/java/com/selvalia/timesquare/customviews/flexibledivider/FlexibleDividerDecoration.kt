package com.selvalia.timesquare.customviews.flexibledivider

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Draws a divider of the given size after each item, in the given colour or else the theme's list
 * divider. The divider after the last item is drawn only with showLastDivider, and a
 * VisibilityProvider can hide any divider.
 */
abstract class FlexibleDividerDecoration(
	context: Context,
	protected val size: Int,
	color: Int?,
	private val showLastDivider: Boolean,
	private val visibilityProvider: VisibilityProvider?
) : RecyclerView.ItemDecoration() {

	interface VisibilityProvider {
		fun shouldHideDivider(position: Int, parent: RecyclerView): Boolean
	}

	private val paint: Paint? = color?.let { Paint().apply { this.color = it } }
	private val drawable: Drawable? = if (color == null) {
		context.obtainStyledAttributes(intArrayOf(android.R.attr.listDivider)).run {
			getDrawable(0).also { recycle() }
		}
	} else {
		null
	}

	/**
	 * The bounds of the divider after child, given the size; bounds.isEmpty means no divider.
	 */
	protected abstract fun dividerBounds(position: Int, parent: RecyclerView, child: View, bounds: Rect)

	/**
	 * Makes room for the divider after the item.
	 */
	protected abstract fun setOffset(outRect: Rect)

	private fun hasDivider(position: Int, parent: RecyclerView): Boolean {
		if (position == RecyclerView.NO_POSITION) {
			return false
		}
		val itemCount = parent.adapter?.itemCount ?: 0
		if (!showLastDivider && position >= itemCount - 1) {
			return false
		}
		return visibilityProvider?.shouldHideDivider(position, parent) != true
	}

	override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
		outRect.set(0, 0, 0, 0)
		if (hasDivider(parent.getChildAdapterPosition(view), parent)) {
			setOffset(outRect)
		}
	}

	override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
		val bounds = Rect()
		for (i in 0 until parent.childCount) {
			val child = parent.getChildAt(i)
			val position = parent.getChildAdapterPosition(child)
			if (!hasDivider(position, parent)) {
				continue
			}
			dividerBounds(position, parent, child, bounds)
			if (bounds.isEmpty) {
				continue
			}
			if (paint != null) {
				c.drawRect(bounds, paint)
			} else if (drawable != null) {
				drawable.bounds = bounds
				drawable.draw(c)
			}
		}
	}
}
