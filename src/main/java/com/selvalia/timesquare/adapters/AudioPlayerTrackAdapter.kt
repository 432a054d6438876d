package com.selvalia.timesquare.adapters

import android.graphics.Color
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.selvalia.timesquare.R
import com.selvalia.timesquare.adapters.viewholders.AudioPlayerTrackViewHolder
import com.selvalia.timesquare.models.AudioPlayerTrack

import nl.selvalia.selvalia_extensions.color
import nl.selvalia.selvalia_extensions.font

/**
 * Track rows of a playlist; a tap hands the track to trackClickedCallback and the currently
 * playing track gets the playing icon.
 */
class AudioPlayerTrackAdapter(private val trackClickedCallback: (AudioPlayerTrack) -> Unit) : RecyclerView.Adapter<AudioPlayerTrackViewHolder>() {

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
			Color.WHITE,
			context.font(R.font.montserrat_medium),
			Color.WHITE,
			context.font(R.font.montserrat_semibold),
			context.color(R.color.colorAccent)
		)
	}

	override fun getItemCount(): Int = items.size
}
