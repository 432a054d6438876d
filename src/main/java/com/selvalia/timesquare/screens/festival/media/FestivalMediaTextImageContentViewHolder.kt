/*
 * Binds a festival media row that shows an image behind its title and date. onBind fills the text
 * views of FestivalMediaTextImageContentViewHolderView and starts a Picasso load into its
 * background image, then applies the caller's colors and typefaces.
 */
package com.selvalia.timesquare.screens.festival.media

import android.content.Context
import android.graphics.Typeface
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.fallback
import com.selvalia.timesquare.extensions.fitCenterCrop
import com.selvalia.timesquare.models.festival.FestivalMediaTextImageContent

class FestivalMediaTextImageContentViewHolder(context: Context) : RecyclerView.ViewHolder(FestivalMediaTextImageContentViewHolderView(context)) {
    private val view = itemView as FestivalMediaTextImageContentViewHolderView

    fun onBind(title: String, content: FestivalMediaTextImageContent, titleColor: Int, titleFont: Typeface, dateColor: Int, dateFont: Typeface) {
        view.titleTextView.text = title
        view.displayDateTextView.text = content.displayDate
        // A blank imageUrl becomes null, so a whitespace-only URL is handled like a missing one by
        // the request and its placeholder_image fallback; loading into the reused view replaces
        // whatever image an earlier bind left there.
        Picasso.get().load(content.imageUrl.ifBlank { null })
                .fitCenterCrop()
                .fallback(R.drawable.placeholder_image)
                .into(view.backgroundImageView)
        view.titleTextView.setTextColor(titleColor)
        view.titleTextView.typeface = titleFont
        view.displayDateTextView.setTextColor(dateColor)
        view.displayDateTextView.typeface = dateFont
    }
}
