// Stand-in for Anko (org.jetbrains.anko.custom): the general view builder, written from the app's callers.
package org.jetbrains.anko.custom

import android.content.Context
import android.view.View
import android.view.ViewManager
import org.jetbrains.anko.internals.AnkoInternals

/** Builds a view with [factory] on this parent's context, runs [init] on it, adds it to this parent and returns it. */
inline fun <T : View> ViewManager.ankoView(factory: (ctx: Context) -> T, theme: Int, init: T.() -> Unit): T {
	val view = factory(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme))
	view.init()
	AnkoInternals.addView(this, view)
	return view
}
