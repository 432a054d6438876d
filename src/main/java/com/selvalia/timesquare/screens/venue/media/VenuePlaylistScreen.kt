/*
 * Shows one venue's audio playlist as a list whose rows play or pause a track through AudioPlayer,
 * under a toolbar whose title follows the venue. viewCreated wires the views and a Realm listener
 * on the venue, which onDestroy removes. onStart registers a track-change listener and binds the
 * player view, and onStop undoes both. Rows are highlighted only while AudioPlayer's playlist id
 * matches this playlist's id.
 */
package com.selvalia.timesquare.screens.venue.media

import android.view.View
import com.selvalia.timesquare.R
import com.selvalia.timesquare.adapters.AudioPlayerTrackAdapter
import com.selvalia.timesquare.models.AudioPlayerTrack
import com.selvalia.timesquare.models.realm.venue.Venue
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.screens.venue.general.VenueAppToolbar
import com.selvalia.timesquare.utils.AudioPlayer
import com.selvalia.timesquare.utils.AudioPlayerPlaylist
import io.realm.ObjectChangeSet
import io.realm.RealmObjectChangeListener
import nl.selvalia.selvalia_extensions.drawable

class VenuePlaylistScreen(
    private val venue: Venue,
    private val audioPlayerPlaylist: AudioPlayerPlaylist
) : BaseScreen<VenuePlaylistScreenView>() {

    override fun createView(): VenuePlaylistScreenView {
        return VenuePlaylistScreenView(context)
    }

    /**
     * Lazy because trackClickedCallback is declared below; an eager initializer would read that
     * property before it is assigned.
     */
    private val trackAdapter: AudioPlayerTrackAdapter by lazy {
        AudioPlayerTrackAdapter(trackClickedCallback)
    }

    private val trackClickedCallback = { track: AudioPlayerTrack ->
        AudioPlayer.playPauseTrack(track)
    }

    override fun viewCreated() {
        super.viewCreated()

        setupToolbar(true, "")
        view.toolbar?.setNavigationIcon(context.drawable(R.drawable.ic_back_grey))
        updateTitle()
        venue.addChangeListener(venueChangeListener)
        view.backgroundImageView.setVenue(venue)
        // INVISIBLE hides the playlist button but keeps its space in the player layout.
        view.audioPlayerView.playlistImageView.setVisibility(View.INVISIBLE)
        view.trackRecyclerView.setAdapter(trackAdapter)
        trackAdapter.updateItems(audioPlayerPlaylist.audioPlayerTracks)
    }

    private val venueChangeListener = RealmObjectChangeListener<Venue> { _, changeSet ->
        venueChanged(changeSet)
    }

    private fun venueChanged(changeSet: ObjectChangeSet?) {
        // A null change set leaves the title as it is; only a change to the title field refreshes
        // it.
        changeSet?.let {
            if (it.isFieldChanged("title")) {
                updateTitle()
            }
        }
    }

    /**
     * The cast yields null when the toolbar is not a VenueAppToolbar, and the title is then not
     * set.
     */
    private fun updateTitle() {
        (view.toolbar as? VenueAppToolbar)?.statusBarTitleTextView?.text = venue.title
    }

    override fun onStart() {
        super.onStart()
        setAudioPlayerListener()
        view.audioPlayerView.onBind(audioPlayerPlaylist)
    }

    override fun onStop() {
        removeAudioPlayerListener()
        view.audioPlayerView.onUnbind()
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        venue.removeChangeListener(venueChangeListener)
        view.backgroundImageView.setVenue(null)
    }

    private var didSetAudioPlayerListeners: Boolean = false

    private fun isSamePlaylistAsPlaying(): Boolean {
        return AudioPlayer.playlistId == audioPlayerPlaylist.audioPlayerPlaylistId
    }

    private fun setAudioPlayerListener() {
        // The flag stops onStart from adding the listener twice and onStop from removing one that
        // was never added.
        if (didSetAudioPlayerListeners) {
            return
        }
        AudioPlayer.addOnTrackChangeListener(::onAudioPlayerTrackChanged)

        // Marks a track already playing from this playlist right away, without waiting for a
        // change callback.
        if (isSamePlaylistAsPlaying()) {
            AudioPlayer.currentTrack?.let { track -> updateViewsWithTrack(track) }
        }

        didSetAudioPlayerListeners = true
    }

    private fun removeAudioPlayerListener() {
        if (!didSetAudioPlayerListeners) {
            return
        }
        AudioPlayer.removeOnTrackChangeListener(::onAudioPlayerTrackChanged)
        didSetAudioPlayerListeners = false
    }

    internal fun onAudioPlayerTrackChanged(track: AudioPlayerTrack) {
        // Changes in another playlist are ignored, so no row here is marked for a track from
        // elsewhere.
        if (!isSamePlaylistAsPlaying()) {
            return
        }
        updateViewsWithTrack(track)
    }

    private fun updateViewsWithTrack(track: AudioPlayerTrack) {
        trackAdapter.setCurrentlyPlayingTrack(track)
        // Rebinds every row, so both the previous and the new current track redraw.
        trackAdapter.notifyDataSetChanged()
    }
}
