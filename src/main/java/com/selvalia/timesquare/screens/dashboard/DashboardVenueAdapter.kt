/*
 * Shows the dashboard venues as a RecyclerView list backed by Realm results. Each row is a
 * BroadItemViewHolder bound to the venue at its position, and a tap passes that venue to the
 * listener set through setOnItemClickListener.
 */
package com.selvalia.timesquare.screens.dashboard

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selvalia.timesquare.adapters.BaseRealmAdapter
import com.selvalia.timesquare.adapters.viewholders.BroadItemViewHolder
import com.selvalia.timesquare.models.realm.venue.DashboardVenue
import io.realm.RealmResults

/**
 * The venues of the venue list: every row is a BroadItemViewHolder read from the Realm results.
 */
class DashboardVenueAdapter(adapterData: RealmResults<DashboardVenue>)
	: BaseRealmAdapter<DashboardVenue, RecyclerView.ViewHolder>(adapterData) {
	private var onItemClickListener: ((DashboardVenue) -> Unit)? = null

	fun setOnItemClickListener(listener: (DashboardVenue) -> Unit) {
		onItemClickListener = listener
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		return BroadItemViewHolder(parent.context).apply {
			itemView.setOnClickListener {
				// The position is read when the tap happens, not when the holder is created,
				// because holders are reused. getOrNull returns null for NO_POSITION (-1) or for
				// an index past the end, so such taps do nothing.
				adapterData.getOrNull(bindingAdapterPosition)?.let { onItemClickListener?.invoke(it) }
			}
		}
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		(holder as? BroadItemViewHolder)?.onBind(adapterData[position]!!)
	}

	override fun getItemCount(): Int = adapterData.size
}
