/*
 * Lists dashboard festivals from Realm in two tabs and keeps them fresh with a DashboardRequest.
 * The adapter holds a live RealmResults query, and selectTab swaps that query when the tab
 * changes. The request only writes to Realm; the list follows through the data-change listener,
 * which also hides the RecyclerView when it is empty so the empty text shows. The Realm is opened
 * with the screen and closed in onDestroy, after the pending request is cancelled.
 */
package com.selvalia.timesquare.screens.dashboard

import android.content.res.Configuration
import android.view.View
import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.extensions.setEnableLightStatusBar
import com.selvalia.timesquare.models.realm.festival.DashboardFestival
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.BaseRequest
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.screens.festival.tabbar.FestivalAppScreen
import com.selvalia.timesquare.utils.RealmUtils
import io.realm.RealmResults
import io.realm.Sort

/**
 * All festivals of the dashboard ("see all"), in an Upcoming and a Past tab. Upcoming festivals end
 * after yesterday 10:00, as on the dashboard. A pull reloads the dashboard.
 */
class FestivalListScreen : BaseScreen<FestivalListScreenView>() {
	private val realm = defaultRealm()
	private var showPast = false
	/**
	 * Lazy, so the first query is built on first use in viewCreated, while showPast is still
	 * false.
	 */
	private val adapter by lazy { DashboardFestivalAdapter(festivals()) }
	private var request: DashboardRequest? = null

	override fun createView() = FestivalListScreenView(context)

	override fun viewCreated() {
		super.viewCreated()
		setupToolbar(true, R.string.festival_list_title)

		adapter.emptyView = view.emptyTextView
		adapter.onItemClickListener = { navigator.navigateTo(FestivalAppScreen(it.id)) }
		adapter.setDataChangeListener { updateFestivalList() }
		view.recyclerView.adapter = adapter

		view.upcomingTabView.setOnClickListener { selectTab(false) }
		view.pastTabView.setOnClickListener { selectTab(true) }
		view.swipeRefreshLayout.setOnRefreshListener { requestFestivals() }
		selectTab(showPast)
	}

	override fun onStart() {
		super.onStart()
		requestFestivals()

		// Only explicit day or night modes change the status bar icons. An undefined night mode
		// leaves them as they are.
		when (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
			Configuration.UI_MODE_NIGHT_NO -> activity.window.setEnableLightStatusBar(true)
			Configuration.UI_MODE_NIGHT_YES -> activity.window.setEnableLightStatusBar(false)
		}
	}

	private fun festivals(): RealmResults<DashboardFestival> {
		val query = realm.where(DashboardFestival::class.java)
		val yesterday = RealmUtils.getYesterdayTenOClock()
		// A festival that ends exactly at yesterday 10:00 counts as past, because the upcoming
		// query uses a strict greater-than.
		return (if (showPast) query.lessThanOrEqualTo("endTimestamp", yesterday) else query.greaterThan("endTimestamp", yesterday))
			.sort("sortOrder", Sort.ASCENDING).findAll()
	}

	private fun selectTab(past: Boolean) {
		showPast = past
		view.upcomingTabView.setActive(!past)
		view.pastTabView.setActive(past)
		view.emptyTextView.setText(if (past) R.string.festival_list_past_empty else R.string.dashboardscreen_upcoming_empty)
		adapter.updateData(festivals())
		// Visibility is refreshed right away for the new tab's results, rather than waiting for
		// the next data change.
		updateFestivalList()
	}

	private fun updateFestivalList() {
		view.recyclerView.visibility = if (adapter.isEmpty) View.GONE else View.VISIBLE
	}

	/**
	 * One request at a time. The spinner shows only while the list is empty or pulled; an error
	 * shows only then too.
	 */
	private fun requestFestivals() {
		// Returns while an earlier request has not reached DONE, so repeated pulls or onStart
		// calls do not start a second request.
		request?.run { if (state != BaseRequest.State.DONE) return }
		if (adapter.isEmpty) view.swipeRefreshLayout.isRefreshing = true

		request = DashboardRequest(RequestManager.getInstance()).apply {
			callback = object : DashboardRequest.Callback {
				override fun onSuccess(isModified: Boolean) {
					view.swipeRefreshLayout.isRefreshing = false
				}

				override fun onFailure() {
					// This check runs before isRefreshing is reset below, so a failure after a
					// pull still shows the retry dialog. A background refresh over a non-empty
					// list fails silently.
					if (adapter.isEmpty || view.swipeRefreshLayout.isRefreshing) {
						RequestManager.getInstance().showGenericRequestCancelOrRetryError(context, {}, {
							view.swipeRefreshLayout.isRefreshing = true
							requestFestivals()
						})
					}
					view.swipeRefreshLayout.isRefreshing = false
				}
			}
			enqueue()
		}
	}

	override fun onDestroy() {
		super.onDestroy()
		// The pending request is cancelled and the screen's Realm is closed. The adapter's results
		// come from this Realm.
		request?.cancelRequest()
		realm.close()
	}
}
