// Stand-in for Anko (org.jetbrains.anko): the internal helpers the view builders run on, written from the app's callers.
package org.jetbrains.anko.internals

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import org.jetbrains.anko.AnkoContext

object AnkoInternals {

	/** The context new children of [manager] are built with. */
	fun getContext(manager: ViewManager): Context = when (manager) {
		is ViewGroup -> manager.context
		is AnkoContext<*> -> manager.ctx
		else -> throw IllegalArgumentException("$manager is not a ViewGroup or an AnkoContext")
	}

	/** Theme 0 keeps the context as it is; any other theme wraps it. */
	fun wrapContextIfNeeded(ctx: Context, theme: Int): Context =
		if (theme == 0 || (ctx is ContextThemeWrapper && ctx.themeResId == theme)) ctx else ContextThemeWrapper(ctx, theme)

	/** Adds [view] to a ViewGroup, or makes it the root of an AnkoContext. */
	fun addView(manager: ViewManager, view: View) = when (manager) {
		is ViewGroup -> manager.addView(view)
		is AnkoContext<*> -> manager.addView(view, null)
		else -> throw IllegalArgumentException("$manager is not a ViewGroup or an AnkoContext")
	}
}
