/*
 * Shows an artist's info items from Realm and refreshes them from the network. The screen opens
 * its own Realm for its lifetime. A lazily built adapter reads that artist's ArtistInfo rows
 * sorted by sortOrder. Every onStart and every swipe-to-refresh starts an ArtistInfoRequest, and
 * the isLoading flag drives the refresh spinner. A change listener on the artist keeps the toolbar
 * title current. onDestroy removes the listener, cancels the request and closes the Realm.
 */
package com.selvalia.timesquare.screens.artist.info

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.models.realm.artist.Artist
import com.selvalia.timesquare.models.realm.artist.ArtistInfo
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.BaseRequest
import com.selvalia.timesquare.screens.artist.general.ArtistAppToolbar
import com.selvalia.timesquare.screens.artist.recommendations.ArtistRecommendationsListScreen
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.screens.dashboard.DashboardScreen
import io.realm.ObjectChangeSet
import io.realm.RealmObjectChangeListener
import io.realm.Sort
import nl.kevinvanmierlo.viewnavigation.Direction
import nl.selvalia.selvalia_extensions.drawable

class ArtistInfoScreen(var artist: Artist) : BaseScreen<ArtistInfoScreenView>() {

    /**
     * Closed in onDestroy; the adapter's query is built on this instance.
     */
    private val realm = defaultRealm()
    /**
     * The setter acts only on a real change, so setting the same value twice does not show or hide
     * the loader again.
     */
    private var isLoading = false
        set(value) {
            if (field != value) {
                field = value
                if (value)
                    showLoader()
                else
                    hideLoader()
            }
        }

    /**
     * Lazy, so the query runs on first use in viewCreated or showLoader.
     */
    private val artistInfoAdapter by lazy {
        val realmResults = realm.where(ArtistInfo::class.java)
                .equalTo("artistId", artist.id)
                .sort("sortOrder", Sort.ASCENDING)
                .findAll()

        ArtistInfoAdapter(realmResults)
    }

    override fun createView(): ArtistInfoScreenView = ArtistInfoScreenView(context)

    override fun viewCreated() {
        super.viewCreated()

        setupToolbar(true, "")
        view.toolbar?.apply {
            setNavigationIcon(this@ArtistInfoScreen.context.drawable(R.drawable.ic_home_btn))
            setNavigationOnClickListener {
                // If this screen is the navigation root, the home button replaces it with the
                // dashboard using a backward transition; otherwise it just goes back.
                if (navigator.atRoot())
                    navigator.navigateToNewRoot(DashboardScreen(), Direction.BACKWARD)
                else
                    navigator.goBack()
            }
        }

        updateTitle()

        artist.addChangeListener(artistChangeListener)

        with(artistInfoAdapter) {
            setEmptyView(view.emptyListTextView)

            // Recommendation items open the recommendations list with the item's title and data;
            // every other item opens the detail screen by its id.
            onItemClickListener = {
                if (it.typeIsRecommendations()) {
                    navigator.navigateTo(ArtistRecommendationsListScreen(artist, it.title, it.appRecommendations))
                } else {
                    navigator.navigateTo(ArtistInfoDetailScreen(it.id, artist))
                }
            }
        }

        view.recyclerView.adapter = artistInfoAdapter
        view.swipeRefreshLayout.setOnRefreshListener {
            if (!isLoading) {
                requestArtistInfo(artist)
            }
        }
    }

    override fun onStart() {
        super.onStart()

        requestArtistInfo(artist)
    }

    private val artistChangeListener = RealmObjectChangeListener<Artist> { _, changeSet ->
        artistChanged(changeSet)
    }

    private fun artistChanged(changeSet: ObjectChangeSet?) {
        // A null changeSet is treated as no change.
        if (changeSet?.isFieldChanged("title") == true) {
            updateTitle()
        }
    }

    private fun updateTitle() {
        (view.toolbar as? ArtistAppToolbar)?.statusBarTitleTextView?.text = artist.title
    }

    private var artistInfoRequest: ArtistInfoRequest? = null

    private fun requestArtistInfo(artist: Artist) {
        // The `?:` binds tighter than `!=`, so a new request starts only when there is none yet or
        // the last one is DONE.
        if (artistInfoRequest?.state ?: BaseRequest.State.DONE != BaseRequest.State.DONE)
            return

        isLoading = true

        artistInfoRequest = ArtistInfoRequest(RequestManager.instance, artist).apply {
            callback = object : ArtistInfoRequest.Callback {
                override fun onSuccess(isModified: Boolean) {
                    isLoading = false
                }

                override fun onFailure() {
                    // The error dialog appears only when the list is empty or the user pulled to
                    // refresh, and only while the view is attached. It is skipped if the Activity
                    // is finishing.
                    if ((artistInfoAdapter.isEmpty() || view.swipeRefreshLayout.isRefreshing) && view.isAttachedToWindow) {
                        context.let {
                            if (it is Activity) {
                                if (it.isFinishing)
                                    return@let
                            }

                            AlertDialog.Builder(it).apply {
                                setCancelable(false)
                                setTitle(R.string.request_error_title)
                                setMessage(R.string.request_error)
                                setNegativeButton(context.getString(R.string.cancel)) { _, _ -> }
                                // Retry shows the spinner and requests again. By the time the
                                // button can be tapped, isLoading has already been reset below,
                                // because show() does not block.
                                setPositiveButton(context.getString(R.string.retry)) { _, _ ->
                                    view.swipeRefreshLayout.isRefreshing = true
                                    requestArtistInfo(this@ArtistInfoScreen.artist)
                                }
                            }.show()
                        }
                    }

                    isLoading = false
                }
            }

            // Enqueued after the callback is set, so any response finds it in place.
            enqueue()
        }
    }

    override fun onDestroy() {
		super.onDestroy()

        artist.removeChangeListener(artistChangeListener)

        artistInfoRequest?.cancelRequest()

        realm.close()
    }

    private fun showLoader() {
        // The spinner is forced on only for an empty list, so refreshing an already-filled list
        // does not show it.
        if (artistInfoAdapter.isEmpty())
            view.swipeRefreshLayout.isRefreshing = true
    }

    private fun hideLoader() {
        view.swipeRefreshLayout.isRefreshing = false
    }
}
