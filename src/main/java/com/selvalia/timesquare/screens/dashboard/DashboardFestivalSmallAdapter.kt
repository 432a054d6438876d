/*
 * Shows the dashboard's festivals in a horizontal RecyclerView, reusing the venue adapter's cell
 * view. updateItems swaps the list and rebinds every cell, and a tap passes the festival at the
 * tapped position to the listener.
 */
package com.selvalia.timesquare.screens.dashboard

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.selvalia.timesquare.R
import com.selvalia.timesquare.adapters.EmptyAdapter
import com.selvalia.timesquare.extensions.fallback
import com.selvalia.timesquare.extensions.fitCenterCrop
import com.selvalia.timesquare.models.realm.festival.DashboardFestival

/**
 * The dashboard's row of upcoming festivals: the round cells of the venue row, with the festival's
 * title and date.
 */
class DashboardFestivalSmallAdapter(adapterData: List<DashboardFestival>) : EmptyAdapter<RecyclerView.ViewHolder>() {
	private var onItemClickListener: ((DashboardFestival) -> Unit)? = null
	/**
	 * Replaced whole by updateItems and never modified in place.
	 */
	private var items: List<DashboardFestival> = adapterData

	fun setOnItemClickListener(listener: (DashboardFestival) -> Unit) {
		onItemClickListener = listener
	}

	fun updateItems(allFestivals: List<DashboardFestival>) {
		items = allFestivals
		// Rebinds every cell, since no diff is computed between the old and new list.
		notifyDataSetChanged()
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		val holder = FestivalViewHolder(parent.context)
		holder.itemView.setOnClickListener {
			// The position is read at click time, and getOrNull skips NO_POSITION (-1) for a row
			// on its way out.
			items.getOrNull(holder.bindingAdapterPosition)?.let { onItemClickListener?.invoke(it) }
		}
		return holder
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		(holder as? FestivalViewHolder)?.onBind(items[position])
	}

	override fun getItemCount(): Int = items.size

	class FestivalViewHolder(context: Context) : RecyclerView.ViewHolder(DashboardVenueSmallAdapter.DashboardVenueViewHolderView(context)) {
		/**
		 * The cast holds because the constructor always passes the venue cell view.
		 */
		private val view = itemView as DashboardVenueSmallAdapter.DashboardVenueViewHolderView

		fun onBind(item: DashboardFestival) {
			// A blank imageUrl becomes null, so no image URL is requested.
			Picasso.get()
				.load(item.imageUrl.takeIf { it.isNotBlank() })
				.fitCenterCrop()
				.fallback(R.drawable.placeholder_image)
				.into(view.imageView)
			view.titleTextView.text = item.title
			// The venue cell's date field shows the festival's subtitle.
			view.dateTextView.text = item.subtitle
		}
	}
}
