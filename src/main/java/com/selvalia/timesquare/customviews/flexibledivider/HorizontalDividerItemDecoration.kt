/*
 * Fills in the two abstract hooks of FlexibleDividerDecoration for dividers under items: setOffset
 * reserves size pixels below each item that gets a divider, and dividerBounds places the drawn
 * strip there. Instances come only from Builder, since the constructor is private.
 */
package com.selvalia.timesquare.customviews.flexibledivider

import android.content.Context
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Dividers below the items of a vertical list, inset by fixed margins or by a MarginProvider.
 */
class HorizontalDividerItemDecoration private constructor(
	context: Context,
	size: Int,
	color: Int?,
	showLastDivider: Boolean,
	visibilityProvider: FlexibleDividerDecoration.VisibilityProvider?,
	private val marginProvider: MarginProvider
) : FlexibleDividerDecoration(context, size, color, showLastDivider, visibilityProvider) {

	interface MarginProvider {
		fun dividerLeftMargin(position: Int, parent: RecyclerView): Int
		fun dividerRightMargin(position: Int, parent: RecyclerView): Int
	}

	override fun dividerBounds(position: Int, parent: RecyclerView, child: View, bounds: Rect) {
		val params = child.layoutParams as RecyclerView.LayoutParams
		// The divider starts past the child's bottom margin and follows translationY, so it moves
		// with an animating item; bottom 200, bottomMargin 8, translationY 0 and size 2 give a
		// strip from 208 to 210.
		val top = child.bottom + params.bottomMargin + child.translationY.toInt()
		// The side edges follow the list's padding and are then inset by this position's margins;
		// with margin(16), width 400 and no padding the divider spans 16 to 384.
		bounds.set(
			parent.paddingLeft + marginProvider.dividerLeftMargin(position, parent),
			top,
			parent.width - parent.paddingRight - marginProvider.dividerRightMargin(position, parent),
			top + size
		)
	}

	override fun setOffset(outRect: Rect) {
		outRect.set(0, 0, 0, size)
	}

	/**
	 * Defaults: size 2 pixels, no colour (so the theme's list divider drawable), no last divider,
	 * no visibility provider and zero margins.
	 */
	class Builder(private val context: Context) {
		private var size = 2
		private var color: Int? = null
		private var showLastDivider = false
		private var visibilityProvider: FlexibleDividerDecoration.VisibilityProvider? = null
		private var marginProvider: MarginProvider? = null

		fun size(size: Int) = apply { this.size = size }

		fun color(color: Int) = apply { this.color = color }

		fun showLastDivider() = apply { showLastDivider = true }

		fun visibilityProvider(provider: FlexibleDividerDecoration.VisibilityProvider) = apply { visibilityProvider = provider }

		fun marginProvider(provider: MarginProvider) = apply { marginProvider = provider }

		fun margin(horizontalMargin: Int) = margin(horizontalMargin, horizontalMargin)

		/**
		 * Both margin forms go through marginProvider, so whichever margin or marginProvider call
		 * comes last replaces the earlier ones.
		 */
		fun margin(leftMargin: Int, rightMargin: Int) = marginProvider(object : MarginProvider {
			override fun dividerLeftMargin(position: Int, parent: RecyclerView) = leftMargin
			override fun dividerRightMargin(position: Int, parent: RecyclerView) = rightMargin
		})

		fun build(): HorizontalDividerItemDecoration = HorizontalDividerItemDecoration(
			context,
			size,
			color,
			showLastDivider,
			visibilityProvider,
			marginProvider ?: object : MarginProvider {
				override fun dividerLeftMargin(position: Int, parent: RecyclerView) = 0
				override fun dividerRightMargin(position: Int, parent: RecyclerView) = 0
			}
		)
	}
}
