/*
 * Binds a social media entry into a row built from the service row's view class, showing the title
 * and the icon the content resolves from the context.
 */
package com.selvalia.timesquare.screens.artist.media

import android.content.Context

import androidx.recyclerview.widget.RecyclerView

import com.selvalia.timesquare.models.artist.ArtistMediaSocialContent

class ArtistMediaSocialContentViewHolder(val context: Context) : RecyclerView.ViewHolder(ArtistMediaSocialContentViewHolderView(context)) {

    private val view = itemView as ArtistMediaSocialContentViewHolderView

    fun onBind(title: String, content: ArtistMediaSocialContent) {
        this.view.titleTextView.text = title
        this.view.imageView.setImageDrawable(content.getImageForType(this.context) )
    }
}
