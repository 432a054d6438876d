/*
 * Text, padding and typeface are set once in init, while the background is always built through
 * setColor. A later setColor call therefore replaces the accent fill with a new pressed and normal
 * pair in the given colour.
 */
package com.selvalia.timesquare.customviews

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.Gravity
import android.widget.TextView

import com.selvalia.timesquare.R

import nl.selvalia.selvalia_extensions.color
import nl.selvalia.selvalia_extensions.darkenColor
import nl.selvalia.selvalia_extensions.dipf
import nl.selvalia.selvalia_extensions.font

import org.jetbrains.anko.dip
import org.jetbrains.anko.padding

/**
 * A text button on a rounded fill, darker while pressed and faded while disabled, like
 * WrapButtonView.
 */
class ButtonView(context: Context) : TextView(context) {

	init {
		gravity = Gravity.CENTER
		padding = dip(16)
		setTextColor(Color.WHITE)
		textSize = 16f
		typeface = context.font(R.font.montserrat_bold)
		isClickable = true
		setColor(context.color(R.color.colorAccent))
	}

	fun setColor(color: Int) {
		background = StateListDrawable().apply {
			// StateListDrawable uses the first state that matches, and the empty set matches every
			// state, so the pressed entry must come first.
			addState(intArrayOf(android.R.attr.state_pressed), roundedFill(color.darkenColor()))
			addState(intArrayOf(), roundedFill(color))
		}
	}

	override fun setEnabled(enabled: Boolean) {
		super.setEnabled(enabled)
		// At 0.4 alpha the whole view fades, text and fill together.
		alpha = if (enabled) 1.0f else 0.4f
	}

	private fun roundedFill(color: Int) = GradientDrawable().apply {
		setColor(color)
		cornerRadius = 3f.dipf()
	}
}
