package com.selvalia.timesquare.utils

import com.selvalia.timesquare.models.AudioPlayerTrack

/**
 * Tracks that play one after the other in the AudioPlayer.
 */
interface AudioPlayerPlaylist {
	val audioPlayerPlaylistId: String?
	val audioPlayerTracks: List<AudioPlayerTrack>
}
