// Stand-in for Anko (org.jetbrains.anko): AnkoContext, a ViewManager that holds one root view built off-screen, written from the app's callers.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager

interface AnkoContext<out T> : ViewManager {
	val ctx: Context
	val owner: T
	/** The root view added to this context. */
	val view: View

	override fun updateViewLayout(view: View, params: ViewGroup.LayoutParams) {
		throw UnsupportedOperationException()
	}

	override fun removeView(view: View) {
		throw UnsupportedOperationException()
	}

	companion object {
		fun create(ctx: Context): AnkoContext<Context> = AnkoContextImpl(ctx, ctx, false)
		fun <T> create(ctx: Context, owner: T): AnkoContext<T> = AnkoContextImpl(ctx, owner, false)
		/** A context whose root may be built again: a later root replaces the earlier one. */
		fun <T> createReusable(ctx: Context, owner: T): AnkoContext<T> = AnkoContextImpl(ctx, owner, false)
	}
}

open class AnkoContextImpl<T>(override val ctx: Context, override val owner: T, private val setContentView: Boolean) : AnkoContext<T> {
	private var root: View? = null

	override val view: View
		get() = root ?: throw IllegalStateException("No view was added to this AnkoContext")

	override fun addView(view: View, params: ViewGroup.LayoutParams?) {
		if (params != null) view.layoutParams = params
		root = view
		if (setContentView) (owner as? Activity)?.setContentView(view)
	}
}

/** Builds a view tree in a new AnkoContext on this context; its root is the result's [AnkoContext.view]. */
inline fun Context.UI(init: AnkoContext<Context>.() -> Unit): AnkoContext<Context> = AnkoContext.create(this).apply(init)

/** Runs [f] with this context on the main thread: at once when already there, posted otherwise. */
fun Context.runOnUiThread(f: Context.() -> Unit) {
	if (Looper.myLooper() == Looper.getMainLooper()) f() else Handler(Looper.getMainLooper()).post { f() }
}
