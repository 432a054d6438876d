/*
 * Shows one artist's events from Realm under an upcoming tab and a past tab. The tab flag selects
 * the query, and each query swap moves the results change listener to the new RealmResults before
 * pushing rows into the adapter. A separate listener on the artist refreshes the toolbar title.
 * viewCreated installs listeners and loads the first tab. onDestroy removes both listeners and
 * then closes the Realm this screen opened.
 */
package com.selvalia.timesquare.screens.artist.event

import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.extensions.filterAfterNewDayTimeArtistEvent
import com.selvalia.timesquare.extensions.filterBeforeNewDayTimeArtistEvent
import com.selvalia.timesquare.models.realm.artist.Artist
import com.selvalia.timesquare.models.realm.artist.ArtistEvent
import com.selvalia.timesquare.screens.artist.general.ArtistAppToolbar
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.screens.dashboard.DashboardScreen
import com.selvalia.timesquare.screens.festival.tabbar.FestivalAppScreen
import com.selvalia.timesquare.screens.venue.tabbar.VenueAppScreen
import io.realm.ObjectChangeSet
import io.realm.Realm
import io.realm.RealmObjectChangeListener
import io.realm.RealmResults
import io.realm.Sort
import nl.kevinvanmierlo.viewnavigation.Direction
import nl.selvalia.selvalia_extensions.drawable
import nl.selvalia.selvalia_extensions.startActivityIfFound
import nl.selvalia.selvalia_extensions.webIntent
import org.jetbrains.anko.textResource

class ArtistEventScreen(
        var artist: Artist
) : BaseScreen<ArtistEventScreenView>() {

    /**
     * The screen owns this Realm instance and closes it in onDestroy.
     */
    private val realm: Realm = defaultRealm()
    private var events: RealmResults<ArtistEvent>? = null

    /**
     * true means the upcoming tab is shown, false means the past tab.
     */
    private var isUpcomingActive = true

    private val artistEventAdapter: ArtistEventAdapter by lazy { ArtistEventAdapter(context) }

    /**
     * This is held in a field so the same instance can be removed in onDestroy.
     */
    private val artistChangeListener = RealmObjectChangeListener<Artist> { _, changeSet -> artistChanged(changeSet) }

    override fun createView() = ArtistEventScreenView(context)

    override fun viewCreated() {
        super.viewCreated()

        setupToolbar(true, "")
        view.toolbar?.navigationIcon = drawable(context, R.drawable.ic_home_btn)
        view.toolbar?.setNavigationOnClickListener {
            // When there is no screen to go back to, the dashboard replaces the stack, with a
            // backward animation.
            if (navigator.atRoot()) {
                navigator.navigateToNewRoot(DashboardScreen(), Direction.BACKWARD)
            } else {
                navigator.goBack()
            }
        }

        updateTitle()

        artist.addChangeListener(artistChangeListener)

        artistEventAdapter.setEmptyView(view.emptyListTextView)

        // Only festival and venue linked apps navigate; any other linked app type, or none, does
        // nothing.
        artistEventAdapter.onTimeSquareButtonClicked = { event ->
            when {
                event.hasLinkedApp() -> if (event.isLinkedAppTypeFestival()) {
                    navigator.navigateTo(FestivalAppScreen(event.linkedAppId))
                } else if (event.isLinkedAppTypeVenue()) {
                    navigator.navigateTo(VenueAppScreen(event.linkedAppId))
                }
            }
        }

        artistEventAdapter.onTicketButtonClicked = { event ->
            if (event.hasTicketUrl()) {
                context.startActivityIfFound(webIntent(event.ticketUrl))
            }
        }

        view.artistEventsRecyclerView.adapter = artistEventAdapter

        view.upcomingTabView.setOnClickListener {
            // This guard skips re-querying when the already active tab is tapped.
            if (!isUpcomingActive) {
                isUpcomingActive = true
                tabChanged()
            }
        }

        view.pastTabView.setOnClickListener {
            if (isUpcomingActive) {
                isUpcomingActive = false
                tabChanged()
            }
        }

        // This sets the initial tab state and empty text and runs the first query.
        tabChanged()
    }

    override fun onStart() {
        super.onStart()

        // This re-queries on every start, so the list catches up on changes skipped while
        // detached.
        updateEvents()
    }

    private fun artistChanged(changeSet: ObjectChangeSet?) {
        // A null change set is ignored, and only a change to the title field updates the toolbar.
        if (changeSet != null && changeSet.isFieldChanged("title")) {
            updateTitle()
        }
    }

    private fun updateTitle() {
        ((view.toolbar as? ArtistAppToolbar))?.statusBarTitleTextView?.text = artist.title
    }

    private fun tabChanged() {
        view.upcomingTabView.setActive(isUpcomingActive)
        view.pastTabView.setActive(!isUpcomingActive)

        view.emptyListTextView.textResource =
                if (isUpcomingActive) R.string.artist_events_upcoming_empty else R.string.artist_events_past_empty

        updateEvents()
    }

    /**
     * Listeners on the previous results are removed first; otherwise the old query would keep
     * calling dataChanged.
     */
    private fun updateEvents() {
        events?.removeAllChangeListeners()
        events = getEvents()
        addEventsChangeListener()
        updateItems()
    }

    private fun getEvents(): RealmResults<ArtistEvent> {
        val result = realm.where(ArtistEvent::class.java).run {
            equalTo("artistId", artist.id)
        }

        // Upcoming events are sorted soonest first, and past events most recent first.
        return if (isUpcomingActive) {
            result.filterAfterNewDayTimeArtistEvent().sort("startTimestamp", Sort.ASCENDING).findAll()
        } else {
            result.filterBeforeNewDayTimeArtistEvent().sort("startTimestamp", Sort.DESCENDING).findAll()
        }
    }

    private fun addEventsChangeListener() {
        events?.addChangeListener { _, _ ->
            dataChanged()
        }
    }

    private fun dataChanged() {
        // Updates are dropped while the view is detached; onStart reloads the list later.
        if (view.isAttachedToWindow) {
            updateItems()
        }
    }

    private fun updateItems() {
        events?.let { artistEventAdapter.updateItems(context, it) }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Listeners are removed before the Realm is closed.
        events?.removeAllChangeListeners()
        artist.removeChangeListener(artistChangeListener)
        realm.close()
    }
}
