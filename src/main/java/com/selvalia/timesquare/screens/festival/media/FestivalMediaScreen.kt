/*
 * Shows a festival's media feed as a list built from live Realm query results, and fetches fresh
 * media from the network on every start and on pull-to-refresh. Realm change listeners registered
 * in viewCreated drive the UI: the media results refill the adapter, the festival object updates
 * the title and Twitter button, the green-environment results toggle the battery button, and
 * audio-player results sync the running playlist. Audio-player view holders are told when the
 * screen starts or stops. onDestroy removes every listener, cancels the pending request and closes
 * the Realm, so none of the lazy queries may be touched afterwards.
 */
package com.selvalia.timesquare.screens.festival.media

import android.app.Activity
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.BorderDrawable
import com.selvalia.timesquare.customviews.flexibledivider.HorizontalDividerItemDecoration
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.extensions.isMainTimeSquareApp
import com.selvalia.timesquare.models.festival.FestivalMediaAudioPlayerContent
import com.selvalia.timesquare.models.festival.FestivalMediaInstagramContent
import com.selvalia.timesquare.models.festival.FestivalMediaRecommendationsContent
import com.selvalia.timesquare.models.festival.FestivalMediaSocialContent
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.models.realm.festival.FestivalGreenEnvironment
import com.selvalia.timesquare.models.realm.festival.FestivalMedia
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.BaseRequest
import com.selvalia.timesquare.screens.artist.tabbar.ArtistAppScreen
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.screens.dashboard.DashboardScreen
import com.selvalia.timesquare.screens.festival.general.FestivalAppToolbar
import com.selvalia.timesquare.screens.festival.recommendations.FestivalRecommendationsListScreen
import com.selvalia.timesquare.screens.festival.tabbar.FestivalAppScreen
import com.selvalia.timesquare.screens.venue.tabbar.VenueAppScreen
import com.selvalia.timesquare.utils.Analytics
import com.selvalia.timesquare.utils.AudioPlayer
import com.selvalia.timesquare.utils.AudioPlayerPlaylist
import com.selvalia.timesquare.utils.DesignManager
import com.selvalia.timesquare.utils.FestivalDesignManager
import io.realm.RealmObjectChangeListener
import io.realm.RealmResults
import io.realm.Sort
import nl.kevinvanmierlo.viewnavigation.Direction
import nl.selvalia.selvalia_extensions.dip
import nl.selvalia.selvalia_extensions.drawable
import nl.selvalia.selvalia_extensions.startActivityIfFound
import nl.selvalia.selvalia_extensions.webIntent
import org.jetbrains.anko.textColor

class FestivalMediaScreen(var festival: Festival) : BaseScreen<FestivalMediaScreenView>(), FestivalDesignManager.IDesignable {

    /**
     * Opened when the screen is constructed and closed in onDestroy; every lazy query below runs
     * against this instance.
     */
    private val realm = defaultRealm()
    /**
     * Assigned only inside the toolbar menu block of viewCreated; updateTwitterMenuItem reads it,
     * so the toolbar and its menu must exist by the time viewCreated runs.
     */
    private lateinit var twitterMenuItem: MenuItem
    private val designManager by lazy { DesignManager.shared.getFestivalDesignManager(festival.id) }
    /**
     * Holds the latest request so requestFestivalMedia can refuse to start another while one is
     * not DONE, and so onDestroy can cancel it.
     */
    private var festivalMediaRequest: FestivalMediaRequest? = null

    /**
     * Live results for this festival, ordered by ascending sortOrder; outside the main app, items
     * of type "recommendations" are filtered out.
     */
    private val mediaItems by lazy {
        realm.where(FestivalMedia::class.java)
                .equalTo(FestivalMedia::festivalId.name, festival.id)
                .apply {
                    if(!isMainTimeSquareApp()) {
                        notEqualTo(FestivalMedia::type.name, "recommendations")
                    }
                }
                .sort(FestivalMedia::sortOrder.name, Sort.ASCENDING)
                .findAll()
    }
    /**
     * The adapter receives a plain list snapshot, not the live results, which is why the
     * mediaItems listener must reassign adapterData and notify.
     */
    private val festivalMediaAdapter: FestivalMediaAdapter by lazy { FestivalMediaAdapter(mediaItems.toList(), playlistClickedCallback) }
    /**
     * Narrowed from mediaItems, so it only ever contains this festival's items of type
     * "audioplayer".
     */
    private val audioPlayers by lazy { mediaItems.where().equalTo(FestivalMedia::type.name, "audioplayer").findAll() }
    /**
     * Can hold several rows, but updateGreenEnvironmentBattery only ever shows the first.
     */
    private val festivalGreenEnvironments by lazy { realm.where(FestivalGreenEnvironment::class.java)
            .equalTo(FestivalGreenEnvironment::festivalId.name, festival.id)
            .findAll() }

    /**
     * Mirrors whether a fetch is running; setLoading compares against it so the loader is shown or
     * hidden only on a real change.
     */
    private var isLoading = false
    /**
     * Lets the first onStart skip re-attaching audio holders, since only a later start follows an
     * onStop that detached them.
     */
    private var firstOnStart = true

    /**
     * Handed to the adapter, which calls it with the tapped playlist to open its playlist screen.
     */
    private val playlistClickedCallback : (AudioPlayerPlaylist) -> Unit = {
        navigator.navigateTo(FestivalPlaylistScreen(festival, it))
    }

    /**
     * Calling setLoading(true) twice runs showLoader once; the second call sees isLoading already
     * true and does nothing.
     */
    private fun setLoading(value: Boolean) {
        if (isLoading != value) {
            isLoading = value
            if (isLoading) showLoader() else hideLoader()
        }
    }

    override fun createView(): FestivalMediaScreenView = FestivalMediaScreenView(context)

    override fun viewCreated() {
        super.viewCreated()
        designManager.addUpdateListener(this)
        // Rebuilds the snapshot and redraws the whole list on any change, because the adapter
        // holds no link to the live results.
        mediaItems.addChangeListener { _, _ ->
            festivalMediaAdapter.adapterData = mediaItems.toList()
            festivalMediaAdapter.notifyDataSetChanged()
        }
        audioPlayers.addChangeListener(audioPlayersChangeListener)
        connectAdapterToViews()
        // In the main app a home icon always appears and goes back, or at the root replaces the
        // stack with the dashboard; in other apps a back arrow appears only when not at the root.
        if (isMainTimeSquareApp()) {
            setupToolbar(true, "")
            view.toolbar?.apply {
                setNavigationIcon(this@FestivalMediaScreen.context.drawable(R.drawable.ic_home_btn))
                setNavigationOnClickListener {
                    if (navigator.atRoot()) {
                        navigator.navigateToNewRoot(DashboardScreen(), Direction.BACKWARD)
                    } else {
                        navigator.goBack()
                    }
                }
            }
        } else if (!navigator.atRoot()) {
            setupToolbar(true, "")
            view.toolbar?.setNavigationIcon(context.drawable(R.drawable.ic_back_white))
            view.toolbar?.setNavigationOnClickListener {
                navigator.goBack()
            }
        }
        // Replaces the toolbar background with a drawable that paints only a bottom border.
        view.toolbar?.background = BorderDrawable().apply {
            borderAlpha = 76
            showBorderBottom(true)
        }
        view.toolbar?.menu?.apply {
            twitterMenuItem = add(context.getString(R.string.twitter)).apply {
                isVisible = false  // Updates in the updateTwitterMenuItem()
                setIcon(R.drawable.ic_twitter)
                setOnMenuItemClickListener {
                    context.startActivityIfFound(webIntent(festival.twitterUrl))
                    true
                }
                setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            }
        }
        updateTitle()
        updateTwitterMenuItem()
        updateGreenEnvironmentBattery()
        // Pull-to-refresh is ignored while a fetch is already running.
        view.swipeRefreshLayout.setOnRefreshListener {
            if (!isLoading) {
                requestFestivalMedia(festival)
            }
        }
        festival.addChangeListener(festivalChangeListener)
        festivalGreenEnvironments.addChangeListener(greenEnvironmentChangeListener)
        // Runs last so the adapter and toolbar already exist when colors and fonts are applied.
        updateDesign()
    }

    /**
     * Pushes the design manager's title and list item colors and fonts to the toolbar title and
     * the adapter; it runs once from viewCreated and again whenever the design manager notifies
     * this listener.
     */
    override fun updateDesign() {
        view.festivalAppToolbar.statusBarTitleTextView.apply {
            textColor = designManager.mediaPageTitleColor
            typeface = designManager.mediaPageTitleFont
        }
        festivalMediaAdapter.updateDesign(
                newsTitleColor = designManager.newsItemTitleColor,
                newsTitleFont = designManager.newsItemTitleFont,
                newsDateColor = designManager.newsItemDateColor,
                newsDateFont = designManager.newsItemDateFont,
                socialMediaColor = designManager.socialMediaIconAndTextColor,
                socialMediaFont = designManager.socialMediaTextFont,
                audioPlayerSongColor = designManager.spotifyPlayerSongColor,
                audioPlayerSongFont = designManager.spotifyPlayerSongFont,
                audioPlayerArtistColor = designManager.spotifyPlayerArtistColor,
                audioPlayerArtistFont = designManager.spotifyPlayerArtistFont,
                audioPlayerProgressBarColor = designManager.spotifyPlayerProgressBarColor
        )
    }

    override fun onStart() {
        super.onStart()
        // On later starts, visible audio-player holders are re-attached to match the detach done
        // in onStop, then media is fetched again.
        if(!firstOnStart) {
            for (i in 0 until view.recyclerView.childCount) {
                val childView = view.recyclerView.getChildAt(i)
                val childHolder = view.recyclerView.getChildViewHolder(childView)

                if(childHolder is FestivalMediaAudioPlayerContentViewHolder) {
                    childHolder.viewAttached()
                }
            }
        }
        firstOnStart = false
        requestFestivalMedia(festival)
    }

    override fun onStop() {
        // Detaches visible audio-player holders before calling super, while the recycler view and
        // its children are still reachable.
        for (i in 0 until view.recyclerView.childCount) {
            val childView = view.recyclerView.getChildAt(i)
            val childHolder = view.recyclerView.getChildViewHolder(childView)

            if(childHolder is FestivalMediaAudioPlayerContentViewHolder) {
                childHolder.viewDetached()
            }
        }

        super.onStop()
    }

    /**
     * Reacts only to changes of title or twitterUrl, and does nothing when no change set is
     * supplied.
     */
    private val festivalChangeListener = RealmObjectChangeListener<Festival> { _, changeSet ->
        if (changeSet != null) {
            if (changeSet.isFieldChanged(Festival::title.name)) {
                updateTitle()
            }
            if (changeSet.isFieldChanged(Festival::twitterUrl.name)) {
                updateTwitterMenuItem()
            }
        }
    }

    private fun updateTitle() {
        ((view.toolbar as? FestivalAppToolbar)?.statusBarTitleTextView)?.text = festival.title
    }

    private fun updateTwitterMenuItem() {
        // A blank or whitespace-only URL hides the button.
        twitterMenuItem.isVisible = festival.twitterUrl.isNotBlank()
    }

    private fun connectAdapterToViews() {
        festivalMediaAdapter.setEmptyView(view.emptyListTextView)
        // Instagram and social items open their link in a browser; recommendation and audio-player
        // items do nothing on tap; every other type opens the detail screen by id.
        festivalMediaAdapter.onItemClickListener = {
            val mediaContent = it.content

            if (mediaContent is FestivalMediaInstagramContent) {
                context.startActivityIfFound(webIntent(mediaContent.linkUrl))
            } else if (mediaContent is FestivalMediaSocialContent) {
                context.startActivityIfFound(webIntent(mediaContent.url))
            } else if (mediaContent !is FestivalMediaRecommendationsContent // do not go to detail screen if it is recommendation
                    && mediaContent !is FestivalMediaAudioPlayerContent) {  // nor if it is an audio player
                navigator.navigateTo(FestivalMediaDetailScreen(it.id, festival))
            }
        }

        festivalMediaAdapter.onRecommendationSeeAllClickListener = {
            val mediaContent = it.content

            if(mediaContent is FestivalMediaRecommendationsContent) {
                navigator.navigateTo(FestivalRecommendationsListScreen(festival, it.title, mediaContent.appRecommendations))
            }
        }

        // Recommendations open the matching festival, venue or artist app screen; a recommendation
        // of none of these types is ignored.
        festivalMediaAdapter.onRecommendationItemClickListener = { _, appRecommendation ->
            if (appRecommendation.isTypeFestival) {
                navigator.navigateTo(FestivalAppScreen(appRecommendation.id))
            } else if (appRecommendation.isTypeVenue) {
                navigator.navigateTo(VenueAppScreen(appRecommendation.id))
            } else if (appRecommendation.isTypeArtist) {
                navigator.navigateTo(ArtistAppScreen(appRecommendation.id))
            }
        }

        // Draws one-dip dividers whose margins are supplied per item by the adapter.
        view.recyclerView.addItemDecoration(HorizontalDividerItemDecoration.Builder(context)
                .size(dip(1))
                .marginProvider(festivalMediaAdapter)
                .build())
        view.recyclerView.adapter = festivalMediaAdapter
    }

    private fun requestFestivalMedia(festival: Festival) {
        val currentRequest = festivalMediaRequest
        // A request still in progress blocks a new one; once it reports DONE, the next call builds
        // a fresh request object.
        if (currentRequest != null && currentRequest.state != BaseRequest.State.DONE)
            return
        setLoading(true)
        festivalMediaRequest = FestivalMediaRequest(RequestManager.instance, festival).apply {
            setCallback(object : FestivalMediaRequest.Callback {

                override fun onSuccess(isModified: Boolean) {
                    setLoading(false)
                }

                override fun onFailure() {
                    // The error dialog only appears when the user has nothing to look at or is
                    // actively refreshing, and the view is still on screen.
                    if ((festivalMediaAdapter.isEmpty() || view.swipeRefreshLayout.isRefreshing) && view.isAttachedToWindow) {
                        // Skip the dialog when the activity is already finishing
                        if ((context as? Activity)?.isFinishing != true) {
                            AlertDialog.Builder(context).apply {
                                setCancelable(false)
                                setTitle(R.string.request_error_title)
                                setMessage(R.string.request_error)
                                setNegativeButton(context.getString(R.string.cancel), { _, _ -> })
                                setPositiveButton(context.getString(R.string.retry), { _, _ ->
                                    view.swipeRefreshLayout.isRefreshing = true
                                    requestFestivalMedia(this@FestivalMediaScreen.festival)
                                })
                                show()
                            }
                        }
                    }
                    // Runs whether or not the dialog was shown, clearing the spinner and allowing
                    // the next request.
                    setLoading(false)
                }
            })
            enqueue()
        }
    }

    /**
     * For each audio-player item, it checks whether its playlist id matches the AudioPlayer's
     * current playlistId, and if so passes the new tracks to the player.
     */
    private val audioPlayersChangeListener = { newAudioPlayersMediaObjects: RealmResults<FestivalMedia> ->
        newAudioPlayersMediaObjects.forEach {
            val playlistContent = it.content

            if (playlistContent is FestivalMediaAudioPlayerContent) {
                if (AudioPlayer.playlistId == playlistContent.audioPlayerPlaylistId) {
                    AudioPlayer.updateExistingPlaylistIfNeeded(playlistContent.audioPlayerTracks)
                }
            }
        }
    }

    private fun updateGreenEnvironmentBattery() {
        // first(null) yields null on empty results, which selects the branch that hides the button
        // and clears its click listener.
        val firstGreenEnvironment = festivalGreenEnvironments.first(null)

        firstGreenEnvironment?.let {
            view.greenEnvironmentBattery.visibility = View.VISIBLE
            view.greenEnvironmentBatteryTextView.text = it.labelTitle
            view.greenEnvironmentBattery.setOnClickListener {
                // The captured first item is used, so a tap opens whichever environment was first
                // when this method last ran.
                navigator.navigateTo(GreenEnvironmentScreen(firstGreenEnvironment))
                Analytics.logGreenEnvironmentButtonPressed(context, firstGreenEnvironment)
            }
        } ?: run  {
            view.greenEnvironmentBattery.visibility = View.GONE
            view.greenEnvironmentBattery.setOnClickListener(null)
        }
    }

    private val greenEnvironmentChangeListener = { _:RealmResults<FestivalGreenEnvironment> ->
        updateGreenEnvironmentBattery()
    }

    private fun showLoader() {
        // Only an empty list gets the spinner, so a background refresh doesn't cover content
        // already shown.
        if (festivalMediaAdapter.isEmpty()) {
            view.swipeRefreshLayout.isRefreshing = true
        }
    }

    private fun hideLoader() {
        // Always clears the spinner, including one the user started by pulling.
        view.swipeRefreshLayout.isRefreshing = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Listeners are removed before realm.close so no callbacks arrive on a closed Realm.
        festival.removeChangeListener(festivalChangeListener)
        festivalMediaRequest?.cancelRequest()
        mediaItems.removeAllChangeListeners()
        audioPlayers.removeAllChangeListeners()
        festivalGreenEnvironments.removeAllChangeListeners()
        realm.close()
        designManager.removeUpdateListener(this)
    }
}
