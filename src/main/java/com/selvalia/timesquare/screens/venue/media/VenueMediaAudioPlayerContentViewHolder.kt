/*
 * Shows venue audio content in an AudioPlayerView that fills the whole item, and sends taps on its
 * image, title or subtitle to the playlist callback along with the content. The adapter calls
 * viewAttached and viewDetached as the view enters and leaves the window, which rebinds or unbinds
 * the player without supplying new content.
 */
package com.selvalia.timesquare.screens.venue.media

import android.content.Context

import androidx.recyclerview.widget.RecyclerView

import com.selvalia.timesquare.customviews.AudioPlayerView
import com.selvalia.timesquare.models.venue.VenueMediaAudioPlayerContent
import com.selvalia.timesquare.utils.AudioPlayerPlaylist

class VenueMediaAudioPlayerContentViewHolder(context: Context) :
    RecyclerView.ViewHolder(AudioPlayerView(context)){

    private val view = itemView as AudioPlayerView

    fun onBind(
        content: VenueMediaAudioPlayerContent,
        playlistInfoCallback: (AudioPlayerPlaylist) -> Unit
    ) {

        view.onBind(content)

        // The content itself is passed as the AudioPlayerPlaylist; the listeners are replaced on
        // every bind, so they always refer to the current item.
        view.playlistImageView.setOnClickListener {
            playlistInfoCallback.invoke(content)
        }

        view.titleTextView.setOnClickListener {
            playlistInfoCallback.invoke(content)
        }

        view.subtitleTextView.setOnClickListener {
            playlistInfoCallback.invoke(content)
        }
    }

    fun viewAttached() {
        view.onBind()
    }

    fun viewDetached() {
        view.onUnbind()
    }
}
