/*
 * Feeds the category page of the filter sheet: a synthetic "all" row followed by the Realm
 * categories. Each is bound into the shared FilterItemViewHolder with an empty subtitle. The
 * chosen ids stored here decide each checkmark. A click passes the row's category, the synthetic
 * one included, to the listener.
 */
package com.selvalia.timesquare.screens.festival.artists

import android.graphics.Color
import android.graphics.Typeface
import android.view.ViewGroup

import com.selvalia.timesquare.R
import com.selvalia.timesquare.adapters.BaseRealmAdapter
import com.selvalia.timesquare.models.realm.festival.FestivalArtistCategory

import io.realm.RealmResults

/**
 * The categories of the filter sheet, several of which can be chosen. An "All categories" row (id
 * -10) comes first and is checked while none is chosen.
 */
class FestivalArtistsCategoriesAdapter(categories: RealmResults<FestivalArtistCategory>, private var chosenCategories: List<Long>) :
		BaseRealmAdapter<FestivalArtistCategory, FestivalDayAdapter.FilterItemViewHolder>(categories) {

	private var onItemClickListener: ((FestivalArtistCategory) -> Unit)? = null
	private var titleColor = Color.WHITE
	private var titleFont = Typeface.DEFAULT
	private var checkmarkColor = Color.WHITE

	fun setOnItemClickListener(listener: (FestivalArtistCategory) -> Unit) {
		onItemClickListener = listener
	}

	/**
	 * Only stores the ids; a row shows the new choice at its next bind.
	 */
	fun setChosenCategories(chosenCategories: List<Long>) {
		this.chosenCategories = chosenCategories
	}

	fun updateDesign(titleColor: Int, titleFont: Typeface, checkmarkColor: Int) {
		this.titleColor = titleColor
		this.titleFont = titleFont
		this.checkmarkColor = checkmarkColor
		notifyDataSetChanged()
	}

	/**
	 * One extra row for "All categories". Example: 3 categories give 4 rows, and position 2 binds
	 * adapterData[1].
	 */
	override fun getItemCount() = adapterData.size + 1

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = FestivalDayAdapter.FilterItemViewHolder(parent.context)

	override fun onBindViewHolder(holder: FestivalDayAdapter.FilterItemViewHolder, position: Int) {
		// The all row is a new unmanaged object made on each bind. It carries ALL_ID so the
		// listener can tell it apart from real categories.
		val category = if (position == 0) FestivalArtistCategory().apply {
			id = FestivalDayAdapter.ALL_ID
			title = holder.itemView.context.getString(R.string.festival_filter_all_categories)
		} else adapterData[position - 1]!!
		val checked = if (position == 0) chosenCategories.isEmpty() else chosenCategories.contains(category.id)
		holder.onBind(category.title, "", checked, titleColor, titleFont, titleColor, titleFont, checkmarkColor)
		holder.itemView.setOnClickListener { onItemClickListener?.invoke(category) }
	}
}
