/*
 * Shows a venue's events in a searchable list with a genre filter, backed by live Realm queries on
 * one Realm instance that lives as long as the screen. Data moves from events, the venue's Realm
 * results, through updateFilteredEvents, which applies the search text and the genre selection
 * into filteredEvents. From there updateItems marks favourites and pushes the list to the adapter.
 * Change listeners on the venue, genres, favourites and events call back into these steps, and a
 * change that arrives while the view is detached sets shouldUpdateViews instead. onStart rebuilds
 * the event query, and onDestroy removes the listeners before closing realm.
 */
package com.selvalia.timesquare.screens.venue.event

import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.flexibledivider.HorizontalDividerItemDecoration
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.extensions.filterAfterNewDayTime
import com.selvalia.timesquare.models.realm.Favorite
import com.selvalia.timesquare.models.realm.venue.Venue
import com.selvalia.timesquare.models.realm.venue.VenueEvent
import com.selvalia.timesquare.models.realm.venue.VenueEventGenre
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.screens.dashboard.DashboardScreen
import com.selvalia.timesquare.screens.venue.event.VenueEventGenreAdapter.Companion.ALL_GENRE_ID
import com.selvalia.timesquare.screens.venue.general.VenueAppToolbar
import io.realm.Case
import io.realm.ObjectChangeSet
import io.realm.OrderedRealmCollectionChangeListener
import io.realm.RealmObjectChangeListener
import io.realm.RealmResults
import io.realm.Sort
import nl.kevinvanmierlo.viewnavigation.Direction
import nl.selvalia.selvalia_extensions.dip
import nl.selvalia.selvalia_extensions.drawable

class VenueEventScreen(var venue: Venue) : BaseScreen<VenueEventScreenView>() {

    private val realm = defaultRealm()

    /**
     * These are live results for this venue, and their size decides whether the filter text and
     * the filter action are shown.
     */
    private val genres = realm.where(VenueEventGenre::class.java)
            .equalTo("venueId", venue.id)
            .findAll()

    /**
     * getEvents reads realm, so realm must stay declared above this property.
     */
    private var events = getEvents()

    /**
     * These are favourites of every venue event, not only this venue's, so their listener only
     * triggers a re-render and updateItems checks each visible event.
     */
    private val favoriteEvents = realm.where(Favorite::class.java)
            .equalTo("objectType", Favorite.VENUE_EVENT)
            .findAll()

    private val venueEventAdapter by lazy { VenueEventAdapter(context) }

    private var query: String = ""
    /**
     * The list always holds either just ALL_GENRE_ID or one or more distinct genre ids and is
     * never empty, because the dialog's click handler keeps it that way.
     */
    private var currentVenueGenreFilters: ArrayList<Long> = arrayListOf(ALL_GENRE_ID)

    /**
     * updateItems reads this, so updateFilteredEvents has to run before the first updateItems.
     */
    private lateinit var filteredEvents: List<VenueEvent>

    /**
     * dataChanged sets this while the view is detached, and onStart clears it after updateEvents
     * has refreshed the list.
     */
    private var shouldUpdateViews: Boolean = false

    // region Realm Listener & Callbacks

    private val venueChangeListener = RealmObjectChangeListener<Venue> { _, changeSet ->
        venueChanged(changeSet)
    }

    private val genreChangeListener = OrderedRealmCollectionChangeListener<RealmResults<VenueEventGenre>> { _, _ ->
        updateGenres()
    }

    // endregion

    override fun createView(): VenueEventScreenView {
        return VenueEventScreenView(context)
    }

    override fun viewCreated() {
        super.viewCreated()

        setupToolbar(true, "")
        view.toolbar?.setNavigationIcon(context.drawable(R.drawable.ic_home_btn))

        view.toolbar?.setNavigationOnClickListener {
            // At the root there is nothing to go back to, so the home icon replaces the stack with
            // the dashboard.
            if (navigator.atRoot()) {
                navigator.navigateToNewRoot(DashboardScreen(), Direction.BACKWARD)
            } else {
                navigator.goBack()
            }
        }

        view.toolbar?.menu?.add("Filter")?.apply {
            // The action is hidden when the venue has no genres. This visibility is set only here.
            isVisible = genres.isNotEmpty()
            setIcon(R.drawable.ic_filter)

            setOnMenuItemClickListener {
                openFilterDialog()
                return@setOnMenuItemClickListener true
            }

            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

            genreFilterMenuItem = this
        }

        // updateFilteredEvents must come before updateItems at the end of this method, since
        // filteredEvents is lateinit.
        updateTitle()
        updateGenres()
        updateFilteredEvents()

        venue.addChangeListener(venueChangeListener)
        genres.addChangeListener(genreChangeListener)

        // This listener is not kept in a field, and onDestroy removes it through
        // removeAllChangeListeners.
        favoriteEvents.addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<Favorite>> { _, _ ->
            dataChanged()
        })

        view.searchbarEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                // Each edit re-runs the title query and refreshes the list straight away.
                query = editable.toString()
                updateFilteredEvents()
                updateItems()
            }
        })

        // Filter

        view.currentFilterTextView.setOnClickListener { openFilterDialog() }

        // RecyclerView

        venueEventAdapter.setEmptyView(view.emptyListTextView)
        venueEventAdapter.onItemClickListener = { venueEvent ->
            navigator.navigateTo(VenueEventDetailScreen(venueEvent.id, venue.id))
        }

        view.venueEventsRecyclerView.adapter = venueEventAdapter

        updateItems()
    }

    override fun onStart() {
        super.onStart()
        // The event query is rebuilt on each start and the list is refreshed, so updates deferred
        // while the view was detached are covered.
        updateEvents()

        shouldUpdateViews = false
    }

    // region Update Views

    private fun venueChanged(changeSet: ObjectChangeSet?) {
        // Only a title change touches the view. Changes to other fields are ignored.
        if (changeSet != null && changeSet.isFieldChanged("title")) {
            updateTitle()
        }
    }

    private fun updateTitle() {
        (view.toolbar as? VenueAppToolbar)?.statusBarTitleTextView?.text = venue.title
    }

    private fun dataChanged() {
        // A detached view is not redrawn now. The flag records that a refresh is pending.
        if (view.isAttachedToWindow) {
            updateItems()
        } else {
            shouldUpdateViews = true
        }
    }

    // endregion

    // region Update Genres

    private fun updateGenres() = updateGenreFilterView()

    // endregion

    // region Filter

    private fun updateGenreFilterView() {
        // Filter
        view.currentFilterTextView.visibility = when (genres.size) {
            // A single genre gives nothing to choose between, so the filter text is shown only for
            // two or more genres.
            0, 1 -> View.GONE
            else -> View.VISIBLE
        }

        if (genres.size > 1) {
            if (currentVenueGenreFilters.contains(ALL_GENRE_ID)) {
                view.currentFilterTextView.text = context.getString(R.string.venue_events_filter_all_genres)
            } else {
                var genreTitles = ""
                currentVenueGenreFilters.forEach {
                    val genre = genres.where().equalTo("id", it).findFirst()
                    if (genre != null) {
                        // A separator goes before every title except the first selected id's, so
                        // filters [7, 3] with titles "A" and "B" give "A, B".
                        if (genre.id != currentVenueGenreFilters.first()) {
                            genreTitles += ", "
                        }
                        genreTitles += genre.title
                    }
                }
                view.currentFilterTextView.text = genreTitles
            }
        }
    }

    // endregion

    // region Events

    private fun getEvents(): RealmResults<VenueEvent> = realm.where(VenueEvent::class.java)
            .equalTo("venueId", venue.id)
            .filterAfterNewDayTime()
            .sort("startTimestamp")
            .findAll()

    private fun updateEvents() {
        // Listeners are dropped from the old results before they are replaced, otherwise the old
        // results would keep calling back.
        events.removeAllChangeListeners()
        events = getEvents()
        addEventsChangeListener()
        updateFilteredEvents()
        updateItems()
    }

    private fun updateFilteredEvents() {
        val filtered = events.where()
            .contains("title", query, Case.INSENSITIVE)
            .sort("startTimestamp", Sort.ASCENDING)
            .findAll()

        // The genre filter runs in memory and keeps an event if any of its genres is selected, so
        // filters [3, 5] keep an event with genres [5, 9].
        filteredEvents = if (!currentVenueGenreFilters.contains(ALL_GENRE_ID)) {
            filtered.filter { venueEvent ->
                venueEvent.genres.any { genre -> currentVenueGenreFilters.contains(genre) }
            }
        } else {
            filtered
        }
    }

    private fun addEventsChangeListener() {
        // The list is filtered again before dataChanged so that updateItems sees the current
        // matches.
        events.addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<VenueEvent>> { _, _ ->
            updateFilteredEvents()
            dataChanged()
        })
    }

    // endregion

    // region Filter Dialog

    private var genreFilterMenuItem: MenuItem? = null

    private fun openFilterDialog() {
        val recyclerView = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(
                HorizontalDividerItemDecoration.Builder(context).size(dip(1)).build()
            )
            setPadding(0, dip(16), 0, 0)
        }

         AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.switch_genre_header))
                .setView(recyclerView)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, null)
                .show()

        val adapter = VenueEventGenreAdapter(context, genres, currentVenueGenreFilters)

        // A click toggles one genre in currentVenueGenreFilters and then refreshes the filtered
        // list, the filter text and the items.
        adapter.onItemClickListener = { genreFilter ->
            when (genreFilter.id) {
                // Choosing "all" resets the selection to just the sentinel.
                ALL_GENRE_ID -> currentVenueGenreFilters.apply {
                    clear()
                    add(ALL_GENRE_ID)
                }
                else -> {
                    // Check if filter currently contains the selected filter, if so remove
                    if (currentVenueGenreFilters.contains(genreFilter.id)) {
                        currentVenueGenreFilters.remove(genreFilter.id)
                        // Removing the last specific genre falls back to "all", so [3] after a
                        // click on 3 becomes [ALL_GENRE_ID].
                        if (currentVenueGenreFilters.isEmpty()) {
                            currentVenueGenreFilters.add(ALL_GENRE_ID)
                        }
                    }
                    // Otherwise add the filter
                    else {
                        // Picking a specific genre drops "all", so [ALL_GENRE_ID] after a click on
                        // 5 becomes [5].
                        if (currentVenueGenreFilters.contains(ALL_GENRE_ID)) {
                            currentVenueGenreFilters.remove(ALL_GENRE_ID)
                        }
                        currentVenueGenreFilters.add(genreFilter.id)
                    }
                }
            }

            adapter.apply {
                // The selection is handed back and the adapter redrawn so the dialog rows match
                // it.
                currentFilters = currentVenueGenreFilters
                notifyDataSetChanged()
            }

            updateFilteredEvents()
            updateGenreFilterView()
            updateItems()
        }

        // The adapter is attached after the dialog has been shown, and the RecyclerView picks it
        // up then.
        recyclerView.adapter = adapter
    }

    // endregion

    private fun updateItems() {
        // Favourites are worked out only for the visible events, using this screen's Realm.
        val favoriteEvents = filteredEvents.filter { Favorite.isFavorite(realm, it) }
        venueEventAdapter.updateItems(context, filteredEvents, favoriteEvents, query.isBlank())
    }

    // region Lifecycle

    override fun onDestroy() {
        super.onDestroy()

        // All listeners are removed before the Realm is closed, since the results and the venue
        // belong to it.
        events.removeAllChangeListeners()
        favoriteEvents.removeAllChangeListeners()

        venue.removeChangeListener(venueChangeListener)
        genres.removeAllChangeListeners()

        realm.close()
    }

    // endregion
}
