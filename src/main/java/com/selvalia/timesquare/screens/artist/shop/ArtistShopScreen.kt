/*
 * Lists one artist's shop items in a two-column grid and opens a detail screen for the tapped
 * item. A Realm instance opened at construction backs a lazily built query of that artist's items,
 * which is first run in viewCreated. viewCreated also sets up the toolbar's home button and title
 * and attaches a change listener to the artist that refreshes the title. onDestroy undoes this in
 * reverse: it detaches the listener, then closes the realm.
 */
package com.selvalia.timesquare.screens.artist.shop

import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.models.realm.artist.Artist
import com.selvalia.timesquare.models.realm.artist.ArtistShopItem
import com.selvalia.timesquare.screens.artist.general.ArtistAppToolbar
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.screens.dashboard.DashboardScreen
import io.realm.ObjectChangeSet
import io.realm.RealmObjectChangeListener
import io.realm.Sort
import nl.kevinvanmierlo.viewnavigation.Direction
import nl.selvalia.selvalia_extensions.drawable

class ArtistShopScreen(var artist: Artist): BaseScreen<ArtistShopScreenView>() {
    /**
     * Held for the whole screen lifetime because the adapter's query results come from it; it is
     * closed only in onDestroy.
     */
    private val realm = defaultRealm()

    /**
     * Built on first access in viewCreated: only items whose artistId equals this artist's id,
     * ordered by sortOrder from lowest to highest.
     */
    private val artistShopAdapter by lazy {
        val items = realm.where(ArtistShopItem::class.java)
                .equalTo("artistId", artist.id)
                .sort("sortOrder", Sort.ASCENDING)
                .findAll()
        ArtistShopAdapter(items)
    }

    private val artistChangeListener = RealmObjectChangeListener<Artist> { _, changeSet -> artistChanged(changeSet) }

    override fun createView(): ArtistShopScreenView {
        return ArtistShopScreenView(context)
    }

    override fun viewCreated() {
        super.viewCreated()
        setupToolbar(true, "")

        view.toolbar?.navigationIcon = drawable(context, R.drawable.ic_home_btn)
        view.toolbar?.setNavigationOnClickListener {
            // At the root there is no earlier screen to pop, so the dashboard replaces the stack
            // and the backward direction is passed.
            if (navigator.atRoot()) {
                navigator.navigateToNewRoot(DashboardScreen(), Direction.BACKWARD)
            } else {
                navigator.goBack()
            }
        }

        updateTitle()

        // Paired with removeChangeListener in onDestroy.
        artist.addChangeListener(artistChangeListener)

        artistShopAdapter.setEmptyView(view.emptyListTextView)
        artistShopAdapter.onItemClickListener = { item ->
            navigator.navigateTo(ArtistShopDetailScreen(item.id, artist.id))
        }
        view.recyclerView.adapter = artistShopAdapter
    }

    private fun artistChanged(changeSet: ObjectChangeSet?) {
        // A null change set makes the comparison false, so it is ignored; changes to fields other
        // than title also leave the toolbar as it is.
        if (changeSet?.isFieldChanged("title") == true) {
            updateTitle()
        }
    }

    /**
     * Does nothing when the toolbar is not an ArtistAppToolbar, because the cast then yields null.
     */
    private fun updateTitle() {
        (view.toolbar as? ArtistAppToolbar)?.statusBarTitleTextView?.text = artist.title
    }

    override fun onDestroy() {
        super.onDestroy()

        // Detached before the realm is closed.
        artist.removeChangeListener(artistChangeListener)

        realm.close()
    }
}
