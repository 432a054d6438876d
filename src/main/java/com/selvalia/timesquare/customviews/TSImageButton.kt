package com.selvalia.timesquare.customviews

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import org.jetbrains.anko.dip
import org.jetbrains.anko.padding

/**
 * A button with an icon above a short text. When checkable, a click toggles it, shows the checked
 * drawable while checked and tells the checked-change listeners. The icon and text are also
 * accepted under the names image, icon and title.
 */
class TSImageButton @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyle: Int = 0,
	text: String? = null,
	drawable: Drawable? = null,
	checkable: Boolean = false,
	image: Drawable? = null,
	icon: Drawable? = null,
	title: String? = null
) : LinearLayout(context, attrs, defStyle), Checkable {

	interface OnCheckedChangeListener {
		fun onCheckedChanged(isChecked: Boolean)
	}

	private val normalDrawable: Drawable? = drawable ?: image ?: icon
	private var onCheckedChangeListener: OnCheckedChangeListener? = null
	private var checked = false

	private val imageView = ImageView(context)
	private val textView = TextView(context)

	/**
	 * Shown instead of the normal drawable while checked; also settable as setCheckedDrawable(d).
	 */
	var checkedDrawable: Drawable? = null
		@JvmName("assignCheckedDrawable") set(value) {
			field = value
			updateImage()
		}

	/**
	 * Also settable as setCheckable(b).
	 */
	var isCheckable: Boolean = checkable
		@JvmName("assignCheckable") set

	init {
		orientation = VERTICAL
		gravity = Gravity.CENTER
		padding = dip(4)
		isClickable = true

		imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
		addView(imageView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))

		textView.text = text ?: title
		textView.textSize = 10f
		textView.gravity = Gravity.CENTER
		textView.maxLines = 1
		textView.ellipsize = TextUtils.TruncateAt.END
		addView(textView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
			topMargin = dip(4)
		})
		updateImage()
	}

	fun setCheckedDrawable(drawable: Drawable?) {
		checkedDrawable = drawable
	}

	fun setCheckable(checkable: Boolean) {
		isCheckable = checkable
	}

	/**
	 * Replaces the listener (for rows that are bound again).
	 */
	fun setOnCheckedChangeListener(listener: OnCheckedChangeListener) {
		onCheckedChangeListener = listener
	}

	fun updateDesign(backgroundColor: Int, foregroundColor: Int, font: Typeface) {
		setBackgroundColor(backgroundColor)
		imageView.imageTintList = ColorStateList.valueOf(foregroundColor)
		textView.setTextColor(foregroundColor)
		textView.typeface = font
	}

	override fun isChecked(): Boolean = checked

	/**
	 * Tells no listener: only a click does, so binding a row never counts as a change.
	 */
	override fun setChecked(checked: Boolean) {
		this.checked = checked
		updateImage()
	}

	override fun toggle() {
		isChecked = !checked
	}

	override fun performClick(): Boolean {
		if (isCheckable) {
			toggle()
			onCheckedChangeListener?.onCheckedChanged(checked)
		}
		return super.performClick()
	}

	private fun updateImage() {
		imageView.setImageDrawable(if (checked && checkedDrawable != null) checkedDrawable else normalDrawable)
	}
}
