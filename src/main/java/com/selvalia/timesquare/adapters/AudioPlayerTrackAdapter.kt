package com.selvalia.timesquare.adapters

import android.graphics.Color
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.selvalia.timesquare.R
import com.selvalia.timesquare.adapters.viewholders.AudioPlayerTrackViewHolder
import com.selvalia.timesquare.models.AudioPlayerTrack
import com.selvalia.timesquare.utils.FestivalDesignManager

import nl.selvalia.selvalia_extensions.color
import nl.selvalia.selvalia_extensions.font

/**
 * Track rows of a playlist; a tap hands the track to trackClickedCallback and the currently
 * playing track gets the playing icon. A festival's playlist draws its rows with the festival's
 * design, the others with the defaults.
 */
class AudioPlayerTrackAdapter(
	private val trackClickedCallback: (AudioPlayerTrack) -> Unit,
	private val design: FestivalDesignManager? = null
) : RecyclerView.Adapter<AudioPlayerTrackViewHolder>() {

	private var items: List<AudioPlayerTrack> = emptyList()

	/**
	 * Also settable as setCurrentlyPlayingTrack(track); the callers redraw the rows themselves.
	 */
	var currentlyPlayingTrack: AudioPlayerTrack? = null
		@JvmName("assignCurrentlyPlayingTrack") set

	fun setCurrentlyPlayingTrack(track: AudioPlayerTrack?) {
		currentlyPlayingTrack = track
	}

	fun updateItems(tracks: List<AudioPlayerTrack>) {
		items = tracks
		notifyDataSetChanged()
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AudioPlayerTrackViewHolder {
		val holder = AudioPlayerTrackViewHolder(parent.context)
		holder.itemView.setOnClickListener {
			items.getOrNull(holder.adapterPosition)?.let { trackClickedCallback(it) }
		}
		return holder
	}

	override fun onBindViewHolder(holder: AudioPlayerTrackViewHolder, position: Int) {
		val context = holder.itemView.context
		val item = items[position]
		holder.onBind(
			item,
			item == currentlyPlayingTrack,
			design?.getSpotifyDetailListItemSubtitleColor() ?: Color.WHITE,
			design?.getSpotifyDetailListItemSubtitleFont() ?: context.font(R.font.montserrat_medium),
			design?.getSpotifyDetailListItemTitleColor() ?: Color.WHITE,
			design?.getSpotifyDetailListItemTitleFont() ?: context.font(R.font.montserrat_semibold),
			design?.getSpotifyDetailListNowPlayingIconColor() ?: context.color(R.color.colorAccent)
		)
	}

	override fun getItemCount(): Int = items.size
}
