/*
 * Binds one AudioPlayerPlaylist to the audio player header and the track list, and keeps the
 * highlighted row in step with the shared AudioPlayer. It listens for track changes only between
 * onStart and onStop; didSetAudioPlayerListeners makes each add and remove run once. Changes while
 * another playlist is playing are ignored. The festival title stays live through a Realm listener
 * added in viewCreated and removed in onDestroy.
 */
package com.selvalia.timesquare.screens.festival.media

import android.view.View
import com.selvalia.timesquare.R
import com.selvalia.timesquare.adapters.AudioPlayerTrackAdapter
import com.selvalia.timesquare.models.AudioPlayerTrack
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.screens.festival.general.FestivalAppToolbar
import com.selvalia.timesquare.utils.AudioPlayer
import com.selvalia.timesquare.utils.AudioPlayerPlaylist
import com.selvalia.timesquare.utils.DesignManager
import io.realm.ObjectChangeSet
import io.realm.RealmObjectChangeListener
import nl.selvalia.selvalia_extensions.drawable

/**
 * The tracks of one festival playlist under the audio player; a tap plays or pauses a track.
 */
class FestivalPlaylistScreen(
	private val festival: Festival,
	private val audioPlayerPlaylist: AudioPlayerPlaylist
) : BaseScreen<FestivalPlaylistScreenView>() {

	/**
	 * True between setAudioPlayerListener and removeAudioPlayerListener; it stops a repeated
	 * onStart or onStop from adding or removing twice.
	 */
	private var didSetAudioPlayerListeners: Boolean = false
	/**
	 * Lazy, so trackClickedCallback, declared below, is set before the adapter is first built in
	 * viewCreated.
	 */
	private val trackAdapter by lazy { AudioPlayerTrackAdapter(trackClickedCallback, DesignManager.shared.getFestivalDesignManager(festival.id)) }

	/**
	 * Taps go to the shared player, which reports the new track back through
	 * onAudioPlayerTrackChanged to mark the row.
	 */
	private val trackClickedCallback: (AudioPlayerTrack) -> Unit = { track ->
		AudioPlayer.playPauseTrack(track)
	}

	override fun createView(): FestivalPlaylistScreenView {
		return FestivalPlaylistScreenView(context)
	}

	override fun viewCreated() {
		super.viewCreated()

		setupToolbar(true, "")
		view.toolbar?.navigationIcon = context.drawable(R.drawable.ic_back_white)
		updateTitle()
		festival.addChangeListener(festivalChangeListener)
		view.backgroundImageView.setFestival(festival)
		// INVISIBLE hides the playlist image but keeps its space in the player layout.
		view.audioPlayerView.playlistImageView.visibility = View.INVISIBLE
		view.trackRecyclerView.adapter = trackAdapter
		// The track list is handed over once; later changes to the playlist are not re-read here.
		trackAdapter.updateItems(audioPlayerPlaylist.audioPlayerTracks)
	}

	private val festivalChangeListener = RealmObjectChangeListener<Festival> { _, changeSet -> festivalChanged(changeSet) }

	private fun festivalChanged(changeSet: ObjectChangeSet?) {
		if (changeSet?.isFieldChanged("title") == true) {
			updateTitle()
		}
	}

	private fun updateTitle() {
		(view.toolbar as? FestivalAppToolbar)?.statusBarTitleTextView?.text = festival.title
	}

	override fun onStart() {
		super.onStart()
		setAudioPlayerListener()
		view.audioPlayerView.onBind(audioPlayerPlaylist)
	}

	override fun onStop() {
		// Paired with onStart: the listener comes off and the player view unbinds before
		// super.onStop runs.
		removeAudioPlayerListener()
		view.audioPlayerView.onUnbind()
		super.onStop()
	}

	override fun onDestroy() {
		super.onDestroy()
		festival.removeChangeListener(festivalChangeListener)
		view.backgroundImageView.setFestival(null)
	}

	private fun isSamePlaylistAsPlaying(): Boolean {
		return AudioPlayer.playlistId == audioPlayerPlaylist.audioPlayerPlaylistId
	}

	private fun setAudioPlayerListener() {
		if (didSetAudioPlayerListeners) return
		AudioPlayer.addOnTrackChangeListener(::onAudioPlayerTrackChanged)
		// Only later changes are reported, so the playing track of this playlist is marked now.
		if (isSamePlaylistAsPlaying()) {
			AudioPlayer.currentTrack?.let { updateViewsWithTrack(it) }
		}
		didSetAudioPlayerListeners = true
	}

	private fun removeAudioPlayerListener() {
		if (!didSetAudioPlayerListeners) return
		AudioPlayer.removeOnTrackChangeListener(::onAudioPlayerTrackChanged)
		didSetAudioPlayerListeners = false
	}

	internal fun onAudioPlayerTrackChanged(track: AudioPlayerTrack) {
		// Ignores changes while a different playlist is playing, so this list never marks another
		// playlist's track.
		if (!isSamePlaylistAsPlaying()) return
		updateViewsWithTrack(track)
	}

	private fun updateViewsWithTrack(track: AudioPlayerTrack) {
		trackAdapter.currentlyPlayingTrack = track
		// Rebinds all rows, so both the old and the new highlighted row redraw.
		trackAdapter.notifyDataSetChanged()
	}
}
