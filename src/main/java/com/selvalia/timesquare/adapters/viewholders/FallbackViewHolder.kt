package com.selvalia.timesquare.adapters.viewholders

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

/**
 * An empty row of no height, for view types an adapter does not know.
 */
class FallbackViewHolder(context: Context) : RecyclerView.ViewHolder(View(context).apply {
	layoutParams = ViewGroup.LayoutParams(0, 0)
})
