/*
 * Shows a festival's media entries as one list of mixed row kinds, each drawn by its own view
 * holder: text, text with image, Instagram, social, audio player and recommendations.
 * `getItemViewType` maps each entry's type flags to a view type, `onCreateViewHolder` builds the
 * matching holder and wires its clicks, and `onBindViewHolder` casts the holder by the entry's
 * content class and passes in the stored colours and fonts. `updateDesign` sets that shared
 * styling and rebinds every row. The audio holder is told when it is attached to or detached from
 * the window, and the divider margins and social-row padding both depend on whether neighbouring
 * entries are social.
 */
package com.selvalia.timesquare.screens.festival.media

import android.graphics.Typeface
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selvalia.timesquare.adapters.EmptyAdapter
import com.selvalia.timesquare.customviews.flexibledivider.HorizontalDividerItemDecoration
import com.selvalia.timesquare.models.AppRecommendation
import com.selvalia.timesquare.models.festival.FestivalMediaAudioPlayerContent
import com.selvalia.timesquare.models.festival.FestivalMediaInstagramContent
import com.selvalia.timesquare.models.festival.FestivalMediaRecommendationsContent
import com.selvalia.timesquare.models.festival.FestivalMediaSocialContent
import com.selvalia.timesquare.models.festival.FestivalMediaTextContent
import com.selvalia.timesquare.models.festival.FestivalMediaTextImageContent
import com.selvalia.timesquare.models.realm.festival.FestivalMedia
import com.selvalia.timesquare.screens.recommendations.MediaRecommendationsContentViewHolder
import com.selvalia.timesquare.utils.AudioPlayerPlaylist
import nl.selvalia.selvalia_extensions.dip

class FestivalMediaAdapter(
    var adapterData: List<FestivalMedia>,
    val playlistInfoCallback: (AudioPlayerPlaylist) -> Unit
) : EmptyAdapter<RecyclerView.ViewHolder>(),
    HorizontalDividerItemDecoration.MarginProvider {

    /**
     * View type codes, which are the values `getItemViewType` returns and `onCreateViewHolder`
     * switches on; 0, for an entry with no known type, falls to the text holder.
     */
    companion object {
        const val TYPE_TEXT = 1
        const val TYPE_TEXT_IMAGE = 2
        const val TYPE_INSTAGRAM = 3
        const val TYPE_SOCIAL = 4
        const val TYPE_AUDIO_PLAYER = 5
        const val TYPE_RECOMMENDATIONS = 6
    }

    /**
     * Read once per holder when it is created, so a listener set after rows exist does not reach
     * those rows.
     */
    var onItemClickListener: ((FestivalMedia) -> Unit)? = null
    var onRecommendationItemClickListener: ((FestivalMedia, AppRecommendation) -> Unit)? = null
    var onRecommendationSeeAllClickListener: ((FestivalMedia) -> Unit)? = null

    /**
     * Styling shared by every row. It stays at colour 0 and the default typeface until
     * `updateDesign` is called.
     */
    private var newsTitleColor: Int = 0
    private var newsTitleFont: Typeface = Typeface.DEFAULT
    private var newsDateColor: Int = 0
    private var newsDateFont: Typeface = Typeface.DEFAULT
    private var socialMediaColor: Int = 0
    private var socialMediaFont: Typeface = Typeface.DEFAULT
    private var audioPlayerSongColor: Int = 0
    private var audioPlayerSongFont: Typeface = Typeface.DEFAULT
    private var audioPlayerArtistColor: Int = 0
    private var audioPlayerArtistFont: Typeface = Typeface.DEFAULT
    private var audioPlayerProgressBarColor: Int = 0

    fun updateDesign(newsTitleColor: Int,
                     newsTitleFont: Typeface,
                     newsDateColor: Int,
                     newsDateFont: Typeface,
                     socialMediaColor: Int,
                     socialMediaFont: Typeface,
                     audioPlayerSongColor: Int,
                     audioPlayerSongFont: Typeface,
                     audioPlayerArtistColor: Int,
                     audioPlayerArtistFont: Typeface,
                     audioPlayerProgressBarColor: Int
                     ) {
        this.newsTitleColor = newsTitleColor
        this.newsTitleFont = newsTitleFont
        this.newsDateColor = newsDateColor
        this.newsDateFont = newsDateFont
        this.socialMediaColor = socialMediaColor
        this.socialMediaFont = socialMediaFont
        this.audioPlayerSongColor = audioPlayerSongColor
        this.audioPlayerSongFont = audioPlayerSongFont
        this.audioPlayerArtistColor = audioPlayerArtistColor
        this.audioPlayerArtistFont = audioPlayerArtistFont
        this.audioPlayerProgressBarColor = audioPlayerProgressBarColor
        // Every bound row must pick up the new styling, not only rows bound later, so the whole
        // list is rebound.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_TEXT -> FestivalMediaTextContentViewHolder(parent.context)
            TYPE_TEXT_IMAGE -> FestivalMediaTextImageContentViewHolder(parent.context)
            TYPE_INSTAGRAM -> FestivalMediaInstagramContentViewHolder(parent.context)
            TYPE_SOCIAL -> FestivalMediaSocialContentViewHolder(parent.context)
            TYPE_AUDIO_PLAYER ->  FestivalMediaAudioPlayerContentViewHolder(parent.context)
            // The recommendations row has its own see-all and item clicks, and it is left out of
            // the whole-row click below.
            TYPE_RECOMMENDATIONS ->  MediaRecommendationsContentViewHolder(parent.context).also {
                it.setOnSeeAllClickListener {
                    // The position is read at click time, not at creation, because the holder is
                    // reused for other entries; `getOrNull` turns an unbound position such as -1
                    // into null, and then nothing fires.
                    adapterData.getOrNull(it.bindingAdapterPosition)?.also {
                        onRecommendationSeeAllClickListener?.invoke(it)
                    }
                }

                it.setOnItemClickListener { recommendation ->
                    adapterData.getOrNull(it.bindingAdapterPosition)?.also { festivalMedia ->
                        onRecommendationItemClickListener?.invoke(festivalMedia, recommendation)
                    }
                }
            }
            else -> FestivalMediaTextContentViewHolder(parent.context)
        }.also { holder ->
            if (onItemClickListener != null && viewType != TYPE_RECOMMENDATIONS) {
                // Set only when a listener already exists at creation time; the listener is read
                // again on each click.
                holder.itemView.setOnClickListener {
                    adapterData.getOrNull(holder.bindingAdapterPosition)?.also {
                        onItemClickListener?.invoke(it)
                    }
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val festivalMedia  = adapterData[position]

        // A neighbour is null at either end of the list. That null counts as "not social" in the
        // padding below.
        val prevFestivalMedia = adapterData.getOrNull(position - 1)
        val nextFestivalMedia = adapterData.getOrNull(position + 1)

        val content = festivalMedia.content
        // The image-text check comes before the plain-text check, the same order as in
        // `getItemViewType`. Each cast assumes that the content class and the type flags agree for
        // the same entry.
        if (content is FestivalMediaTextImageContent) {
            (holder as FestivalMediaTextImageContentViewHolder).onBind(
                festivalMedia.title, content, newsTitleColor, newsTitleFont, newsDateColor, newsDateFont
            )
        } else if (content is FestivalMediaTextContent) {
            (holder as FestivalMediaTextContentViewHolder).onBind(
                festivalMedia.title, content, newsTitleColor, newsTitleFont, newsDateColor, newsDateFont
            )
        } else if (content is FestivalMediaInstagramContent) {
            (holder as FestivalMediaInstagramContentViewHolder).onBind(
                festivalMedia.title, content, newsTitleColor, newsTitleFont, newsDateColor, newsDateFont,
                0xffffff00.toInt(), Typeface.DEFAULT
            )
        } else if (content is FestivalMediaSocialContent) {
            (holder as FestivalMediaSocialContentViewHolder).onBind(
                festivalMedia.title, content, socialMediaColor, socialMediaFont
            )
        } else if (content is FestivalMediaAudioPlayerContent) {
            (holder as FestivalMediaAudioPlayerContentViewHolder).onBind(
                content, playlistInfoCallback, audioPlayerSongColor, audioPlayerSongFont,
                audioPlayerArtistColor, audioPlayerArtistFont, audioPlayerProgressBarColor
            )
        } else if (content is FestivalMediaRecommendationsContent) {
            (holder as MediaRecommendationsContentViewHolder).onBind(
                content.appRecommendations
            )
        }

        // Consecutive social items get tighter vertical spacing
        if (content is FestivalMediaSocialContent) {
            // Top padding is 3dip after a social neighbour and 12dip otherwise; the bottom is set
            // the same way from the next entry. For three social entries in a row the top/bottom
            // padding is 12/3, then 3/3, then 3/12. Both edges are set on every bind because
            // recycled views keep the old padding.
            if (prevFestivalMedia?.isTypeSocial == true ) {
                holder.itemView.setPadding(holder.itemView.paddingLeft, 3.dip, holder.itemView.paddingRight, holder.itemView.paddingBottom)
            } else {
                holder.itemView.setPadding(holder.itemView.paddingLeft, 12.dip, holder.itemView.paddingRight, holder.itemView.paddingBottom)
            }

            if (nextFestivalMedia?.isTypeSocial == true) {
                // This reads `paddingTop` after the call above has already changed it, so the top
                // value is kept.
                holder.itemView.setPadding(holder.itemView.paddingLeft, holder.itemView.paddingTop, holder.itemView.paddingRight, 3.dip)
            } else {
                holder.itemView.setPadding(holder.itemView.paddingLeft, holder.itemView.paddingTop, holder.itemView.paddingRight, 12.dip)
            }
        }
    }

    /**
     * Only the audio player holder needs these window events. It is bound and unbound as it
     * scrolls in and out.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)

        if (holder is FestivalMediaAudioPlayerContentViewHolder) {
            holder.viewAttached()
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)

        if (holder is FestivalMediaAudioPlayerContentViewHolder) {
            holder.viewDetached()
        }
    }

    override fun getItemViewType(position: Int): Int {
        val festivalMedia  = adapterData[position]
        return when  {
            festivalMedia.isTypeTextImage -> TYPE_TEXT_IMAGE
            festivalMedia.isTypeText -> TYPE_TEXT
            festivalMedia.isTypeInstagram -> TYPE_INSTAGRAM
            festivalMedia.isTypeSocial -> TYPE_SOCIAL
            festivalMedia.isTypeAudioPlayer -> TYPE_AUDIO_PLAYER
            festivalMedia.isTypeRecommendations -> TYPE_RECOMMENDATIONS
            else -> 0
        }
    }

    override fun getItemCount(): Int {
        return adapterData.size
    }

    /**
     * The divider under an entry is inset by 20dip only when the entry and the next one are both
     * social. Past the last entry the next one is null, so the margin is 0.
     */
    override fun dividerLeftMargin(position: Int, parent: RecyclerView): Int {
        val festivalMedia  = adapterData.getOrNull(position)
        val nextFestivalMedia  = adapterData.getOrNull(position + 1)

        if (nextFestivalMedia?.isTypeSocial == true && festivalMedia?.isTypeSocial == true) {
            return 20.dip
        }

        return 0
    }

    override fun dividerRightMargin(position: Int, parent: RecyclerView): Int {
        return 0
    }
}
