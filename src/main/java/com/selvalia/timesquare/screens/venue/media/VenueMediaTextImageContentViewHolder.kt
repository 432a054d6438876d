/*
 * Binds a title and a VenueMediaTextImageContent to a RecyclerView row built in code, filling both
 * text views and loading the image with Picasso.
 */
package com.selvalia.timesquare.screens.venue.media

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.fallback
import com.selvalia.timesquare.extensions.fitCenterCrop
import com.selvalia.timesquare.models.venue.VenueMediaTextImageContent

class VenueMediaTextImageContentViewHolder(context: Context) : RecyclerView.ViewHolder(VenueMediaTextImageContentViewHolderView(context)) {

    private val view = itemView as VenueMediaTextImageContentViewHolderView

    fun onBind(title: String, content: VenueMediaTextImageContent) {
        view.titleTextView.text = title
        view.displayDateTextView.text = content.displayDate

        // A blank or whitespace-only URL is passed to Picasso as null, so no request is made for
        // it; the placeholder drawable is supplied through the fallback extension.
        Picasso.get()
                .load(content.imageUrl.takeIf { it.isNotBlank() })
                .fitCenterCrop()
                .fallback(R.drawable.placeholder_image)
                .into(view.backgroundImageView)
    }
}
