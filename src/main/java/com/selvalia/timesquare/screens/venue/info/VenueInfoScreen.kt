/*
 * Shows a venue's info entries as a list backed by a live Realm query, and refreshes them from the
 * server on every start and on pull-to-refresh. The screen holds one Realm from construction until
 * onDestroy, plus a change listener on the venue that keeps the toolbar title current. At most one
 * VenueInfoRequest runs at a time. isLoading drives the refresh spinner, and a failed request can
 * raise a dialog offering a retry. Tapping an entry opens either a recommendations list or a
 * detail screen.
 */
package com.selvalia.timesquare.screens.venue.info

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.models.realm.venue.Venue
import com.selvalia.timesquare.models.realm.venue.VenueInfo
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.BaseRequest
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.screens.dashboard.DashboardScreen
import com.selvalia.timesquare.screens.venue.general.VenueAppToolbar
import com.selvalia.timesquare.screens.venue.recommendations.VenueRecommendationsListScreen
import io.realm.ObjectChangeSet
import io.realm.RealmObjectChangeListener
import io.realm.Sort
import nl.kevinvanmierlo.viewnavigation.Direction
import nl.selvalia.selvalia_extensions.drawable

class VenueInfoScreen(venue: Venue) : BaseScreen<VenueInfoScreenView>() {
    /**
     * The setter acts only when the value changes. Setting true shows the spinner only when the
     * list is empty, while setting false always hides it.
     */
    private var isLoading: Boolean = false
        set(value) {
            if (field != value) {
                field = value

                if (value) {
                    showLoader()
                } else {
                    hideLoader()
                }
            }
        }

    var venue: Venue = venue

    private var venueInfoRequest: VenueInfoRequest? = null

    private val realm = defaultRealm()

    /**
     * The query is created lazily on first use, so it filters on the venue id at that moment and
     * later changes to venue do not affect it. Results are sorted by sortOrder, and findAll
     * results update as the Realm data changes.
     */
    private val venueInfoAdapter: VenueInfoAdapter by lazy {
        val venueId = this.venue.id
        val realmResults = realm.where(VenueInfo::class.java).equalTo("venueId", venueId).sort("sortOrder", Sort.ASCENDING).findAll()

        VenueInfoAdapter(realmResults)
    }

    /**
     * Kept as a field so the same listener instance can be removed in onDestroy.
     */
    private val venueChangeListener = RealmObjectChangeListener<Venue> { venue, changeSet ->
        this.venueChanged(changeSet)
    }

    //region -------------------------------------
    // LIFECYCLE
    //----------------------------------------------

    override fun createView(): VenueInfoScreenView {
        return VenueInfoScreenView(context)
    }

    override fun viewCreated() {
        super.viewCreated()
        setupToolbar(true, "")

        view.toolbar?.setNavigationIcon(context.drawable(R.drawable.ic_home_btn))
        view.toolbar?.setNavigationOnClickListener {
            // At the root there is nothing to go back to, so the dashboard becomes the new root,
            // shown with a backward transition.
            if (navigator.atRoot()) {
                navigator.navigateToNewRoot(DashboardScreen(), Direction.BACKWARD)
            } else {
                navigator.goBack()
            }
        }

        updateTitle()
        // Registered here and removed in onDestroy.
        venue.addChangeListener(venueChangeListener)

        venueInfoAdapter.setEmptyView(view.emptyListTextView)
        venueInfoAdapter.onItemClickListener = {
            if (it.typeIsRecommendations()) {
                navigator.navigateTo(VenueRecommendationsListScreen(venue, it.title, it.appRecommendations))
            } else {
                navigator.navigateTo(VenueInfoDetailScreen(it.id, venue))
            }
        }

        view.recyclerView.adapter = venueInfoAdapter
        view.swipeRefreshLayout.setOnRefreshListener {
            // Ignores a pull while a load is running.
            if (!isLoading) {
                requestVenueInfo(venue)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Each start fetches again, and the request only sends data if the server reports a
        // change.
        requestVenueInfo(venue)
    }

    private fun venueChanged(changeSet: ObjectChangeSet?) {
        // Only title changes update the toolbar, and a null change set is ignored.
        if (changeSet?.isFieldChanged("title") == true) {
            updateTitle()
        }
    }

    private fun updateTitle() {
        val titleTextView = (view.toolbar as? VenueAppToolbar)?.statusBarTitleTextView
        titleTextView?.text = venue.title
    }

    private fun requestVenueInfo(venue: Venue) {
        val infoRequest = venueInfoRequest
        // While an earlier request has not reached DONE, this call does nothing, so repeated
        // starts, pulls or retries do not stack requests.
        if (infoRequest != null && infoRequest.state != BaseRequest.State.DONE) {
            return
        }

        isLoading = true
        venueInfoRequest = VenueInfoRequest(RequestManager.getInstance(), venue)

        venueInfoRequest?.callback = object : VenueInfoRequest.Callback {
            override fun onSuccess(isModified: Boolean) {
                isLoading = false
            }

            override fun onFailure() {
                // The dialog appears only if the list is empty or the user pulled to refresh, and
                // only if the view is still attached. If context is not an Activity, the cast
                // yields null and the dialog is still shown.
                if ((venueInfoAdapter.isEmpty || view.swipeRefreshLayout.isRefreshing) && view.isAttachedToWindow) {
                    val activity = context as? Activity
                    if (activity?.isFinishing != true) {
                        val builder = AlertDialog.Builder(context)
                        builder.setCancelable(false)
                        builder.setTitle(R.string.request_error_title)
                        builder.setMessage(R.string.request_error)
                        builder.setNegativeButton(builder.context.getString(R.string.cancel)) { dialog: DialogInterface?, which: Int -> }
                        builder.setPositiveButton(builder.context.getString(R.string.retry)) { dialog: DialogInterface?, which: Int ->
                            view.swipeRefreshLayout.isRefreshing = true
                            requestVenueInfo(this@VenueInfoScreen.venue)
                        }
                        builder.show()
                    }
                }

                // This reset comes after the check above, because hiding the loader first would
                // clear isRefreshing and the dialog would never appear after a pull.
                isLoading = false
            }
        }
        // The callback is attached before enqueueing, so no result can arrive without it.
        venueInfoRequest!!.enqueue()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any pending request before closing the Realm that backs the adapter's results.
        venue.removeChangeListener(venueChangeListener)

        venueInfoRequest?.cancelRequest()
        realm.close()
    }

    //region -------------------------------------
    // LOADING
    //----------------------------------------------

    private fun showLoader() {
        // With data already on screen, a background refresh shows no spinner unless the user
        // pulled to refresh.
        if (venueInfoAdapter.isEmpty) {
            view.swipeRefreshLayout.isRefreshing = true
        }
    }

    private fun hideLoader() {
        view.swipeRefreshLayout.isRefreshing = false
    }
    //endregion
}
