// Stand-in for Anko (org.jetbrains.anko): the view builders on a parent (a ViewGroup or an AnkoContext); each builds the view,
// runs its block, adds it to the parent and returns it. Written from the app's callers.
package org.jetbrains.anko

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.verticalLayout(init: _LinearLayout.() -> Unit = {}): LinearLayout =
	ankoView({ _LinearLayout(it).apply { orientation = LinearLayout.VERTICAL } }, 0, init)
inline fun ViewManager.linearLayout(init: _LinearLayout.() -> Unit = {}): LinearLayout = ankoView({ _LinearLayout(it) }, 0, init)
inline fun ViewManager.frameLayout(init: _FrameLayout.() -> Unit = {}): android.widget.FrameLayout = ankoView({ _FrameLayout(it) }, 0, init)
inline fun ViewManager.relativeLayout(init: _RelativeLayout.() -> Unit = {}): android.widget.RelativeLayout = ankoView({ _RelativeLayout(it) }, 0, init)
inline fun ViewManager.scrollView(init: _ScrollView.() -> Unit = {}): android.widget.ScrollView = ankoView({ _ScrollView(it) }, 0, init)
inline fun ViewManager.horizontalScrollView(init: _HorizontalScrollView.() -> Unit = {}): android.widget.HorizontalScrollView =
	ankoView({ _HorizontalScrollView(it) }, 0, init)
inline fun ViewManager.radioGroup(init: _RadioGroup.() -> Unit = {}): android.widget.RadioGroup = ankoView({ _RadioGroup(it) }, 0, init)

inline fun ViewManager.textView(init: TextView.() -> Unit = {}): TextView = ankoView({ TextView(it) }, 0, init)
/**
 * Sets the text before running init, so a text set in init wins; Anko runs init first, so there
 * the argument wins.
 */
inline fun ViewManager.textView(text: CharSequence?, init: TextView.() -> Unit = {}): TextView = ankoView({ TextView(it) }, 0) {
	setText(text)
	init()
}
/**
 * The same order as the CharSequence form, unlike Anko.
 */
inline fun ViewManager.textView(text: Int, init: TextView.() -> Unit = {}): TextView = ankoView({ TextView(it) }, 0) {
	setText(text)
	init()
}

inline fun ViewManager.imageView(init: ImageView.() -> Unit = {}): ImageView = ankoView({ ImageView(it) }, 0, init)
/**
 * The image is set before init here, after it in Anko.
 */
inline fun ViewManager.imageView(imageResource: Int, init: ImageView.() -> Unit = {}): ImageView = ankoView({ ImageView(it) }, 0) {
	setImageResource(imageResource)
	init()
}
/**
 * Likewise, the drawable is set before init, unlike Anko.
 */
inline fun ViewManager.imageView(imageDrawable: Drawable?, init: ImageView.() -> Unit = {}): ImageView = ankoView({ ImageView(it) }, 0) {
	setImageDrawable(imageDrawable)
	init()
}

inline fun ViewManager.view(init: View.() -> Unit = {}): View = ankoView({ View(it) }, 0, init)
inline fun ViewManager.editText(init: EditText.() -> Unit = {}): EditText = ankoView({ EditText(it) }, 0, init)
inline fun ViewManager.checkBox(init: CheckBox.() -> Unit = {}): CheckBox = ankoView({ CheckBox(it) }, 0, init)
inline fun ViewManager.radioButton(init: RadioButton.() -> Unit = {}): RadioButton = ankoView({ RadioButton(it) }, 0, init)
inline fun ViewManager.seekBar(init: SeekBar.() -> Unit = {}): SeekBar = ankoView({ SeekBar(it) }, 0, init)
