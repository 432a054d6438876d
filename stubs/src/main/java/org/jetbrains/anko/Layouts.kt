// Stand-in for Anko (org.jetbrains.anko): the container classes the view builders hand to their blocks, whose lparams(...)
// set the container's own LayoutParams on a child and return the child, and the RelativeLayout rule helpers; written from the app's callers.
package org.jetbrains.anko

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.ScrollView

open class _LinearLayout(ctx: Context) : LinearLayout(ctx) {
	fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, weight: Float = 0f, init: LinearLayout.LayoutParams.() -> Unit = {}): T {
		layoutParams = LinearLayout.LayoutParams(width, height, weight).apply(init)
		return this
	}
}

open class _FrameLayout(ctx: Context) : FrameLayout(ctx) {
	fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, init: FrameLayout.LayoutParams.() -> Unit = {}): T {
		layoutParams = FrameLayout.LayoutParams(width, height).apply(init)
		return this
	}
}

open class _RelativeLayout(ctx: Context) : RelativeLayout(ctx) {
	fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, init: RelativeLayout.LayoutParams.() -> Unit = {}): T {
		layoutParams = RelativeLayout.LayoutParams(width, height).apply(init)
		return this
	}
}

open class _ScrollView(ctx: Context) : ScrollView(ctx) {
	/**
	 * Unlike Anko's version, this lparams takes no init block for the FrameLayout.LayoutParams.
	 */
	fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent): T {
		layoutParams = FrameLayout.LayoutParams(width, height)
		return this
	}
}

open class _HorizontalScrollView(ctx: Context) : HorizontalScrollView(ctx) {
	fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent): T {
		layoutParams = FrameLayout.LayoutParams(width, height)
		return this
	}
}

open class _RadioGroup(ctx: Context) : RadioGroup(ctx)

fun RelativeLayout.LayoutParams.alignParentLeft() = addRule(RelativeLayout.ALIGN_PARENT_LEFT)
fun RelativeLayout.LayoutParams.alignParentRight() = addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
fun RelativeLayout.LayoutParams.alignParentBottom() = addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
fun RelativeLayout.LayoutParams.centerVertically() = addRule(RelativeLayout.CENTER_VERTICAL)
fun RelativeLayout.LayoutParams.leftOf(id: Int) = addRule(RelativeLayout.LEFT_OF, id)
/**
 * A view with no id adds View.NO_ID as the anchor here, where Anko throws an AnkoException.
 */
fun RelativeLayout.LayoutParams.leftOf(view: View) = leftOf(view.id)
fun RelativeLayout.LayoutParams.above(id: Int) = addRule(RelativeLayout.ABOVE, id)
/**
 * As with leftOf, a view with no id is not rejected here, as it is in Anko.
 */
fun RelativeLayout.LayoutParams.above(view: View) = above(view.id)
