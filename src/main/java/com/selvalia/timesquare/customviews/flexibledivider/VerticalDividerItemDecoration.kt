/*
 * The column counterpart of the horizontal decoration: it reserves size pixels to the right of
 * each item and fills that strip over the list's height inside its padding. It always hides the
 * last divider and takes no visibility provider.
 */
package com.selvalia.timesquare.customviews.flexibledivider

import android.content.Context
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Dividers to the right of the items of a horizontal list.
 */
class VerticalDividerItemDecoration private constructor(
	context: Context,
	size: Int,
	color: Int?
) : FlexibleDividerDecoration(context, size, color, false, null) {

	override fun dividerBounds(position: Int, parent: RecyclerView, child: View, bounds: Rect) {
		val params = child.layoutParams as RecyclerView.LayoutParams
		// The divider sits past the right margin and follows translationX; right 120, rightMargin
		// 0 and size 2 give a strip from 120 to 122.
		val left = child.right + params.rightMargin + child.translationX.toInt()
		bounds.set(left, parent.paddingTop, left + size, parent.height - parent.paddingBottom)
	}

	override fun setOffset(outRect: Rect) {
		outRect.set(0, 0, size, 0)
	}

	class Builder(private val context: Context) {
		private var size = 2
		private var color: Int? = null

		fun size(size: Int) = apply { this.size = size }

		fun color(color: Int) = apply { this.color = color }

		fun build(): VerticalDividerItemDecoration = VerticalDividerItemDecoration(context, size, color)
	}
}
