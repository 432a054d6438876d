package com.selvalia.timesquare.adapters

import androidx.recyclerview.widget.RecyclerView

import io.realm.RealmChangeListener
import io.realm.RealmResults

/**
 * Follows its Realm results while attached to a RecyclerView: every change notifies the adapter,
 * which also updates the empty view, and then calls the data-change listener.
 */
abstract class BaseRealmAdapter<T, VH : RecyclerView.ViewHolder>(adapterData: RealmResults<T>) : EmptyAdapter<VH>() {

	var adapterData: RealmResults<T> = adapterData
		private set

	private var dataChangeListener: (() -> Unit)? = null

	private val realmChangeListener = RealmChangeListener<RealmResults<T>> {
		notifyDataSetChanged()
		dataChangeListener?.invoke()
	}

	fun setDataChangeListener(listener: (() -> Unit)?) {
		dataChangeListener = listener
	}

	/**
	 * Moves the change listener to the new results and shows them.
	 */
	fun updateData(adapterData: RealmResults<T>) {
		if (recyclerView != null) {
			this.adapterData.removeChangeListener(realmChangeListener)
			adapterData.addChangeListener(realmChangeListener)
		}
		this.adapterData = adapterData
		notifyDataSetChanged()
	}

	override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
		super.onAttachedToRecyclerView(recyclerView)
		// Removed first, so a second RecyclerView does not add the listener twice.
		adapterData.removeChangeListener(realmChangeListener)
		adapterData.addChangeListener(realmChangeListener)
	}

	override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
		super.onDetachedFromRecyclerView(recyclerView)
		// Null once no RecyclerView holds this adapter any more.
		if (this.recyclerView == null) {
			adapterData.removeChangeListener(realmChangeListener)
		}
	}
}
