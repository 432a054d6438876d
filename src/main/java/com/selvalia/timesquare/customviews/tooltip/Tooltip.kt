package com.selvalia.timesquare.customviews.tooltip

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.selvalia.timesquare.R

import nl.selvalia.selvalia_extensions.color
import nl.selvalia.selvalia_extensions.font

import org.jetbrains.anko.dip

/**
 * A first-time hint over a screen: the screen is dimmed except for the highlighted rectangle, with
 * a card holding a title, a message and a button next to it. The button dismisses the hint and then
 * calls onDismiss. The card goes below the rectangle when that sits in the upper half of the host,
 * else above it.
 */
class Tooltip(
	private val host: ViewGroup,
	private val hotspot: RectF,
	title: String,
	message: String,
	buttonText: String,
	onDismiss: () -> Unit
) {

	private val overlay = object : FrameLayout(host.context) {
		private val dimPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(178, 0, 0, 0) }
		private val dimPath = Path()

		override fun dispatchDraw(canvas: Canvas) {
			dimPath.reset()
			dimPath.fillType = Path.FillType.EVEN_ODD
			dimPath.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
			dimPath.addOval(hotspot, Path.Direction.CW)
			canvas.drawPath(dimPath, dimPaint)
			super.dispatchDraw(canvas)
		}
	}

	init {
		val context = host.context
		overlay.setWillNotDraw(false)
		// Takes every tap, so the hint has to be acknowledged with its button.
		overlay.isClickable = true

		val card = LinearLayout(context).apply {
			orientation = LinearLayout.VERTICAL
			setPadding(dip(16), dip(16), dip(16), dip(8))
			background = GradientDrawable().apply {
				setColor(Color.WHITE)
				cornerRadius = dip(4).toFloat()
			}
			addView(TextView(context).apply {
				text = title
				textSize = 18f
				setTextColor(Color.BLACK)
				typeface = context.font(R.font.montserrat_bold)
			})
			addView(TextView(context).apply {
				text = message
				textSize = 14f
				setTextColor(Color.DKGRAY)
				typeface = context.font(R.font.montserrat_medium)
			}, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
				topMargin = dip(8)
			})
			addView(TextView(context).apply {
				text = buttonText
				textSize = 14f
				setTextColor(context.color(R.color.colorAccent))
				typeface = context.font(R.font.montserrat_bold)
				setPadding(dip(8), dip(8), dip(8), dip(8))
				setOnClickListener {
					dismiss()
					onDismiss()
				}
			}, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
				gravity = Gravity.END
				topMargin = dip(8)
			})
		}

		val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
		params.leftMargin = dip(24)
		params.rightMargin = dip(24)
		if (hotspot.centerY() < host.height / 2f) {
			params.gravity = Gravity.TOP
			params.topMargin = (hotspot.bottom + dip(16)).toInt()
		} else {
			params.gravity = Gravity.BOTTOM
			params.bottomMargin = (host.height - hotspot.top + dip(16)).toInt()
		}
		overlay.addView(card, params)
	}

	/**
	 * Also readable as isShowing().
	 */
	val isShowing: Boolean
		@JvmName("getShowing") get() = overlay.parent != null

	fun isShowing(): Boolean = overlay.parent != null

	fun show() {
		if (overlay.parent == null) {
			host.addView(overlay, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
		}
	}

	fun dismiss() {
		(overlay.parent as? ViewGroup)?.removeView(overlay)
	}

	private fun dip(value: Int): Int = host.context.dip(value)
}

/**
 * Builds a tooltip over this view, the screen's root, highlighting hotspot (in this view's
 * coordinates), and shows it.
 */
fun View.buildToolTip(hotspot: RectF, title: String, message: String, buttonText: String, onDismiss: () -> Unit): Tooltip {
	val host = this as? ViewGroup ?: rootView as ViewGroup
	return Tooltip(host, hotspot, title, message, buttonText, onDismiss).apply { show() }
}

/**
 * The same as view.buildToolTip(hotspot, ...), for callers that are no view themselves.
 */
@JvmName("buildToolTipOn")
fun buildToolTip(view: View, hotspot: RectF, title: String, message: String, buttonText: String, onDismiss: () -> Unit): Tooltip {
	return view.buildToolTip(hotspot, title, message, buttonText, onDismiss)
}

/**
 * Shows a tooltip over view (the screen's root) highlighting this view. Gives null, and shows
 * nothing, while this view is not shown or not laid out. The text may be given as message or as
 * description.
 */
fun View.showTooltipIfNeeded(
	view: View,
	title: String,
	message: String? = null,
	description: String? = null,
	buttonText: String,
	onDismiss: () -> Unit
): Tooltip? {
	if (!isShown || width == 0 || height == 0) {
		return null
	}
	val location = IntArray(2)
	val viewLocation = IntArray(2)
	getLocationInWindow(location)
	view.getLocationInWindow(viewLocation)
	val left = (location[0] - viewLocation[0]).toFloat()
	val top = (location[1] - viewLocation[1]).toFloat()
	val hotspot = RectF(left, top, left + width, top + height)
	return view.buildToolTip(hotspot, title, message ?: description ?: "", buttonText, onDismiss)
}
