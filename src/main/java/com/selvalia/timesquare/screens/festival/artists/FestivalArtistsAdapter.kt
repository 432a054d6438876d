/*
 * Turns two artist lists into one flat list of section titles and artist rows for a RecyclerView.
 * updateItems builds the items and the favorite ids, updateDesign stores colours and fonts, and
 * both then redraw every row. Binding hands each row its item plus the shared style. A String item
 * is a header and any other item is a FestivalArtist, and the view type, holder choice and bind
 * step all rely on that split. A click maps the holder's current position back to its item.
 */
package com.selvalia.timesquare.screens.festival.artists

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.selvalia.timesquare.R
import com.selvalia.timesquare.adapters.EmptyAdapter
import com.selvalia.timesquare.models.realm.festival.FestivalArtist

/**
 * The line-up list: a "Favorites" section (artists with a favorite gig, or favorited themselves)
 * and then a section of all artists shown. Rows are FestivalArtistViewHolder; section titles are
 * Strings among the items.
 */
class FestivalArtistsAdapter : EmptyAdapter<RecyclerView.ViewHolder>() {

	/**
	 * Strings are headers and FestivalArtists are rows; the list is replaced whole on each update
	 * and never edited in place.
	 */
	private var items = listOf<Any>()
	private var faveArtistsIds = listOf<Long>()

	var onItemClickListener: ((FestivalArtist) -> Unit)? = null

	private var titleColor = Color.WHITE
	private var titleFont = Typeface.DEFAULT
	private var sectionColor = Color.WHITE
	private var sectionFont = Typeface.DEFAULT
	private var favoriteColor = Color.WHITE

	/**
	 * Example: 2 favorites and 5 artists give [favorites title, f1, f2, sectionTitle, a1…a5],
	 * which is 9 items with headers at positions 0 and 3. An empty list also drops its header, so
	 * if both lists are empty there are no items at all.
	 */
	fun updateItems(context: Context, artists: List<FestivalArtist>, favoriteArtists: List<FestivalArtist>, sectionTitle: String) {
		val newItems = ArrayList<Any>()
		if (favoriteArtists.isNotEmpty()) {
			newItems.add(context.getString(R.string.lineup_section_favorites))
			newItems.addAll(favoriteArtists)
		}
		if (artists.isNotEmpty()) {
			newItems.add(sectionTitle)
			newItems.addAll(artists)
		}
		// Passed to every artist row at bind time; the ids come from favoriteArtists, so the list
		// is empty whenever there are no favorites.
		faveArtistsIds = favoriteArtists.map { it.id }
		items = newItems
		notifyDataSetChanged()
	}

	fun updateDesign(titleColor: Int, titleFont: Typeface, sectionColor: Int, sectionFont: Typeface, favoriteColor: Int) {
		this.titleColor = titleColor
		this.titleFont = titleFont
		this.sectionColor = sectionColor
		this.sectionFont = sectionFont
		this.favoriteColor = favoriteColor
		notifyDataSetChanged()
	}

	override fun getItemCount() = items.size

	override fun getItemViewType(position: Int) = if (items[position] is String) SECTION else ITEM

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		if (viewType == SECTION) {
			return FestivalArtistSectionViewHolder(parent.context)
		}
		return FestivalArtistViewHolder(parent.context).apply {
			// Reads bindingAdapterPosition when the click happens, not a position captured at
			// creation. The as? cast ignores header positions, and getOrNull ignores NO_POSITION
			// (-1).
			itemView.setOnClickListener {
				(items.getOrNull(bindingAdapterPosition) as? FestivalArtist)?.let { onItemClickListener?.invoke(it) }
			}
		}
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		val item = items[position]
		if (holder is FestivalArtistSectionViewHolder) {
			holder.onBind(item as String, sectionColor, sectionFont)
		} else if (holder is FestivalArtistViewHolder) {
			holder.onBind(item as FestivalArtist, faveArtistsIds, titleColor, titleFont, favoriteColor)
		}
	}

	/**
	 * Attach and detach are forwarded only to artist rows; section headers ignore them.
	 */
	override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
		(holder as? FestivalArtistViewHolder)?.viewAttached()
	}

	override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
		(holder as? FestivalArtistViewHolder)?.viewDetached()
	}

	companion object {
		const val ITEM = 1
		const val SECTION = 2
	}
}
