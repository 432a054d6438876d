// Stand-in for Anko (org.jetbrains.anko.recyclerview.v7): the androidx RecyclerView builder, written from the app's callers.
package org.jetbrains.anko.recyclerview.v7

import android.content.Context
import android.view.ViewManager
import androidx.recyclerview.widget.RecyclerView
import org.jetbrains.anko.custom.ankoView

open class _RecyclerView(ctx: Context) : RecyclerView(ctx)

inline fun ViewManager.recyclerView(init: _RecyclerView.() -> Unit = {}): RecyclerView = ankoView({ _RecyclerView(it) }, 0, init)
