/*
 * Shows the stored artists, sorted by sortOrder, in a pull-to-refresh list and keeps them current
 * by running ArtistListRequest. The screen's Realm instance lives from construction until
 * onDestroy, and the adapter is built on query results from it, so rows the request writes can
 * show up without a manual reload. requestArtistsList starts every fetch, from viewCreated,
 * onStart, swipe-to-refresh and the retry button, and the isLoading flag drives the refresh
 * spinner for it.
 */
package com.selvalia.timesquare.screens.dashboard

import android.app.Activity
import android.content.res.Configuration
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.extensions.setEnableLightStatusBar
import com.selvalia.timesquare.models.realm.artist.DashboardArtist
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.BaseRequest
import com.selvalia.timesquare.screens.artist.tabbar.ArtistAppScreen
import com.selvalia.timesquare.screens.base.BaseScreen
import io.realm.Sort
import org.jetbrains.anko.setTextResource
import org.jetbrains.anko.appcompat.v7.setTitleResource

/**
 * Artists screen
 */
class ArtistListScreen : BaseScreen<ArtistListScreenView>() {
    /**
     * The setter ignores repeated values, so showLoader and hideLoader run only when the flag
     * actually changes.
     */
    private var isLoading: Boolean = false
        set(value) {
            if (field == value)
                return
            field = value
            if (field)
                showLoader()
            else
                hideLoader()
        }

    private val realm = defaultRealm()

    /**
     * Lazy, so the query first runs when connectAdaptersToViews touches the adapter in
     * viewCreated.
     */
    private val adapter by lazy {
        val query = realm.where(DashboardArtist::class.java)
        val results = query.sort("sortOrder", Sort.ASCENDING).findAll()
        DashboardArtistAdapter(results)
    }

    private var request: ArtistListRequest? = null

    override fun createView() = ArtistListScreenView(context)

    override fun viewCreated() {
        super.viewCreated()

        connectAdaptersToViews()

        setupToolbar(true, R.string.dashboardscreen_artists)

        view.toolbar?.setTitleResource(R.string.dashboardscreen_artists)

        view.emptyTextView.setTextResource(R.string.dashboardscreen_artists_empty)

        view.recyclerView.adapter = adapter

        requestArtistsList()
    }

    override fun onStart() {
        super.onStart()

        // Fetches again on every start; if viewCreated has just started a request, the state check
        // in requestArtistsList makes this call return early.
        requestArtistsList()

        val currentNightMode = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        // UI_MODE_NIGHT_UNDEFINED matches neither branch and leaves the status bar as it is.
        when (currentNightMode) {
            Configuration.UI_MODE_NIGHT_NO -> {
                activity.window.setEnableLightStatusBar(true) // Night mode is not active, we're using the light theme
            }
            Configuration.UI_MODE_NIGHT_YES -> {
                activity.window.setEnableLightStatusBar(false) // Night mode is active, we're using dark theme
            }
        }
    }

    private fun connectAdaptersToViews() {
        // Adapter
        adapter.setEmptyView(view.emptyTextView)
        adapter.onItemClickListener = {
            navigator.navigateTo(ArtistAppScreen(it.id))
        }
        // Each data change reruns the empty check, so the recycler view is hidden whenever the
        // list becomes empty.
        adapter.setDataChangeListener {
            updateArtistList()
        }

        // Swipe refresh layout
        view.swipeRefreshLayout.setOnRefreshListener {
            requestArtistsList()
        }

        // Sets the initial visibility before any data change has been reported.
        updateArtistList()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancels any running request, then closes the Realm that the adapter's results were read
        // from.
        request?.cancelRequest()
        realm.close()
    }

    fun requestArtistsList() {
        // An existing request that has not reached DONE makes this call return early, so
        // overlapping triggers send a single request.
        request?.run {
            if (state != BaseRequest.State.DONE) return
        }

        isLoading = true

        request = ArtistListRequest(RequestManager.instance).apply {
            callback = object : ArtistListRequest.Callback {
                override fun onSuccess(isModified: Boolean) {
                    isLoading = false
                }

                override fun onFailure() {
                    // The error dialog appears only when there are no rows to show or the user
                    // pulled to refresh; a failed refresh over existing rows shows nothing.
                    if (adapter.isEmpty() || view.swipeRefreshLayout.isRefreshing) {
                        // A context that is not an Activity counts as not finishing, so the dialog
                        // is still shown.
                        val activityFinishing = (context as? Activity)?.isFinishing ?: false
                        if (!activityFinishing)
                            AlertDialog.Builder(context).apply {
                                setCancelable(false)
                                setTitle(R.string.request_error_title)
                                setMessage(R.string.request_error)
                                setNegativeButton(context.getString(R.string.cancel)) { _, _ ->
                                    // Cancel is tapped
                                }
                                // Turns the spinner on directly, because showLoader only shows it
                                // while the list is empty.
                                setPositiveButton(context.getString(R.string.retry)) { _, _ ->
                                    view.swipeRefreshLayout.isRefreshing = true
                                    requestArtistsList()
                                }
                            }.show()
                    }

                    // Runs after the dialog is shown, so hideLoader clears the spinner while the
                    // dialog stays open.
                    isLoading = false
                }
            }
            enqueue()
        }
    }

    private fun updateArtistList() {
        view.recyclerView.visibility = if (adapter.isEmpty()) View.GONE else View.VISIBLE
    }

    fun showLoader() {
        // With rows already on screen, a fetch runs without the spinner unless the user pulled to
        // refresh.
        if (adapter.isEmpty())
            view.swipeRefreshLayout.isRefreshing = true
    }

    fun hideLoader() {
        view.swipeRefreshLayout.isRefreshing = false
    }
}
