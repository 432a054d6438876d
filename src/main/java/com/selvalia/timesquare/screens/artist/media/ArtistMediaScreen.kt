package com.selvalia.timesquare.screens.artist.media

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.flexibledivider.HorizontalDividerItemDecoration
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.models.artist.ArtistMediaAudioPlayerContent
import com.selvalia.timesquare.models.artist.ArtistMediaMusicServiceContent
import com.selvalia.timesquare.models.artist.ArtistMediaRecommendationsContent
import com.selvalia.timesquare.models.artist.ArtistMediaSocialContent
import com.selvalia.timesquare.models.artist.ArtistMediaWebsiteContent
import com.selvalia.timesquare.models.realm.artist.Artist
import com.selvalia.timesquare.models.realm.artist.ArtistMedia
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.BaseRequest
import com.selvalia.timesquare.screens.artist.general.ArtistAppToolbar
import com.selvalia.timesquare.screens.artist.recommendations.ArtistRecommendationsListScreen
import com.selvalia.timesquare.screens.artist.tabbar.ArtistAppScreen
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.screens.dashboard.DashboardScreen
import com.selvalia.timesquare.screens.festival.tabbar.FestivalAppScreen
import com.selvalia.timesquare.screens.venue.tabbar.VenueAppScreen
import com.selvalia.timesquare.utils.AudioPlayer
import com.selvalia.timesquare.utils.AudioPlayerPlaylist
import io.realm.ObjectChangeSet
import io.realm.RealmObjectChangeListener
import io.realm.Sort
import nl.kevinvanmierlo.viewnavigation.Direction
import nl.selvalia.selvalia_extensions.dip
import nl.selvalia.selvalia_extensions.startActivityIfFound
import nl.selvalia.selvalia_extensions.webIntent
import nl.selvalia.selvalia_extensions.drawable

/**
 * This screen will show the media of an artist.
 */
class ArtistMediaScreen(var artist: Artist)
    : BaseScreen<ArtistMediaScreenView>() {

    /**
     * The realm instance used by this screen.
     */
    private val realm = defaultRealm()

    /**
     * Observable artist media.
     */
    private val mediaItems by lazy { realm.where(ArtistMedia::class.java).equalTo("artistId", artist.id).sort("sortOrder", Sort.ASCENDING).findAll() }

    /**
     * The adapter used to fill the recycler view with media.
     */
    private val artistMediaAdapter by lazy { ArtistMediaAdapter() }

    /**
     * The request used to get the media from the back-end.
     */
    private var artistMediaRequest: ArtistMediaRequest? = null

    /**
     * Is this screen loading?
     */
    private var isLoading = false

    /**
     * The audio player objects if there are any.
     */
    private val audioPlayers by lazy { mediaItems.where().equalTo("type", "audioplayer").findAll() }

    /**
     * Is this the first time onStart was called?
     */
    private var firstOnStart = true

    /**
     * The callback which is called when a playlist is clicked.
     */
    private val playlistClickedCallback = { playlist: AudioPlayerPlaylist -> navigator.navigateTo(ArtistPlaylistScreen(artist, playlist)) }

    override fun createView() = ArtistMediaScreenView(context)

    override fun viewCreated() {
        super.viewCreated()

        setupToolbar(true, "")
        view.toolbar?.setNavigationIcon(drawable(context, R.drawable.ic_home_btn))
        // At the root there is nothing to go back to, so the dashboard becomes the new root,
        // animated backward.
        view.toolbar?.setNavigationOnClickListener { if (navigator.atRoot()) navigator.navigateToNewRoot(DashboardScreen(), Direction.BACKWARD) else navigator.goBack() }

        updateTitle()
        // Fill once now, because the change listener below fires only on later changes.
        artistMediaAdapter.updateData(context, mediaItems.toList())
        mediaItems.addChangeListener { _, _ -> artistMediaAdapter.updateData(context, mediaItems.toList()) }
        audioPlayers.addChangeListener {  newAudioPlayersMusicObjects ->
            for (media in newAudioPlayersMusicObjects) {
                // Entries whose content is not audio player content are skipped.
                val playlist = media.content as? ArtistMediaAudioPlayerContent ?: continue

                // Only the playlist currently loaded in AudioPlayer is refreshed; changes to other
                // audio players are ignored here.
                if (AudioPlayer.playlistId == playlist.audioPlayerPlaylistId) {
                    AudioPlayer.updateExistingPlaylistIfNeeded(playlist.audioPlayerTracks)
                }
            }
        }

        connectAdapterToViews()

        // Pulls made while loading are dropped rather than queued.
        view.swipeRefreshLayout.setOnRefreshListener { if (!isLoading) requestArtistMedia(artist) }

        artist.addChangeListener<Artist>(artistChangeListener)
    }

    override fun onStart() {
        super.onStart()

        // On later starts, re-attach the visible audio player holders to pair with the
        // viewDetached calls made in onStop; the first start has no earlier onStop to undo.
        if (!firstOnStart) {
            // With no children the range 0..-1 is empty, so nothing runs.
            for (index in 0..view.recyclerView.childCount - 1) {
                val viewHolder = view.recyclerView.getChildViewHolder(view.recyclerView.getChildAt(index)) as? ArtistMediaAudioPlayerContentViewHolder

                viewHolder?.viewAttached()
            }
        }
        // Cleared after the check above so only the very first start skips re-attaching.
        firstOnStart = false
        // Media is requested on every start, not only the first; requestArtistMedia skips it while
        // an earlier request is unfinished.
        requestArtistMedia(artist)
    }

    override fun onStop() {
        // Holders are detached before super.onStop so they still see the screen as running.
        for (index in 0..view.recyclerView.childCount - 1) {
            val viewHolder = view.recyclerView.getChildViewHolder(view.recyclerView.getChildAt(index)) as? ArtistMediaAudioPlayerContentViewHolder

            viewHolder?.viewDetached()
        }

        super.onStop()
    }

    /**
     * A callback linked to the changes of the artist.

     * @param changeSet The changes that happened.
     */
    private val artistChangeListener = RealmObjectChangeListener { _: Artist, changeSet: ObjectChangeSet? ->
        if (changeSet != null && changeSet.isFieldChanged("title")) {
            // Only a change of the title field updates the toolbar; other artist fields are
            // ignored.
            updateTitle()
        }
    }

    /**
     * Update the title in the app bar
     */
    private fun updateTitle() {
        (view.toolbar as? ArtistAppToolbar)?.statusBarTitleTextView?.text = artist.title
    }

    /**
     * Bind all the adapter related functionality to the views.
     */
    private fun connectAdapterToViews() {
        artistMediaAdapter.setEmptyView(view.emptyListTextView)
        artistMediaAdapter.onItemClickListener = { media ->
            if (media.isTypeSocial) {
                // The `as` cast throws if a social item carries other content.
                val url = (media.content as ArtistMediaSocialContent).url

                activity.startActivityIfFound(webIntent(url))
            } else if (media.isTypeText || media.isTypeTextImage) {
                navigator.navigateTo(ArtistMediaDetailScreen(media.id, artist))
            } else if (media.isTypeMusic) {
                // The `as` cast throws if a music item carries other content.
                val url = (media.content as ArtistMediaMusicServiceContent).url

                activity.startActivityIfFound(webIntent(url))
            } else if (media.isTypeWebsite()) {
                activity.startActivityIfFound(webIntent((media.content as ArtistMediaWebsiteContent).url))
            }
        }
        artistMediaAdapter.playlistInfoCallback = playlistClickedCallback
        artistMediaAdapter.onRecommendationSeeAllClickListener = setOnRecommendationSeeAllClickListener@{ media ->
            val content = media.content as? ArtistMediaRecommendationsContent ?: return@setOnRecommendationSeeAllClickListener

            navigator.navigateTo(ArtistRecommendationsListScreen(artist, media.title, content.appRecommendations))
        }
        artistMediaAdapter.onRecommendationItemClickListener = { _, appRecommendation ->
            if (appRecommendation.isTypeFestival) {
                navigator.navigateTo(FestivalAppScreen(appRecommendation.id))
            } else if (appRecommendation.isTypeVenue) {
                navigator.navigateTo(VenueAppScreen(appRecommendation.id))
            } else if (appRecommendation.isTypeArtist) {
                navigator.navigateTo(ArtistAppScreen(appRecommendation.id))
            }
        }

        // Connect the adapter to the recycler view
        view.recyclerView.addItemDecoration(HorizontalDividerItemDecoration.Builder(context)
                .size(dip(1))
                .marginProvider(artistMediaAdapter)
                .build())
        view.recyclerView.adapter = artistMediaAdapter
    }

    /**
     * This method requests the artist media list from the back-end.

     * @param artist The artist which will be used to get its media.
     */
    private fun requestArtistMedia(artist: Artist) {
        // Skip while a previous request is still running
        if (artistMediaRequest != null && artistMediaRequest?.state != BaseRequest.State.DONE) {
            return
        }
        // Loading is marked before the request is built so a pull to refresh during the request is
        // ignored.
        setLoading(true)
        // Create the request
        artistMediaRequest = ArtistMediaRequest(RequestManager.instance, artist)
        artistMediaRequest!!.callback = object : ArtistMediaRequest.Callback {
            override fun onSuccess(isModified: Boolean) {
                setLoading(false)
            }

            override fun onFailure() {
                // Only show an error when there is no data or the user is refreshing
                if ((artistMediaAdapter.isEmpty || view.swipeRefreshLayout.isRefreshing) && view.isAttachedToWindow) {
                    val activity = context as? Activity

                    // Check if the activity is valid to show a dialog
                    if (activity == null || !activity.isFinishing) {
                        val builder = AlertDialog.Builder(context)

                        // Set the settings for the dialog
                        builder.setCancelable(false)
                        builder.setTitle(R.string.request_error_title)
                        builder.setMessage(R.string.request_error)
                        builder.setNegativeButton(builder.context.getString(R.string.cancel)) { _, _ -> }
                        builder.setPositiveButton(builder.context.getString(R.string.retry)) { _, _ ->
                            // Retry loading the artist media
                            view.swipeRefreshLayout.isRefreshing = true
                            // isRefreshing is set first so that if this retry also fails, the
                            // failure check passes even when the list already holds data, and the
                            // dialog shows again.
                            requestArtistMedia(artist)
                        }

                        // Show the dialog
                        builder.show()
                    }
                }
                // Runs whether or not the dialog was shown, so the spinner always stops after a
                // failure.
                setLoading(false)
            }
        }
        artistMediaRequest!!.enqueue()
    }

    /**
     * Show a loading view which can be used while the request is retrieving data from the back-end.
     */
    private fun showLoader() {
        // With data already listed, a background reload shows no spinner; only a pull by the user
        // shows one.
        if (artistMediaAdapter.isEmpty) {
            view.swipeRefreshLayout.isRefreshing = true
        }
    }

    /**
     * Hide the loader.
     */
    private fun hideLoader() {
        view.swipeRefreshLayout.isRefreshing = false
    }

    /**
     * Set the loading state for this screen. This method will make sure the view will show a loading animation when isLoading is true.
     */
    private fun setLoading(isLoading: Boolean) {
        // Only a real change of state touches the spinner, so repeated calls with the same value
        // do nothing.
        if (this.isLoading != isLoading) {
            this.isLoading = isLoading

            if (isLoading)
                showLoader()
            else
                hideLoader()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Listeners are removed and the request cancelled before the realm is closed, because the
        // results and the artist belong to that realm.
        artist.removeChangeListener<Artist>(artistChangeListener)
        artistMediaRequest?.cancelRequest()
        mediaItems.removeAllChangeListeners()
        audioPlayers.removeAllChangeListeners()
        // Closed last; nothing from this realm may be read after this.
        realm.close()
    }
}
