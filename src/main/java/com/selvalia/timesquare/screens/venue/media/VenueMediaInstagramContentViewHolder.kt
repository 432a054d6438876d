/*
 * Binds an Instagram-type venue media entry in a RecyclerView. The holder builds its own
 * VenueMediaInstagramContentViewHolderView as itemView, and onBind fills in the like count, date,
 * text and background image from the content.
 */
package com.selvalia.timesquare.screens.venue.media

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.fallback
import com.selvalia.timesquare.extensions.fitCenterCrop
import com.selvalia.timesquare.models.venue.VenueMediaInstagramContent

class VenueMediaInstagramContentViewHolder(context: Context) : RecyclerView.ViewHolder(
    VenueMediaInstagramContentViewHolderView(
        context,
    )
) {
    /**
     * The cast always succeeds, because the constructor passes exactly this view type as itemView.
     */
    private val view = itemView as VenueMediaInstagramContentViewHolderView

    fun onBind(
        title: String,
        content: VenueMediaInstagramContent
    ) {
        view.apply {
            // The like count is formatted into a string resource.
            likeTextView.text =
                context.getString(
                    R.string.venue_media_instagram_likes,
                    content.likeCount
                )
            displayDateTextView.text = content.displayDate
            titleTextView.text = content.text
            // A blank imageUrl is passed as null, and fallback supplies the placeholder when there
            // is no image to load.
            Picasso.get()
                .load(content.imageUrl.takeIf { it.isNotBlank() })
                .fitCenterCrop()
                .fallback(R.drawable.placeholder_image)
                .into(backgroundImageView)
        }
    }
}
