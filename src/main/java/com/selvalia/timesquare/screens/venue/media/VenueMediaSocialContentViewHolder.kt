/*
 * Binds one social-content row by putting the title into the row's text view and the drawable from
 * the content's getImageForType, resolved with the context the holder keeps, into its image view.
 */
package com.selvalia.timesquare.screens.venue.media

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.selvalia.timesquare.models.venue.VenueMediaSocialContent

class VenueMediaSocialContentViewHolder(val context: Context) : RecyclerView.ViewHolder(VenueMediaSocialContentViewHolderView(context)) {

    private val view: VenueMediaSocialContentViewHolderView

    init {
        view = itemView as VenueMediaSocialContentViewHolderView
    }

    fun onBind(title: String, content: VenueMediaSocialContent) {

        view.titleTextView.text = title
        view.imageView.setImageDrawable(content.getImageForType(context))
    }
}
