package com.selvalia.timesquare.models

import com.selvalia.timesquare.utils.AudioPlayerPlaylist
import org.json.JSONObject

/**
 * One track of an audio player playlist. url is the audio stream, linkUrl the page opened by the
 * link icon; duration is in seconds. A data class, so tracks parsed again from stored content equal
 * the ones the player holds (playlist, the list it was read from, is left out of equality).
 */
data class AudioPlayerTrack(
	val id: String = "",
	val title: String = "",
	val subtitle: String = "",
	val imageUrl: String = "",
	val url: String = "",
	val linkUrl: String = "",
	val duration: Int = 0
) {
	var playlist: AudioPlayerPlaylist? = null

	companion object {
		fun parse(json: JSONObject) = AudioPlayerTrack(
			json.getString("id"),
			json.optString("title"),
			json.optString("subtitle"),
			json.optString("imageUrl"),
			json.optString("url"),
			json.optString("linkUrl"),
			json.optInt("duration")
		)
	}
}
