/*
 * Shows the venues stored in Realm, sorted by ascending sortOrder, and refreshes them from the
 * server when the view is created, on each start and on pull-to-refresh. The adapter is built over
 * a Realm query. Its data-change listener re-checks emptiness, while the request callback only
 * ends the loading state or offers a retry dialog. isLoading drives the swipe spinner, and
 * requestVenuesList will not start while an earlier request is not DONE. The Realm instance opens
 * with the screen and is closed in onDestroy after the pending request is cancelled.
 */
package com.selvalia.timesquare.screens.dashboard

import android.app.Activity
import android.content.res.Configuration
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.extensions.setEnableLightStatusBar
import com.selvalia.timesquare.models.realm.venue.DashboardVenue
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.BaseRequest
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.screens.venue.tabbar.VenueAppScreen
import io.realm.Sort
import org.jetbrains.anko.appcompat.v7.setTitleResource
import org.jetbrains.anko.setTextResource

class VenueListScreen : BaseScreen<VenueListScreenView>() {

	/**
	 * Opened when the screen is constructed. The adapter's query results come from it, so it stays
	 * open until onDestroy.
	 */
	private val realm = defaultRealm()

	private var venueListRequest : VenueListRequest? = null

	/**
	 * Lazy, so the query first runs in connectAdaptersToViews, after the view exists.
	 */
	private val venueAdapter : DashboardVenueAdapter by lazy {
		DashboardVenueAdapter(realm.where(DashboardVenue::class.java).sort("sortOrder", Sort.ASCENDING).findAll())
	}

	/**
	 * The setter ignores repeated values, so showLoader and hideLoader run only on a real change.
	 * hideLoader stops the spinner even when a pull gesture started it.
	 */
	private var isLoading = false
		set(value)
		{
			if (field == value) return
			field = value

			// showLoader spins only when the list is empty, so a refresh over cached venues stays
			// silent.
			if (value) showLoader()
			else hideLoader()
		}

	override fun createView(): VenueListScreenView {
		return VenueListScreenView(context)
	}

	override fun viewCreated() {
		super.viewCreated()
		connectAdaptersToViews()
		setupToolbar(true, R.string.dashboardscreen_venues)
		view.toolbar?.setTitleResource(R.string.dashboardscreen_venues)

		view.emptyTextView.setTextResource(R.string.dashboardscreen_venues_empty)
		view.venueRecyclerView.adapter = venueAdapter
		requestVenuesList()
	}

	// Set the ui items for the light and dark mode
	override fun onStart() {
		super.onStart()
		// viewCreated also requests. The guard in requestVenuesList stops this second call while
		// the first is still running.
		requestVenuesList()

		// Masking uiMode keeps only the night bits. UI_MODE_NIGHT_UNDEFINED matches neither branch
		// and leaves the status bar as it was.
		when (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
		{
			Configuration.UI_MODE_NIGHT_NO -> activity.window.setEnableLightStatusBar(true)
			Configuration.UI_MODE_NIGHT_YES -> activity.window.setEnableLightStatusBar(false)
		}
	}

	// Set the adapters to the views
	private fun connectAdaptersToViews()
	{
		venueAdapter.emptyView = view.emptyTextView
		venueAdapter.setOnItemClickListener() {
			navigator.navigateTo(VenueAppScreen(it.id))
		}
		venueAdapter.setDataChangeListener() {
			updateVenueList()
		}

		view.swipeRefreshLayout.setOnRefreshListener {
			requestVenuesList()
		}

		// Sets the initial list visibility before any data-change callback fires.
		updateVenueList()
	}

	override fun onDestroy() {
		super.onDestroy()
		venueListRequest?.cancelRequest()
		realm.close()
	}

	// Start a new request unless the previous one is still running
	fun requestVenuesList() {
		val venueListRequest = venueListRequest
		// For example, a second pull while the first request is pending returns here and leaves
		// isLoading unchanged.
		if (venueListRequest != null && venueListRequest.state != BaseRequest.State.DONE)
			return

		isLoading = true
		this.venueListRequest = VenueListRequest(RequestManager.getInstance())
		this.venueListRequest?.callback = object : VenueListRequest.Callback
		{
			override fun onSuccess(isModified: Boolean) {
				isLoading = false
			}

			override fun onFailure() {
				// The dialog appears only when nothing is shown or the user pulled to refresh. A
				// failure behind cached venues passes silently.
				if (venueAdapter.isEmpty || view.swipeRefreshLayout.isRefreshing)
				{
					val context = context
					// A context that is not an Activity is treated as not finishing.
					val isFinishing = (context as? Activity)?.isFinishing ?: false
					if (!isFinishing)
					{
						val builder = AlertDialog.Builder(context)
						builder.setCancelable(false)
						builder.setTitle(R.string.request_error_title)
						builder.setMessage(R.string.request_error)
						builder.setNegativeButton(builder.context.getString(R.string.cancel)) { _, _ -> }
						builder.setPositiveButton(builder.context.getString(R.string.retry)) { _, _ ->
							view.swipeRefreshLayout.isRefreshing = true
							requestVenuesList()
						}
						builder.show()
					}
				}
				// Cleared only after the check above, because hideLoader resets the isRefreshing
				// value that the check reads.
				isLoading = false
			}
		}
		this.venueListRequest?.enqueue()
	}

	// Hide the venue list when it is empty
	fun updateVenueList() {
		view.venueRecyclerView.visibility = if (venueAdapter.isEmpty) View.GONE else View.VISIBLE
	}

	// Show loader
	fun showLoader() {
		if (venueAdapter.isEmpty)
			view.swipeRefreshLayout.isRefreshing = true
	}

	// Hide loader
	fun hideLoader() {
		view.swipeRefreshLayout.isRefreshing = false
	}

}
