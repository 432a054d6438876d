/*
 * Builds the home screen's four lists (favorites, upcoming festivals, venues, artists) from a
 * Dashboard object stored in Realm, and refreshes that object from the network. The screen opens
 * its own Realm instance and wires the adapters once the view exists. updateDashboard re-renders
 * everything, and it runs whenever the Dashboard object changes or a request finishes. onResume
 * starts a dashboard request. A success that reports modified data reloads the Dashboard and then
 * sends a favorites request, whose callback renders again. onDestroy detaches listeners, cancels
 * requests and the dialog, and closes the Realm last.
 */
package com.selvalia.timesquare.screens.dashboard

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Point
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.extensions.obtainDashboard
import com.selvalia.timesquare.extensions.setEnableLightStatusBar
import com.selvalia.timesquare.models.realm.Dashboard
import com.selvalia.timesquare.models.realm.Favorite
import com.selvalia.timesquare.models.realm.artist.DashboardArtist
import com.selvalia.timesquare.models.realm.festival.DashboardFestival
import com.selvalia.timesquare.models.realm.venue.DashboardVenue
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.BaseRequest
import com.selvalia.timesquare.screens.artist.tabbar.ArtistAppScreen
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.screens.festival.tabbar.FestivalAppScreen
import com.selvalia.timesquare.screens.search.SearchScreen
import com.selvalia.timesquare.screens.venue.tabbar.VenueAppScreen
import com.selvalia.timesquare.utils.RealmUtils
import io.realm.Realm
import io.realm.kotlin.where
import nl.kevinvanmierlo.viewnavigation.transitions.CircularRevealTransition
import org.jetbrains.anko.appcompat.v7.setNavigationIconResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.runOnUiThread

class DashboardScreen : BaseScreen<DashboardScreenView>() {

    /**
     * Opened when the screen is constructed and closed in onDestroy; every query and
     * obtainDashboard call in this class goes through this instance.
     */
    private val realm: Realm = defaultRealm()
    /**
     * A var because a modified dashboard response replaces it with a freshly obtained Dashboard.
     */
    private var dashboard:Dashboard = realm.obtainDashboard()

    /**
     * Each adapter is created on first access in connectAdaptersToViews and starts with an empty
     * list until updateDashboard fills it.
     */
    private val favoritesAdapter: FavoriteAdapter by lazy { FavoriteAdapter(listOf()) }
    private val upcomingFestivalAdapter: DashboardFestivalSmallAdapter by lazy { DashboardFestivalSmallAdapter(listOf()) }
    private val venueAdapter: DashboardVenueSmallAdapter by lazy { DashboardVenueSmallAdapter(listOf()) }
    private val artistAdapter: DashboardArtistSmallAdapter by lazy { DashboardArtistSmallAdapter(listOf()) }

    /**
     * Kept so requestDashboard can tell whether a request is still running; it is null before the
     * first call.
     */
    private var dashboardRequest: DashboardRequest? = null
    private var favoriteRequest: FavoriteRequest? = null
    /**
     * Held so a new error dialog can cancel the previous one, and so onDestroy can dismiss
     * whatever is still showing.
     */
    var dialog: AlertDialog? = null

    /**
     * The setter acts only on a real change. Setting it true shows the wheel only when the cached
     * dashboard has no data, so a refresh over cached content stays silent. Setting it false
     * always hides the wheel.
     */
    private var isLoading = false
        set(value) {
            if (field != value) {
                field = value
                if (field) {
                    if (!dashboard.hasData()) {
                        showLoader()
                    }
                } else {
                    hideLoader()
                }
            }
        }

    override fun createView(): DashboardScreenView = DashboardScreenView(context)

    override fun onResume() {
        super.onResume()
        // Every resume asks for fresh data; the guard in requestDashboard drops the call while an
        // earlier request is not DONE.
        requestDashboard()
    }

    override fun onStart() {
        super.onStart()

        // Light status bar in day mode, dark status bar in night mode
        val nightModeFlags = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        // Any other flag value, such as UI_MODE_NIGHT_UNDEFINED, leaves the status bar as it was.
        when (nightModeFlags) {
            Configuration.UI_MODE_NIGHT_YES -> activity.window.setEnableLightStatusBar(false)
            Configuration.UI_MODE_NIGHT_NO -> activity.window.setEnableLightStatusBar(true)
        }
    }

    override fun viewCreated() {
        super.viewCreated()

        // Runs before the toolbar setup because it also registers the Dashboard listener and does
        // the first render, both of which need the view's lists.
        connectAdaptersToViews()

        // Set navigation icon, if views are available
        view.toolbar?.setNavigationIconResource(R.drawable.ic_menu)
        view.toolbar?.setNavigationOnClickListener {
            view.drawerLayout.openDrawer(view.drawerView)
        }

        // Add search icon
        view.toolbar!!.apply {
            val searchItem = menu.add(R.string.search_toolbar_title)
            searchItem.setIcon(R.drawable.ic_search)
            searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

            setOnMenuItemClickListener {
                when (it) {
                    searchItem -> {
                        // The reveal origin sits 24 dp in from the toolbar's right edge and 28 dp
                        // above its bottom; e.g. a width of 1080 px at density 3 gives x = 1080 -
                        // 72 = 1008.
                        val x = view.toolbar!!.measuredWidth - context.dip(24)
                        val y = view.toolbar!!.bottom - context.dip(28)
                        navigator.overrideTransition(CircularRevealTransition(Point(x, y))).navigateTo(SearchScreen())
                        // Returning true marks the click as handled; any other menu item falls
                        // through with false.
                        true
                    }
                    else -> false
                }
            }
        }

        view.toolbar?.title = "TimeSquare"

        view.festivalsTitleLayout.setOnClickListener {
            navigator.navigateTo(FestivalListScreen())
        }

        view.venueTitleLayout.setOnClickListener {
            navigator.navigateTo(VenueListScreen())
        }

        view.artistTitleLayout.setOnClickListener {
            navigator.navigateTo(ArtistListScreen())
        }
    }

    private fun connectAdaptersToViews() {

        // ---------------------------------------------------------------------------------------
        // Favorites

        favoritesAdapter.emptyView = view.emptyFavoritesTextView
        // The favorite's objectType picks the destination screen; a type outside the three
        // constants does nothing.
        favoritesAdapter.onItemClickListener = { favorite ->
            when(favorite.objectType) {
                Favorite.FESTIVAL ->
                    navigator.navigateTo(FestivalAppScreen(favorite.objectId))
                Favorite.VENUE ->
                    navigator.navigateTo(VenueAppScreen(favorite.objectId))
                Favorite.ARTIST ->
                    navigator.navigateTo(ArtistAppScreen(favorite.objectId))
            }
        }

        view.favoriteRecyclerView.adapter = favoritesAdapter


        // ---------------------------------------------------------------------------------------
        // Upcoming Festivals

        upcomingFestivalAdapter.emptyView = view.emptyUpcomingTextView
        upcomingFestivalAdapter.setOnItemClickListener { festival ->
            startFestivalHomeScreen(festival)
        }

        view.upcomingRecyclerView.adapter = upcomingFestivalAdapter


        // ---------------------------------------------------------------------------------------
        // Venue
        venueAdapter.emptyView = view.emptyVenueTextView
        venueAdapter.onItemClickListener = { venue ->
            startVenueApp(venue)
        }

        view.venueRecyclerView.adapter = venueAdapter

        // ---------------------------------------------------------------------------------------
        // Artist list
        artistAdapter.emptyView = view.artistEmptyTextView
        artistAdapter.onItemClickListener = { artist ->
            startArtistApp(artist)
        }

        view.artistRecyclerView.adapter = artistAdapter

        // ---------------------------------------------------------------------------------------
        // Dashboard changes

        dashboard.addChangeListener<Dashboard> { _ ->
            updateDashboard()
        }
        // The change listener fires only on later changes to the Dashboard, so the lists are
        // filled once right away.
        updateDashboard()
    }

    private fun startVenueApp(venue: DashboardVenue) {
        navigator.navigateTo(VenueAppScreen(venue.id))
    }

    private fun startArtistApp(artist: DashboardArtist) {
        navigator.navigateTo(ArtistAppScreen(artist.id))
    }

    // -------------------------------------------------------------------------------------------------

    private fun updateDashboard() {
        // Favorites
        updateFavoriteList(realm.where<Favorite>().equalTo("objectType", Favorite.FESTIVAL)
                .run { if (dashboard.showVenues)
                            // When venues are hidden, the run block returns the query unchanged,
                            // so the filter becomes FESTIVAL or ARTIST; otherwise it is FESTIVAL
                            // or VENUE or ARTIST. The results are sorted by title and copied into
                            // a plain list for the adapter.
                            or().equalTo("objectType", Favorite.VENUE)
                       else this }
                .or().equalTo("objectType", Favorite.ARTIST)
                .findAll().
                        sort("title")
                .toList())
        // Upcoming Festivals
        updateUpcomingFestivalsList(dashboard.dashboardFestivalsArray)

        // Venues
        val showVenues = dashboard.showVenues
        view.venueTitleLayout.visibility = if (showVenues) View.VISIBLE else View.GONE
        view.venueRecyclerView.visibility = if (showVenues) View.VISIBLE else View.GONE
        // While venues are hidden, the adapter loses its empty view and the empty text is forced
        // to GONE. When they are shown, the text keeps its current visibility. The venue adapter
        // is not updated while hidden, so it keeps its previous items.
        venueAdapter.emptyView = if (showVenues) view.emptyVenueTextView else null
        view.emptyVenueTextView.visibility = if (showVenues) view.emptyVenueTextView.visibility else View.GONE
        if (showVenues) {
            updateVenuesList(dashboard.venuesArray)
        }

        // Artist
        val artistList = dashboard.artistsArray
        updateArtistsList(artistList)

        // Unlike venues, which follow a flag, the artist section hides its title, list and empty
        // text whenever the list is empty.
        val showArtists = artistList.isNotEmpty()
        view.artistTitleLayout.visibility = if (showArtists) View.VISIBLE else View.GONE
        view.artistRecyclerView.visibility = if (showArtists) View.VISIBLE else View.GONE
        artistAdapter.emptyView = if (showArtists) artistAdapter.emptyView else null
        view.artistEmptyTextView.visibility = if (showArtists) view.artistEmptyTextView.visibility else View.GONE
    }

    private fun startFestivalHomeScreen(festival: DashboardFestival) {
        navigator.navigateTo(FestivalAppScreen(festival.id))
    }

    private fun updateUpcomingFestivalsList(allFestivals: List<DashboardFestival>) {
        // Keeps only festivals whose endTimestamp is strictly after
        // RealmUtils.getYesterdayTenOClock(), ordered by sortOrder; a festival ending exactly at
        // that cutoff is dropped.
        upcomingFestivalAdapter.updateItems(
                allFestivals
                        .filter { it.endTimestamp > RealmUtils.getYesterdayTenOClock() }
                        .sortedBy { it.sortOrder }
        )
        // Reads isEmpty after updateItems, so the visibility matches the filtered list rather than
        // the input.
        view.upcomingRecyclerView.visibility = if (upcomingFestivalAdapter.isEmpty) View.GONE else View.VISIBLE
    }

    private fun updateFavoriteList(allFavorites: List<Favorite>) {
        favoritesAdapter.updateItems(allFavorites)
        view.favoriteRecyclerView.visibility = if (favoritesAdapter.isEmpty) View.GONE else View.VISIBLE
    }

    private fun updateVenuesList(allVenues: List<DashboardVenue>) {
        venueAdapter.updateItems(allVenues)
        view.venueRecyclerView.visibility = if (venueAdapter.isEmpty) View.GONE else View.VISIBLE
    }

    private fun updateArtistsList(allArtists: List<DashboardArtist>) {
        artistAdapter.updateItems(allArtists)
        view.artistRecyclerView.visibility = if (artistAdapter.isEmpty) View.GONE else View.VISIBLE
    }

    fun requestDashboard() {
        // Only start a new request when none is running
        if (dashboardRequest != null && dashboardRequest!!.state != BaseRequest.State.DONE) {
            return
        }
        // Set before enqueueing so the loader can appear while the request runs.
        isLoading = true

        dashboardRequest = DashboardRequest(RequestManager.getInstance())
        dashboardRequest!!.callback = object : DashboardRequest.Callback {
            override fun onSuccess(isModified: Boolean) {
                isLoading = false
                // A modified response reloads the Dashboard from Realm before rendering and then
                // refreshes favorites; an unmodified one still re-renders with the current object.
                if (isModified) {
                    dashboard = realm.obtainDashboard()
                    updateDashboard()
                    requestFavorites()
                } else {
                    updateDashboard()
                }
            }

            override fun onFailure() {
                isLoading = false
                // The error dialog is offered only when nothing is cached and the view is
                // attached. The attachment is checked again inside the UI-thread block because the
                // view may detach before that block runs.
                if (!dashboard.hasData() && view.isAttachedToWindow) {
                    context.runOnUiThread {
                        dialog?.cancel()
                        if (view.isAttachedToWindow) {
                            // Inside runOnUiThread, this is the Context. The dialog is skipped
                            // when that Context is an Activity that is finishing, because showing
                            // a dialog on a finishing Activity fails.
                            dialog = if ((this as? Activity)?.isFinishing != true) {
                                AlertDialog.Builder(this).apply {
                                    setCancelable(true)
                                    setTitle(R.string.request_error_title)
                                    setMessage(R.string.request_error)
                                    setNegativeButton(getString(R.string.cancel)) { _, _ -> }
                                    // Retry re-enters requestDashboard, so the running-request
                                    // guard still applies.
                                    setPositiveButton(getString(R.string.retry)) { _, _ -> requestDashboard() }
                                }.show()
                            } else null
                        }
                    }
                }
            }
        }
        dashboardRequest!!.enqueue()
    }

    private fun requestFavorites() {
        // Only start a new request when none is running
        if (favoriteRequest != null && favoriteRequest!!.state != BaseRequest.State.DONE) {
            return
        }
        // Each query collects the objectIds of one favorite type; the three lists are sent as
        // separate arguments.
        val favoriteFestivalIds = realm.where<Favorite>().equalTo("objectType", Favorite.FESTIVAL).findAll().toList().map { it.objectId }
        val favoriteVenueIds = realm.where<Favorite>().equalTo("objectType", Favorite.VENUE).findAll().toList().map { it.objectId }
        val favoriteArtistIds = realm.where<Favorite>().equalTo("objectType", Favorite.ARTIST).findAll().toList().map { it.objectId }

        // The first function argument re-renders the dashboard and the trailing one does nothing.
        favoriteRequest = FavoriteRequest(RequestManager.getInstance(),
                favoriteFestivalIds,
                favoriteVenueIds,
                favoriteArtistIds,
                { updateDashboard() }) { }
        favoriteRequest?.enqueue()
    }


    private fun showLoader() {
        view.progressWheel.visibility = View.VISIBLE
    }

    private fun hideLoader() {
        view.progressWheel.visibility = View.GONE
    }

    override fun onDestroy() {
        super.onDestroy()
        // Listeners and requests are released before the Realm is closed, since they use objects
        // from it and a closed Realm cannot be read.
        dashboard.removeAllChangeListeners()
        dashboardRequest?.cancelRequest()
        favoriteRequest?.cancelRequest()
        dialog?.cancel()
        realm.close()
    }
}
