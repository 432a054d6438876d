// Stand-in for Anko (org.jetbrains.anko.support.v4): builders for the androidx SwipeRefreshLayout and DrawerLayout and for Space,
// written from the app's callers.
package org.jetbrains.anko.support.v4

import android.content.Context
import android.view.View
import android.view.ViewManager
import android.widget.Space
import androidx.drawerlayout.widget.DrawerLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.wrapContent

open class _SwipeRefreshLayout(ctx: Context) : SwipeRefreshLayout(ctx)

open class _DrawerLayout(ctx: Context) : DrawerLayout(ctx) {
	/**
	 * Unlike Anko, no overload here takes an init block for the DrawerLayout.LayoutParams, so only
	 * width, height and gravity can be set.
	 */
	fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, gravity: Int = 0): T {
		layoutParams = DrawerLayout.LayoutParams(width, height, gravity)
		return this
	}
}

inline fun ViewManager.swipeRefreshLayout(init: _SwipeRefreshLayout.() -> Unit = {}): SwipeRefreshLayout = ankoView({ _SwipeRefreshLayout(it) }, 0, init)
inline fun ViewManager.drawerLayout(init: _DrawerLayout.() -> Unit = {}): DrawerLayout = ankoView({ _DrawerLayout(it) }, 0, init)
inline fun ViewManager.space(init: Space.() -> Unit = {}): Space = ankoView({ Space(it) }, 0, init)
