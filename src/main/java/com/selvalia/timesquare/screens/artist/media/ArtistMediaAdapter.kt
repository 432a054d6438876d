/*
 * Flattens a list of ArtistMedia into typed rows for a RecyclerView and renders each row with the
 * holder that matches its view type. updateData builds the row list in one pass, skipping media
 * without content and inserting a section title row before each run of social, music or website
 * entries. getItemViewType, onCreateViewHolder and onBindViewHolder all read that same list. Click
 * callbacks look up the clicked row by the holder's position at click time, so they follow later
 * data replacements. Audio player rows are told when they enter and leave the window, and divider
 * margins indent lines only inside runs of grouped rows.
 */
package com.selvalia.timesquare.screens.artist.media

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.selvalia.timesquare.R
import com.selvalia.timesquare.adapters.EmptyAdapter
import com.selvalia.timesquare.adapters.viewholders.FallbackViewHolder
import com.selvalia.timesquare.customviews.flexibledivider.HorizontalDividerItemDecoration
import com.selvalia.timesquare.models.AppRecommendation
import com.selvalia.timesquare.models.artist.ArtistMediaAudioPlayerContent
import com.selvalia.timesquare.models.artist.ArtistMediaMusicServiceContent
import com.selvalia.timesquare.models.artist.ArtistMediaRecommendationsContent
import com.selvalia.timesquare.models.artist.ArtistMediaSocialContent
import com.selvalia.timesquare.models.artist.ArtistMediaTextContent
import com.selvalia.timesquare.models.artist.ArtistMediaTextImageContent
import com.selvalia.timesquare.models.artist.ArtistMediaWebsiteContent
import com.selvalia.timesquare.models.realm.artist.ArtistMedia
import com.selvalia.timesquare.screens.recommendations.MediaRecommendationsContentViewHolder
import com.selvalia.timesquare.utils.AudioPlayerPlaylist

import nl.selvalia.selvalia_extensions.dip
import nl.selvalia.selvalia_extensions.string

class ArtistMediaAdapter : EmptyAdapter<RecyclerView.ViewHolder>(), HorizontalDividerItemDecoration.MarginProvider {
	/**
	 * Called with the row's media for plain row taps. It must be set before holders are created,
	 * because onCreateViewHolder attaches the tap handler only when this is non-null.
	 */
	var onItemClickListener: ((item: ArtistMedia) -> Unit)? = null
	var onRecommendationItemClickListener: ((item: ArtistMedia, recommendation: AppRecommendation) -> Unit)? = null
	var onRecommendationSeeAllClickListener: ((item: ArtistMedia) -> Unit)? = null

	/**
	 * Passed to audio player rows on bind; if it is null, a no-op lambda is passed instead.
	 */
	var playlistInfoCallback: ((playlist: AudioPlayerPlaylist) -> Unit)? = null

	/**
	 * Rows currently shown. updateData replaces this list as a whole and never changes it in
	 * place.
	 */
	private var adapterData = listOf<ArtistMediaAdapterItem>()

	/**
	 * Rebuilds all rows from newData in order and then refreshes the list. Media whose
	 * getContent() is null, or that match none of the type checks, produce no row; the first
	 * matching check decides the type.
	 */
	fun updateData(context: Context, newData: List<ArtistMedia>) {
		val mutableList = mutableListOf<ArtistMediaAdapterItem>()

		newData.forEach { media ->
			val content = media.getContent()
			if (content != null) {
				when {
					media.isTypeText() -> mutableList.add(ArtistMediaAdapterItem(
							TYPE_TEXT,
							media,
							content
					))
					media.isTypeTextImage() -> mutableList.add(ArtistMediaAdapterItem(
							TYPE_TEXT_IMAGE,
							media,
							content
					))
					// A title row is added only when the previous row is not social, so each
					// consecutive run gets one heading. Example: social, social, text, social
					// yields title, social, social, text, title, social. The title row carries the
					// first media of its run.
					media.isTypeSocial() -> {
						if (mutableList.lastOrNull()?.itemViewType != TYPE_SOCIAL) {
							mutableList.add(ArtistMediaAdapterItem(
									TYPE_SECTION_TITLE,
									media,
									ArtistMediaSectionTitleContent(context.string(R.string.media_social_section_title))
							))
						}

						mutableList.add(ArtistMediaAdapterItem(
								TYPE_SOCIAL,
								media,
								content
						))
					}
					media.isTypeRecommendations() -> mutableList.add(ArtistMediaAdapterItem(
							TYPE_RECOMMENDATIONS,
							media,
							content
					))
					media.isTypeAudioPlayer() -> mutableList.add(ArtistMediaAdapterItem(
							TYPE_AUDIO_PLAYER,
							media,
							content
					))
					// Music entries are grouped into runs the same way as social ones, using the
					// music section title.
					media.isTypeMusic() -> {
						if (mutableList.lastOrNull()?.itemViewType != TYPE_MUSIC) {
							mutableList.add(ArtistMediaAdapterItem(
									TYPE_SECTION_TITLE,
									media,
									ArtistMediaSectionTitleContent(context.string(R.string.media_music_section_title))
							))
						}

						mutableList.add(ArtistMediaAdapterItem(
								TYPE_MUSIC,
								media,
								content
						))
					}
					media.isTypeWebsite() -> {
						if (mutableList.lastOrNull()?.itemViewType != TYPE_WEBSITE) {
							mutableList.add(ArtistMediaAdapterItem(
									TYPE_SECTION_TITLE,
									media,
									ArtistMediaSectionTitleContent(context.string(R.string.media_website_section_title))
							))
						}

						mutableList.add(ArtistMediaAdapterItem(
								TYPE_WEBSITE,
								media,
								content
						))
					}
				}
			}
		}

		// notifyDataSetChanged redraws every row, because no diff against the old list is
		// computed.
		this.adapterData = mutableList
		this.notifyDataSetChanged()
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		val viewHolder: RecyclerView.ViewHolder = when (viewType) {
			TYPE_TEXT -> ArtistMediaTextContentViewHolder(parent.context)
			TYPE_TEXT_IMAGE -> ArtistMediaTextImageContentViewHolder(parent.context)
			TYPE_SOCIAL -> ArtistMediaSocialContentViewHolder(parent.context)
			TYPE_RECOMMENDATIONS -> {
				// Declared before it is assigned so the listeners created inside apply can read
				// this holder's position when clicked.
				lateinit var viewHolder: MediaRecommendationsContentViewHolder
				viewHolder = MediaRecommendationsContentViewHolder(parent.context).apply {
					this.setOnSeeAllClickListener {
						// bindingAdapterPosition is NO_POSITION (-1) for an unbound holder;
						// getOrNull then returns null and the click is ignored.
						val item = adapterData.getOrNull(viewHolder.bindingAdapterPosition)?.item

						if (item != null) {
							onRecommendationSeeAllClickListener?.invoke(item)
						}
					}

					this.setOnItemClickListener { item ->
						val media = adapterData.getOrNull(viewHolder.bindingAdapterPosition)?.item

						if (media != null) {
							onRecommendationItemClickListener?.invoke(media, item)
						}
					}
				}
				viewHolder
			}
			TYPE_AUDIO_PLAYER -> ArtistMediaAudioPlayerContentViewHolder(parent.context)
			TYPE_MUSIC -> ArtistMediaServiceContentViewHolder(parent.context)
			TYPE_WEBSITE -> ArtistMediaWebsiteContentViewHolder(parent.context)
			TYPE_SECTION_TITLE -> ArtistMediaSectionTitleViewHolder(parent.context)
			else -> FallbackViewHolder(parent.context)
		}

		// Recommendation rows handle their own item and see-all clicks, and section titles are not
		// clickable, so neither gets the whole-row handler.
		if (this.onItemClickListener != null && viewType != TYPE_RECOMMENDATIONS && viewType != TYPE_SECTION_TITLE) {
			viewHolder.itemView.setOnClickListener {
				val media = adapterData.getOrNull(viewHolder.bindingAdapterPosition)?.item

				if (media != null) {
					this.onItemClickListener?.invoke(media)
				}
			}
		}

		return viewHolder
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		// Indexes directly, so position must lie within adapterData, whose size getItemCount
		// reports.
		val adapterItem = adapterData[position]

		val content = adapterItem.content
		// Dispatch is by content class. Each cast holds only because updateData pairs every
		// content with the view type whose holder onCreateViewHolder builds. Recommendation rows
		// bind only their recommendations, without the media title.
		if (content is ArtistMediaTextImageContent) {
			(holder as ArtistMediaTextImageContentViewHolder).onBind(adapterItem.item.title, content)
		} else if (content is ArtistMediaTextContent) {
			(holder as ArtistMediaTextContentViewHolder).onBind(adapterItem.item.title, content)
		} else if (content is ArtistMediaSocialContent) {
			(holder as ArtistMediaSocialContentViewHolder).onBind(adapterItem.item.title, content)
		} else if (content is ArtistMediaRecommendationsContent) {
			(holder as MediaRecommendationsContentViewHolder).onBind(content.getAppRecommendations())
		} else if (content is ArtistMediaAudioPlayerContent) {
			(holder as ArtistMediaAudioPlayerContentViewHolder)
					.onBind(content, this.playlistInfoCallback ?: { /* Do nothing */ })
		} else if (content is ArtistMediaMusicServiceContent) {
			(holder as ArtistMediaServiceContentViewHolder).onBind(adapterItem.item.title, content)
		}  else if (content is ArtistMediaWebsiteContent) {
			(holder as ArtistMediaWebsiteContentViewHolder).onBind(adapterItem.item.title, content)
		} else if (content is ArtistMediaSectionTitleContent) {
			(holder as ArtistMediaSectionTitleViewHolder).onBind(content.title)
		}
	}

	/**
	 * Audio player rows re-run their view binding each time they are attached; other holder types
	 * are ignored here.
	 */
	override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
		super.onViewAttachedToWindow(holder)

		when (holder) {
			is ArtistMediaAudioPlayerContentViewHolder -> {
				holder.viewAttached()
			}
		}
	}

	/**
	 * Counterpart of attach: audio player rows unbind their view when they leave the window.
	 */
	override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
		super.onViewDetachedFromWindow(holder)

		when (holder) {
			is ArtistMediaAudioPlayerContentViewHolder -> {
				holder.viewDetached()
			}
		}
	}

	override fun getItemViewType(position: Int): Int {
		return adapterData[position].itemViewType
	}

	override fun getItemCount(): Int {
		return adapterData.size
	}

	/**
	 * Indents the divider under a row by 20dp only when the next row has the same grouped type
	 * (social, music or website); all other dividers start at the edge. Example: for rows social,
	 * social, text, position 0 gets 20dp and position 1 gets 0. The last row has no next item, so
	 * it gets 0.
	 */
	override fun dividerLeftMargin(position: Int, parent: RecyclerView): Int {
		val currentItem = adapterData.getOrNull(position)
		val nextItem = adapterData.getOrNull(position + 1)

		return if (
				currentItem != null
				&& currentItem.itemViewType == TYPE_SOCIAL
				&& nextItem != null
				&& nextItem.itemViewType == TYPE_SOCIAL
		) {
			dip(20)
		} else if (
				currentItem != null
				&& currentItem.itemViewType == TYPE_MUSIC
				&& nextItem != null
				&& nextItem.itemViewType == TYPE_MUSIC
		) {
			dip(20)
		} else if (
				currentItem != null
				&& currentItem.itemViewType == TYPE_WEBSITE
				&& nextItem != null
				&& nextItem.itemViewType == TYPE_WEBSITE
		) {
			dip(20)
		} else {
			0
		}
	}

	/**
	 * Dividers always run to the right edge.
	 */
	override fun dividerRightMargin(position: Int, parent: RecyclerView): Int {
		return 0
	}

	/**
	 * View type ids stored in each row and matched in onCreateViewHolder; unmatched ids get a
	 * fallback holder.
	 */
	companion object {
		const val TYPE_TEXT = 1
		const val TYPE_TEXT_IMAGE = 2
		const val TYPE_SOCIAL = 4
		const val TYPE_RECOMMENDATIONS = 5
		const val TYPE_AUDIO_PLAYER = 6
		const val TYPE_MUSIC = 7
		const val TYPE_WEBSITE = 8
		const val TYPE_SECTION_TITLE = 9
	}
}
