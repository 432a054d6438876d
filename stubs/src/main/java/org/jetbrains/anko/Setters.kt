// Stand-in for Anko (org.jetbrains.anko): the setters of some properties of Properties.kt in the function form the app calls,
// written from the app's callers (a file of their own, as they share JVM names with the property setters).
package org.jetbrains.anko

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

fun TextView.setTextResource(textResource: Int) = setText(textResource)

fun View.setBackgroundColorResource(colorResource: Int) = setBackgroundColor(context.getColor(colorResource))

fun ViewGroup.MarginLayoutParams.setHorizontalMargin(margin: Int) {
	leftMargin = margin
	rightMargin = margin
}
