package com.selvalia.timesquare.utils

import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper

import com.selvalia.timesquare.models.AudioPlayerTrack

/**
 * Plays the tracks of one playlist at a time by streaming their URLs. Times are in seconds.
 * Listeners are called on the main thread and removed by equality, so bound references work.
 */
object AudioPlayer {

	/**
	 * The audioPlayerPlaylistId of the playlist playing (or paused); null before the first track.
	 */
	var playlistId: String? = null
		private set
	var currentTrack: AudioPlayerTrack? = null
		private set
	/**
	 * True from play until pause, the end or an error, also while the stream is still loading.
	 */
	var isPlaying = false
		private set
	/**
	 * True while paused by pause(true), for example during a seek drag.
	 */
	var isSecretivelyPaused = false
		private set
	val elapsedTime: Int
		get() = if (isPrepared) (mediaPlayer?.currentPosition ?: 0) / 1000 else pendingSeek

	private var tracks: List<AudioPlayerTrack> = listOf()
	private var mediaPlayer: MediaPlayer? = null
	private var isPrepared = false
	private var pendingSeek = 0
	private val handler = Handler(Looper.getMainLooper())

	private val stateChangeListeners = ArrayList<() -> Unit>()
	private val trackChangeListeners = ArrayList<(AudioPlayerTrack) -> Unit>()
	private val timeChangeListeners = ArrayList<(Int, Int) -> Unit>()
	private val errorListeners = ArrayList<() -> Unit>()

	private val timeUpdater = object : Runnable {
		override fun run() {
			notifyTimeChanged()
			if (isPlaying) handler.postDelayed(this, 1000)
		}
	}

	/**
	 * For example 75 gives "01:15".
	 */
	fun timeToString(seconds: Int): String = String.format("%02d:%02d", seconds / 60, seconds % 60)

	/**
	 * Plays or pauses the track if it is the current one; otherwise its playlist becomes the
	 * playing one and the track starts.
	 */
	fun playPauseTrack(track: AudioPlayerTrack) {
		val playlist = track.playlist
		if (track == currentTrack && playlist?.audioPlayerPlaylistId == playlistId && mediaPlayer != null) {
			playPauseCurrentTrack()
			return
		}
		playlistId = playlist?.audioPlayerPlaylistId
		tracks = playlist?.audioPlayerTracks ?: listOf(track)
		start(track)
	}

	fun playPauseCurrentTrack() {
		if (isPlaying) pause() else play()
	}

	fun play() {
		val track = currentTrack ?: return
		isSecretivelyPaused = false
		if (mediaPlayer == null) {
			start(track, pendingSeek)
			return
		}
		isPlaying = true
		if (isPrepared) mediaPlayer?.start()
		notifyStateChanged()
		handler.removeCallbacks(timeUpdater)
		handler.post(timeUpdater)
	}

	fun pause() {
		pause(false)
	}

	fun pause(secretively: Boolean) {
		if (!isPlaying) return
		isPlaying = false
		isSecretivelyPaused = secretively
		if (isPrepared) mediaPlayer?.pause()
		notifyStateChanged()
	}

	fun seekTo(seconds: Int) {
		if (isPrepared) mediaPlayer?.seekTo(seconds * 1000) else pendingSeek = seconds
		notifyTimeChanged()
	}

	fun hasNextTrack(): Boolean = currentIndex().let { it >= 0 && it < tracks.size - 1 }

	fun hasPreviousTrack(): Boolean = currentIndex() > 0

	fun playNextTrack() {
		tracks.getOrNull(currentIndex() + 1)?.let { start(it) }
	}

	fun playPreviousTrack() {
		if (hasPreviousTrack()) start(tracks[currentIndex() - 1])
	}

	/**
	 * Takes the tracks of the playing playlist as stored anew; the current track plays on.
	 */
	fun updateExistingPlaylistIfNeeded(tracks: List<AudioPlayerTrack>) {
		if (this.tracks != tracks) this.tracks = tracks
	}

	fun addOnStateChangeListener(listener: () -> Unit) { stateChangeListeners.add(listener) }
	fun removeOnStateChangeListener(listener: () -> Unit) { stateChangeListeners.remove(listener) }
	fun addOnTrackChangeListener(listener: (AudioPlayerTrack) -> Unit) { trackChangeListeners.add(listener) }
	fun removeOnTrackChangeListener(listener: (AudioPlayerTrack) -> Unit) { trackChangeListeners.remove(listener) }
	fun addOnTimeChangeListener(listener: (Int, Int) -> Unit) { timeChangeListeners.add(listener) }
	fun removeOnTimeChangeListener(listener: (Int, Int) -> Unit) { timeChangeListeners.remove(listener) }
	fun addOnErrorListener(listener: () -> Unit) { errorListeners.add(listener) }
	fun removeOnErrorListener(listener: () -> Unit) { errorListeners.remove(listener) }

	private fun currentIndex(): Int = currentTrack?.let { tracks.indexOf(it) } ?: -1

	private fun start(track: AudioPlayerTrack, startAt: Int = 0) {
		release()
		currentTrack = track
		isPlaying = true
		isSecretivelyPaused = false
		pendingSeek = startAt
		trackChangeListeners.toList().forEach { it(track) }
		notifyStateChanged()
		val player = MediaPlayer()
		mediaPlayer = player
		player.setAudioStreamType(AudioManager.STREAM_MUSIC)
		player.setOnPreparedListener {
			isPrepared = true
			if (pendingSeek > 0) it.seekTo(pendingSeek * 1000)
			if (isPlaying) {
				it.start()
				handler.post(timeUpdater)
			}
		}
		player.setOnCompletionListener {
			if (hasNextTrack()) {
				playNextTrack()
			} else {
				release()
				pendingSeek = 0
				isPlaying = false
				notifyStateChanged()
				notifyTimeChanged()
			}
		}
		player.setOnErrorListener { _, _, _ ->
			failed()
			true
		}
		try {
			player.setDataSource(track.url)
			player.prepareAsync()
		} catch (e: Exception) {
			e.printStackTrace()
			failed()
		}
	}

	private fun failed() {
		release()
		isPlaying = false
		errorListeners.toList().forEach { it() }
		notifyStateChanged()
	}

	private fun release() {
		handler.removeCallbacks(timeUpdater)
		mediaPlayer?.release()
		mediaPlayer = null
		isPrepared = false
	}

	private fun notifyStateChanged() {
		stateChangeListeners.toList().forEach { it() }
	}

	private fun notifyTimeChanged() {
		val duration = currentTrack?.duration ?: 0
		timeChangeListeners.toList().forEach { it(elapsedTime, duration) }
	}
}
