/*
 * Row holder that creates its own row view and, in onBind, fills in the title and type icon,
 * applying one colour and one font to the text and the icon tint.
 */
package com.selvalia.timesquare.screens.festival.media

import android.content.Context
import android.graphics.Typeface

import androidx.recyclerview.widget.RecyclerView

import com.selvalia.timesquare.models.festival.FestivalMediaSocialContent

import org.jetbrains.anko.textColor

class FestivalMediaSocialContentViewHolder(val context: Context) : RecyclerView.ViewHolder(FestivalMediaSocialContentViewHolderView(context)) {

    /**
     * The cast cannot fail because the constructor always passes this view type.
     */
    private val view = (itemView as FestivalMediaSocialContentViewHolderView)

    fun onBind(title: String, content : FestivalMediaSocialContent, iconAndTextColor: Int, textFont : Typeface) {
        view.titleTextView.text = title
        view.imageView.setImageDrawable(content.getImageForType(context))
        view.titleTextView.textColor = iconAndTextColor
        view.titleTextView.typeface = textFont
        // This replaces the white tint the row view sets at creation.
        view.imageView.setColorFilter(iconAndTextColor)
    }

}
