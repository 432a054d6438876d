// Stand-in for Anko (org.jetbrains.anko): write-mostly view and layout-params properties, written from the app's callers.
// Where Android offers no getter, reading the property throws.
package org.jetbrains.anko

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

/**
 * Throws UnsupportedOperationException, where Anko throws its AnkoException for a property with no
 * getter.
 */
private fun noGetter(): Nothing = throw UnsupportedOperationException("This property has no getter")

/**
 * Reading gives currentTextColor in this stub; in Anko, textColor has no getter and reading it
 * throws.
 */
var TextView.textColor: Int
	get() = currentTextColor
	set(value) = setTextColor(value)

var TextView.textColorResource: Int
	get() = noGetter()
	set(value) = setTextColor(context.getColor(value))

var TextView.textResource: Int
	get() = noGetter()
	set(value) = setText(value)

var TextView.linkTextColor: Int
	get() = noGetter()
	set(value) = setLinkTextColor(value)

var TextView.hintTextColor: Int
	get() = noGetter()
	set(value) = setHintTextColor(value)

var TextView.lines: Int
	get() = noGetter()
	set(value) = setLines(value)

var TextView.singleLine: Boolean
	get() = noGetter()
	set(value) = setSingleLine(value)

var View.backgroundColor: Int
	get() = noGetter()
	set(value) = setBackgroundColor(value)

var View.backgroundColorResource: Int
	get() = noGetter()
	set(value) = setBackgroundColor(context.getColor(value))

var View.backgroundResource: Int
	get() = noGetter()
	set(value) = setBackgroundResource(value)

var View.backgroundDrawable: Drawable?
	get() = background
	set(value) {
		background = value
	}

var ImageView.imageResource: Int
	get() = noGetter()
	set(value) = setImageResource(value)

var View.padding: Int
	get() = noGetter()
	set(value) = setPadding(value, value, value, value)

var View.horizontalPadding: Int
	get() = noGetter()
	set(value) = setPadding(value, paddingTop, value, paddingBottom)

var View.verticalPadding: Int
	get() = noGetter()
	set(value) = setPadding(paddingLeft, value, paddingRight, value)

var View.leftPadding: Int
	get() = paddingLeft
	set(value) = setPadding(value, paddingTop, paddingRight, paddingBottom)

var View.rightPadding: Int
	get() = paddingRight
	set(value) = setPadding(paddingLeft, paddingTop, value, paddingBottom)

var View.topPadding: Int
	get() = paddingTop
	set(value) = setPadding(paddingLeft, value, paddingRight, paddingBottom)

var View.bottomPadding: Int
	get() = paddingBottom
	set(value) = setPadding(paddingLeft, paddingTop, paddingRight, value)

var ViewGroup.MarginLayoutParams.margin: Int
	get() = noGetter()
	set(value) = setMargins(value, value, value, value)

var ViewGroup.MarginLayoutParams.horizontalMargin: Int
	get() = noGetter()
	set(value) {
		leftMargin = value
		rightMargin = value
	}

var ViewGroup.MarginLayoutParams.verticalMargin: Int
	get() = noGetter()
	set(value) {
		topMargin = value
		bottomMargin = value
	}
