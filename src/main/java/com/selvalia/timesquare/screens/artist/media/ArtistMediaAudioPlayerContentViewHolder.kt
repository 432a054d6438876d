/*
 * Wraps an AudioPlayerView as a list row, feeding it the playlist content and forwarding taps on
 * its image, title and subtitle to a playlist info callback. The adapter calls viewAttached and
 * viewDetached as the row enters and leaves the window.
 */
package com.selvalia.timesquare.screens.artist.media

import android.content.Context

import androidx.recyclerview.widget.RecyclerView

import com.selvalia.timesquare.customviews.AudioPlayerView
import com.selvalia.timesquare.models.artist.ArtistMediaAudioPlayerContent
import com.selvalia.timesquare.utils.AudioPlayerPlaylist

class ArtistMediaAudioPlayerContentViewHolder(context: Context) : RecyclerView.ViewHolder(AudioPlayerView(context)) {
	private val view = itemView as AudioPlayerView

	fun onBind(content: ArtistMediaAudioPlayerContent, playlistInfoCallback: (playlist: AudioPlayerPlaylist) -> Unit) {
		view.onBind(content as AudioPlayerPlaylist)

		view.playlistImageView.setOnClickListener { playlistInfoCallback(content) }
		view.titleTextView.setOnClickListener { playlistInfoCallback(content) }
		view.subtitleTextView.setOnClickListener { playlistInfoCallback(content) }
	}

	fun viewAttached() {
		view.onBind()
	}

	fun viewDetached() {
		view.onUnbind()
	}
}
