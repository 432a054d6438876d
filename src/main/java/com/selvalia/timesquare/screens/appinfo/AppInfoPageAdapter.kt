/*
 * Shows the app-info pages in a RecyclerView and reports the tapped page to the listener set with
 * setOnItemClickListener.
 */
package com.selvalia.timesquare.screens.appinfo

import android.view.ViewGroup
import com.selvalia.timesquare.adapters.EmptyAdapter
import com.selvalia.timesquare.models.realm.AppInfoPage

/**
 * The app-info pages, one title row each.
 */
class AppInfoPageAdapter(private val items: List<AppInfoPage>) : EmptyAdapter<AppInfoPageViewHolder>() {
	/**
	 * Remains null until set, and taps before then do nothing.
	 */
	private var onItemClickListener: ((AppInfoPage) -> Unit)? = null

	fun setOnItemClickListener(listener: (AppInfoPage) -> Unit) {
		onItemClickListener = listener
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppInfoPageViewHolder {
		val holder = AppInfoPageViewHolder(parent.context)
		// The position is read at click time, and getOrNull ignores NO_POSITION (-1) while a row
		// is being removed.
		holder.itemView.setOnClickListener {
			items.getOrNull(holder.bindingAdapterPosition)?.let { onItemClickListener?.invoke(it) }
		}
		return holder
	}

	override fun onBindViewHolder(holder: AppInfoPageViewHolder, position: Int) {
		holder.onBind(items[position])
	}

	override fun getItemCount(): Int = items.size
}
