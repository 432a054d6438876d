/*
 * Binds stored festival info items to rows and styles each title with the color and typeface last
 * passed to updateDesign. A new design redraws every row.
 */
package com.selvalia.timesquare.screens.festival.info

import android.graphics.Color
import android.graphics.Typeface
import android.view.ViewGroup

import com.selvalia.timesquare.adapters.BaseRealmAdapter
import com.selvalia.timesquare.models.realm.festival.FestivalInfo

import io.realm.RealmResults

class FestivalInfoAdapter(adapterData: RealmResults<FestivalInfo>) : BaseRealmAdapter<FestivalInfo, FestivalInfoViewHolder>(adapterData) {

	var onItemClickListener: ((FestivalInfo) -> Unit)? = null

	private var titleColor = Color.WHITE
	private var titleFont = Typeface.DEFAULT

	init {
		// Stable ids come from each item's own id, through getItemId.
		setHasStableIds(true)
	}

	fun updateDesign(titleColor: Int, titleFont: Typeface) {
		this.titleColor = titleColor
		this.titleFont = titleFont
		notifyDataSetChanged()
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = FestivalInfoViewHolder(parent.context).apply {
		itemView.setOnClickListener {
			// The item is looked up at tap time through bindingAdapterPosition. getOrNull turns a
			// position of -1, when the holder is no longer bound, into no call.
			adapterData.getOrNull(bindingAdapterPosition)?.let { onItemClickListener?.invoke(it) }
		}
	}

	override fun onBindViewHolder(holder: FestivalInfoViewHolder, position: Int) {
		holder.onBind(adapterData[position]!!, titleColor, titleFont)
	}

	override fun getItemCount() = adapterData.size

	override fun getItemId(position: Int) = adapterData[position]!!.id
}
