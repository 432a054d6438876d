/*
 * Wraps an `AudioPlayerView` as a list row. The adapter calls `onBind` to fill the view and style
 * it, and calls `viewAttached` and `viewDetached` as the row enters and leaves the window. A tap
 * on the playlist image, the title or the subtitle passes the bound content to the playlist
 * callback.
 */
package com.selvalia.timesquare.screens.festival.media

import android.content.Context
import android.graphics.Typeface
import androidx.recyclerview.widget.RecyclerView
import com.selvalia.timesquare.customviews.AudioPlayerView
import com.selvalia.timesquare.models.festival.FestivalMediaAudioPlayerContent
import com.selvalia.timesquare.utils.AudioPlayerPlaylist

class FestivalMediaAudioPlayerContentViewHolder(context: Context) :
    RecyclerView.ViewHolder(AudioPlayerView(context)) {

    /**
     * The cast always holds, since the constructor passes in a new `AudioPlayerView`.
     */
    private val view: AudioPlayerView = itemView as AudioPlayerView

    fun onBind(content: FestivalMediaAudioPlayerContent,
               playlistInfoCallback: (AudioPlayerPlaylist) -> Unit,
               audioPlayerSongColor: Int,
               audioPlayerSongFont: Typeface,
               audioPlayerArtistColor: Int,
               audioPlayerArtistFont: Typeface,
               audioPlayerProgressBarColor: Int) {
        view.onBind(content)
        // The content is passed as the playlist itself, so any of the three views reports the
        // entry currently bound. The listeners are replaced on each bind.
        view.playlistImageView.setOnClickListener {
            playlistInfoCallback(content)
        }
        view.titleTextView.setOnClickListener {
            playlistInfoCallback(content)
        }
        view.subtitleTextView.setOnClickListener {
            playlistInfoCallback(content)
        }
        view.updateDesign(audioPlayerSongColor, audioPlayerSongFont, audioPlayerArtistColor, audioPlayerArtistFont, audioPlayerProgressBarColor)
    }

    fun viewAttached() {
        // This re-runs the view's argument-less bind on attach, and `onUnbind` below undoes it on
        // detach.
        view.onBind()
    }

    fun viewDetached() {
        view.onUnbind()
    }
}
