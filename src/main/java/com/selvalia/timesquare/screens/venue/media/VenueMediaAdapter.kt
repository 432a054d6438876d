/*
 * Lays out a list of VenueMedia items in a RecyclerView, choosing a view holder for each item from
 * its type flags and filling it from the item's content. getItemViewType maps the flags to a type
 * code. onCreateViewHolder builds the holder for that code and attaches click callbacks.
 * onBindViewHolder casts the holder according to the class of the item's content. Runs of
 * consecutive social items are drawn closer together, using both padding and divider margins, and
 * audio holders are told when they attach to and detach from the window.
 */
package com.selvalia.timesquare.screens.venue.media

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.selvalia.timesquare.adapters.EmptyAdapter
import com.selvalia.timesquare.customviews.flexibledivider.HorizontalDividerItemDecoration
import com.selvalia.timesquare.models.AppRecommendation
import com.selvalia.timesquare.models.realm.venue.VenueMedia
import com.selvalia.timesquare.models.venue.VenueMediaAudioPlayerContent
import com.selvalia.timesquare.models.venue.VenueMediaInstagramContent
import com.selvalia.timesquare.models.venue.VenueMediaRecommendationsContent
import com.selvalia.timesquare.models.venue.VenueMediaSocialContent
import com.selvalia.timesquare.models.venue.VenueMediaTextContent
import com.selvalia.timesquare.models.venue.VenueMediaTextImageContent
import com.selvalia.timesquare.screens.recommendations.MediaRecommendationsContentViewHolder
import com.selvalia.timesquare.utils.AudioPlayerPlaylist

import nl.selvalia.selvalia_extensions.dip

/**
 * Adapter for showing the different kinds of venue media content
 */
class VenueMediaAdapter(var adapterData: List<VenueMedia>,
                        val playlistInfoCallback: ((AudioPlayerPlaylist) -> Unit))
    : EmptyAdapter<RecyclerView.ViewHolder>(),
    HorizontalDividerItemDecoration.MarginProvider {

    /**
     * Type codes returned by getItemViewType; 0 is returned for an item with no matching flag and
     * gets the text holder.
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
     * Read only when a holder is created, so it must be set before the list is first laid out;
     * holders created while it was null never get an item click listener.
     */
    var onItemClickListener: ((VenueMedia) -> Unit)? = null
    /**
     * Called with the recommendations item and the recommendation that was tapped; only
     * recommendation holders use it.
     */
    var onRecommendationItemClickListener: ((VenueMedia, AppRecommendation) -> Unit)? = null
    var onRecommendationSeeAllClickListener: ((VenueMedia) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder = when (viewType) {
            TYPE_TEXT_IMAGE -> {
                VenueMediaTextImageContentViewHolder(parent.context)
            }
            TYPE_TEXT -> {
                VenueMediaTextContentViewHolder(parent.context)
            }
            TYPE_INSTAGRAM -> {
                VenueMediaInstagramContentViewHolder(parent.context)
            }
            TYPE_SOCIAL -> {
                VenueMediaSocialContentViewHolder(parent.context)
            }
            TYPE_AUDIO_PLAYER -> {
                VenueMediaAudioPlayerContentViewHolder(parent.context)
            }
            TYPE_RECOMMENDATIONS -> {
                // Each listener looks up its item by bindingAdapterPosition at tap time instead of
                // capturing one, so a recycled holder reports the item it currently shows;
                // getOrNull ignores taps at NO_POSITION (-1) or past the end of the list.
                MediaRecommendationsContentViewHolder(parent.context).also {
                    it.setOnSeeAllClickListener {
                        adapterData.getOrNull(it.bindingAdapterPosition)?.let { mediaItem ->
                            onRecommendationSeeAllClickListener?.invoke(mediaItem)
                        }
                    }
                    it.setOnItemClickListener { content ->
                        adapterData.getOrNull(it.bindingAdapterPosition)?.let { mediaItem ->
                            onRecommendationItemClickListener?.invoke(mediaItem, content)
                        }
                    }
                }
            }
            else -> {
                // Any other code, including the 0 returned for items with no flag, falls back to a
                // plain text holder.
                VenueMediaTextContentViewHolder(parent.context)
            }
        }

        //  The recommendations should not call onItemClickListener
        if (onItemClickListener != null && viewType != TYPE_RECOMMENDATIONS) {
            // Same tap-time position lookup as the recommendation listeners, applied to the whole
            // item view.
            viewHolder.itemView.setOnClickListener {
                adapterData.getOrNull(viewHolder.bindingAdapterPosition)?.let { mediaItem ->
                    onItemClickListener?.invoke(mediaItem)
                }
            }
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val mediaItem = adapterData[position]
        // getOrNull returns null at either end of the list, so the first item has no previous
        // neighbour and the last has no next one.
        val prevItem = adapterData.getOrNull(position - 1)
        val nextItem = adapterData.getOrNull(position + 1)

        // The casts below rely on getItemViewType's flags agreeing with the content's class;
        // content of any other class leaves the holder unbound.
        when (val content = mediaItem.content) {
            is VenueMediaTextImageContent -> {
                (holder as VenueMediaTextImageContentViewHolder).apply {
                    onBind(mediaItem.title, content)
                }
            }
            is VenueMediaTextContent -> {
                (holder as VenueMediaTextContentViewHolder).apply {
                    onBind(mediaItem.title, content)
                }
            }
            is VenueMediaInstagramContent -> {
                (holder as VenueMediaInstagramContentViewHolder).apply {
                    onBind(mediaItem.title, content)
                }
            }
            is VenueMediaSocialContent -> {
                (holder as VenueMediaSocialContentViewHolder).apply {
                    onBind(mediaItem.title, content)
                }
            }
            is VenueMediaAudioPlayerContent -> {
                (holder as VenueMediaAudioPlayerContentViewHolder).apply {
                    // The audio holder gets no title, only the content and the playlist callback.
                    onBind(content, playlistInfoCallback)
                }
            }
            is VenueMediaRecommendationsContent -> {
                (holder as MediaRecommendationsContentViewHolder)
                    .onBind(content.appRecommendations)
            }
        }

        // We have some VenueMediaSocialContent items that needs to be put together
        // next to each other to look like carrousel
        if (mediaItem.content is VenueMediaSocialContent) {
            // Uses 3dp of top padding after another social item and 12dp otherwise; the bottom
            // follows the same rule for the next item. For three social items in a row, top/bottom
            // is 12/3, then 3/3, then 3/12. Both sides are set on every bind, so a reused social
            // holder never keeps a neighbour-based value from its previous item.
            if (prevItem?.content is VenueMediaSocialContent) {
                holder.itemView.setPadding(holder.itemView.paddingLeft, dip(3),
                    holder.itemView.paddingRight,
                    holder.itemView.paddingBottom)
            } else {
                holder.itemView.setPadding(holder.itemView.paddingLeft, dip(12),
                    holder.itemView.paddingRight,
                    holder.itemView.paddingBottom)
            }
            // Bottom padding depends on the next item, in the same way the top padding depends on
            // the previous one.
            if (nextItem?.content is VenueMediaSocialContent) {
                holder.itemView.setPadding(holder.itemView.paddingLeft,
                    holder.itemView.paddingTop,
                    holder.itemView.paddingRight,
                    dip(3))
            } else {
                holder.itemView.setPadding(holder.itemView.paddingLeft,
                    holder.itemView.paddingTop,
                    holder.itemView.paddingRight,
                    dip(12))
            }
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)

        // Only audio holders react to attach and detach; every other holder is ignored.
        when(holder) {
            is VenueMediaAudioPlayerContentViewHolder -> {
                holder.viewAttached()
            }
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)

        when(holder) {
            is VenueMediaAudioPlayerContentViewHolder -> {
                holder.viewDetached()
            }
        }
    }

    /**
     * The flags are checked in this order, so an item with several flags gets the first match; for
     * example, an item flagged as both text-image and text becomes TYPE_TEXT_IMAGE.
     */
    override fun getItemViewType(position: Int): Int {
        val mediaItem = adapterData[position]
        return when {
            mediaItem.isTypeTextImage -> TYPE_TEXT_IMAGE
            mediaItem.isTypeText -> TYPE_TEXT
            mediaItem.isTypeInstagram -> TYPE_INSTAGRAM
            mediaItem.isTypeSocial -> TYPE_SOCIAL
            mediaItem.isTypeAudioPlayer -> TYPE_AUDIO_PLAYER
            mediaItem.isTypeRecommendations -> TYPE_RECOMMENDATIONS
            else -> 0
        }
    }

    override fun getItemCount(): Int {
        return adapterData.size
    }

    /**
     * Indents the divider by 20dp only between two adjacent social items and uses 0 otherwise; the
     * last position has no next item and so gets 0.
     */
    override fun dividerLeftMargin(position: Int, parent: RecyclerView): Int {
        val mediaItem = adapterData.getOrNull(position)
        val nextItem = adapterData.getOrNull(position + 1)

        return if (nextItem?.isTypeSocial == true && mediaItem?.isTypeSocial == true) {
            dip(20)
        } else {
            0
        }
    }

    /**
     * The right divider margin is always 0.
     */
    override fun dividerRightMargin(position: Int, parent: RecyclerView): Int {
        return 0
    }
}
