/*
 * Binds one text-content row by copying the title and the content's displayDate string into the
 * row's two text views.
 */
package com.selvalia.timesquare.screens.venue.media

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.selvalia.timesquare.models.venue.VenueMediaTextContent

class VenueMediaTextContentViewHolder(context: Context) : RecyclerView.ViewHolder(VenueMediaTextContentViewHolderView(context)) {

    private val view: VenueMediaTextContentViewHolderView

    init {
        // The cast holds because the constructor always passes this view type as itemView.
        view = itemView as VenueMediaTextContentViewHolderView
    }

    fun onBind(title: String, content: VenueMediaTextContent) {

        view.titleTextView.text = title
        view.displayDateTextView.text = content.displayDate
    }
}
