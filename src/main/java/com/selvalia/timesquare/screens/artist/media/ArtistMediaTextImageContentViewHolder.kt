/*
 * Binds an image-backed text item by setting the title and date, then loading the content image
 * into the background view with Picasso. The image is cropped to fit, with a placeholder drawable
 * as the fallback.
 */
package com.selvalia.timesquare.screens.artist.media

import android.content.Context

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.fallback
import com.selvalia.timesquare.extensions.fitCenterCrop
import com.selvalia.timesquare.models.artist.ArtistMediaTextImageContent

class ArtistMediaTextImageContentViewHolder(context: Context) : RecyclerView.ViewHolder(ArtistMediaTextImageContentViewHolderView(context)) {

    private val view: ArtistMediaTextImageContentViewHolderView = itemView as ArtistMediaTextImageContentViewHolderView

    /**
     * Runs on each bind. A blank imageUrl is turned into null, so Picasso shows no image instead
     * of throwing on an empty path. Loading into the same ImageView cancels any earlier request
     * left over from a recycled row.
     */
    fun onBind(title: String, content: ArtistMediaTextImageContent) {
        view.titleTextView.text = title
        view.displayDateTextView.text = content.displayDate

        // Load background image.
        Picasso
                .get()
                .load(content.imageUrl.takeIf { it.isNotBlank() })
                .fitCenterCrop()
                .fallback(R.drawable.placeholder_image)
                .into(view.backgroundImageView)
    }
}
