// Stand-in for Anko (org.jetbrains.anko.appcompat.v7): the androidx Toolbar builder and setters, written from the app's callers.
package org.jetbrains.anko.appcompat.v7

import android.content.Context
import android.view.ViewManager
import androidx.appcompat.widget.Toolbar
import org.jetbrains.anko.custom.ankoView

open class _Toolbar(ctx: Context) : Toolbar(ctx)

inline fun ViewManager.toolbar(init: _Toolbar.() -> Unit = {}): Toolbar = ankoView({ _Toolbar(it) }, 0, init)

fun Toolbar.setTitleResource(titleResource: Int) = setTitle(titleResource)

fun Toolbar.setNavigationIconResource(iconResource: Int) = setNavigationIcon(iconResource)
