/*
 * Binds one Instagram media entry into its list row. onBind fills in the like count, caption text,
 * display date and background image, then applies the colours and fonts that the caller passes in.
 * No styling is read here; every colour and typeface comes from the caller on each bind.
 */
package com.selvalia.timesquare.screens.festival.media

import android.content.Context
import android.graphics.Typeface
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.fallback
import com.selvalia.timesquare.extensions.fitCenterCrop
import com.selvalia.timesquare.models.festival.FestivalMediaInstagramContent
import org.jetbrains.anko.textColor

class FestivalMediaInstagramContentViewHolder(
    context: Context
) : RecyclerView.ViewHolder(FestivalMediaInstagramContentViewHolderView(context)) {

    /**
     * The cast holds because the constructor always creates this exact view type as itemView.
     */
    private val view = itemView as FestivalMediaInstagramContentViewHolderView

    fun onBind(title: String,
               content: FestivalMediaInstagramContent,
               titleColor: Int,
               titleFont: Typeface,
               dateColor: Int,
               dateFont: Typeface,

               likeColor: Int,
               likeFont: Typeface) {
        with (view) {
            // The like count is formatted into a string resource, so its wording comes from
            // resources.
            likeTextView.text = context.getString(R.string.festival_media_instagram_likes, content.likeCount)
            titleTextView.text = content.text
            displayDateTextView.text = content.displayDate

            // A blank image URL is passed as null, and the placeholder image is given as the
            // fallback.
            Picasso.get()
                .load(content.imageUrl.takeIf { it.isNotBlank() })
                .fitCenterCrop()
                .fallback(R.drawable.placeholder_image)
                .into(backgroundImageView)

            titleTextView.textColor = titleColor
            titleTextView.typeface = titleFont

            displayDateTextView.textColor = dateColor
            displayDateTextView.typeface = dateFont

            likeTextView.textColor = likeColor
            likeTextView.typeface = likeFont
        }
    }
}
