/*
 * Binds a title string and the display date of an ArtistMediaTextContent into the text row built
 * by ArtistMediaTextContentViewHolderView.
 */
package com.selvalia.timesquare.screens.artist.media

import android.content.Context

import androidx.recyclerview.widget.RecyclerView

import com.selvalia.timesquare.models.artist.ArtistMediaTextContent

class ArtistMediaTextContentViewHolder(context: Context) : RecyclerView.ViewHolder(ArtistMediaTextContentViewHolderView(context)) {

    /**
     * The cast holds because the constructor always passes that view type as itemView.
     */
    private val view: ArtistMediaTextContentViewHolderView = itemView as ArtistMediaTextContentViewHolderView

    fun onBind(title: String, content: ArtistMediaTextContent) {
        view.titleTextView.text = title
        view.displayDateTextView.text = content.displayDate
    }
}
