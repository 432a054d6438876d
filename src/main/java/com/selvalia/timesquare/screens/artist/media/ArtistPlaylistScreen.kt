/*
 * Shows one artist's playlist as a track list over the artist's background image and highlights
 * the track that the shared AudioPlayer is playing. In viewCreated it sets up the toolbar title,
 * background and adapter, and registers a Realm listener that keeps the title current. That
 * listener is removed in onDestroy. Between onStart and onStop it subscribes to AudioPlayer track
 * changes and binds the audio player view. The didSetAudioPlayerListeners flag stops that
 * subscription from being added twice or removed when it is absent. A highlight change only
 * reaches the adapter when AudioPlayer's playlistId equals this playlist's id.
 */
package com.selvalia.timesquare.screens.artist.media

import android.view.View
import com.selvalia.timesquare.R
import com.selvalia.timesquare.adapters.AudioPlayerTrackAdapter
import com.selvalia.timesquare.models.AudioPlayerTrack
import com.selvalia.timesquare.models.realm.artist.Artist
import com.selvalia.timesquare.screens.artist.general.ArtistAppToolbar
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.utils.AudioPlayer
import com.selvalia.timesquare.utils.AudioPlayerPlaylist
import io.realm.ObjectChangeSet
import io.realm.RealmObjectChangeListener
import nl.selvalia.selvalia_extensions.drawable

class ArtistPlaylistScreen constructor(private val artist: Artist, private val audioPlayerPlaylist: AudioPlayerPlaylist) : BaseScreen<ArtistPlaylistScreenView>() {

    /**
     * True only between a successful setAudioPlayerListener and the next
     * removeAudioPlayerListener.
     */
    private var didSetAudioPlayerListeners: Boolean = false
    /**
     * Lazy, because trackClickedCallback is declared below it: an eager initializer would run
     * before that property is set and pass the adapter null.
     */
    private val trackAdapter by lazy { AudioPlayerTrackAdapter(trackClickedCallback) }

    /**
     * Tapping a row hands the track to the global player, which decides between playing and
     * pausing it.
     */
    private val trackClickedCallback: (AudioPlayerTrack) -> Unit = { track ->
        AudioPlayer.playPauseTrack(track)
    }

    override fun createView(): ArtistPlaylistScreenView {
        return ArtistPlaylistScreenView(context)
    }

    override fun viewCreated() {
        super.viewCreated()

        // Toolbar
        setupToolbar(true, "")
        view.toolbar?.navigationIcon = context.drawable(R.drawable.ic_back_grey)
        updateTitle()

        // Artists
        artist.addChangeListener(artistChangeListener)

        view.backgroundImageView.artist = this.artist

        // The playlist image in the player bar is hidden but keeps its space, since INVISIBLE
        // still takes part in layout.
        view.audioPlayerView.playlistImageView.visibility = View.INVISIBLE

        view.trackRecyclerView.adapter = trackAdapter
        trackAdapter.updateItems(audioPlayerPlaylist.audioPlayerTracks)
    }

    /**
     * Created when the screen is constructed, so it exists before viewCreated registers it and is
     * the same instance that onDestroy removes.
     */
    private val artistChangeListener = RealmObjectChangeListener<Artist> { artist, changeSet -> artistChanged(changeSet) }
    private fun artistChanged(changeSet: ObjectChangeSet?) {
        // A null change set is ignored, and only a change to the "title" field refreshes the
        // toolbar.
        if(changeSet != null) {
            if(changeSet.isFieldChanged("title")){
                updateTitle()
            }
        }
    }

    /**
     * Does nothing when the toolbar is missing or is not an ArtistAppToolbar.
     */
    private fun updateTitle(){
        (view.toolbar as? ArtistAppToolbar)?.statusBarTitleTextView?.text = this.artist.title
    }

    override fun onStart() {
        super.onStart()
        this.setAudioPlayerListener()
        view.audioPlayerView.onBind(this.audioPlayerPlaylist)
    }

    override fun onStop() {
        this.removeAudioPlayerListener()
        view.audioPlayerView.onUnbind()
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        this.artist.removeChangeListener(this.artistChangeListener)
        view.backgroundImageView.artist = null
    }

    private fun isSamePlaylistAsPlaying(): Boolean {
        return AudioPlayer.playlistId == this.audioPlayerPlaylist.audioPlayerPlaylistId
    }

    private fun setAudioPlayerListener() {
        if(didSetAudioPlayerListeners) return
        AudioPlayer.addOnTrackChangeListener(::onAudioPlayerTrackChanged)
        // Catches up on a track that was already playing before this subscription, but only for
        // this playlist.
        if(isSamePlaylistAsPlaying()) {
            val track = AudioPlayer.currentTrack
            if(track != null) {
                updateViewsWithTrack(track)
            }
        }
        didSetAudioPlayerListeners = true
    }

    private fun removeAudioPlayerListener() {
        if(!didSetAudioPlayerListeners) return
        AudioPlayer.removeOnTrackChangeListener(::onAudioPlayerTrackChanged)
        didSetAudioPlayerListeners = false
    }

    internal fun onAudioPlayerTrackChanged(track: AudioPlayerTrack) {
        // Track changes from any other playlist leave the highlight unchanged.
        if(!isSamePlaylistAsPlaying()) return
        updateViewsWithTrack(track)
    }

    private fun updateViewsWithTrack(track: AudioPlayerTrack) {
        trackAdapter.currentlyPlayingTrack = track
        // A full rebind clears the old row's highlight as well as drawing the new one.
        trackAdapter.notifyDataSetChanged()
    }

}
