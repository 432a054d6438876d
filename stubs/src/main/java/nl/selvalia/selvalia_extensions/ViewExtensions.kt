// Stand-in for the View, text and drawable helpers of nl.selvalia.selvalia_extensions, written from
// the app's callers.
package nl.selvalia.selvalia_extensions

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.util.Patterns
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

fun View.removeFromSuperView() {
	(parent as? ViewGroup)?.removeView(this)
}

fun View.closeKeyboard() {
	(context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(windowToken, 0)
}

fun TextView.setLineSpacingMult(multiplier: Float) {
	setLineSpacing(0f, multiplier)
}

fun TextView.setDrawableLeft(drawable: Drawable?) {
	val d = compoundDrawables
	setCompoundDrawablesWithIntrinsicBounds(drawable, d[1], d[2], d[3])
}

fun TextView.setDrawableRight(drawable: Drawable?) {
	val d = compoundDrawables
	setCompoundDrawablesWithIntrinsicBounds(d[0], d[1], drawable, d[3])
}

/** The text as a String. */
val TextView.string: String
	get() = text.toString()

fun EditText.getString(): String = text.toString()

fun EditText.isBlank(): Boolean = text.isBlank()

/** Trims the text in place. */
fun EditText.trim() {
	setText(text.toString().trim())
}

val String.isValidEmail: Boolean
	get() = Patterns.EMAIL_ADDRESS.matcher(this).matches()

/** Tints this drawable in place. */
fun Drawable.tintAndWrap(color: Int): Drawable = apply { setTint(color) }

/** The colour with its brightness lowered by a fifth. */
fun Int.darkenColor(): Int {
	val hsv = FloatArray(3)
	Color.colorToHSV(this, hsv)
	hsv[2] *= 0.8f
	return Color.HSVToColor(Color.alpha(this), hsv)
}

fun SpannableStringBuilder.appendCompat(text: CharSequence, what: Any, flags: Int): SpannableStringBuilder {
	val start = length
	append(text)
	setSpan(what, start, length, flags)
	return this
}
