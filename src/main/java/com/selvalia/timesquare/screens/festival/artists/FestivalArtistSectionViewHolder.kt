/*
 * Wraps a ListSectionHeaderView for the artists list and sets its title text, font and colour when
 * bound.
 */
package com.selvalia.timesquare.screens.festival.artists

import android.content.Context
import android.graphics.Typeface

import androidx.recyclerview.widget.RecyclerView

import com.selvalia.timesquare.customviews.ListSectionHeaderView

import org.jetbrains.anko.textColor

class FestivalArtistSectionViewHolder(context: Context) : RecyclerView.ViewHolder(ListSectionHeaderView(context)) {
    private val view = itemView as ListSectionHeaderView

    fun onBind(title: String, titleColor: Int, titleFont: Typeface) {
        // The calls are null-safe, so binding does nothing if the header has no title view.
        view.titleTextView?.text = title
        view.titleTextView?.typeface = titleFont
        view.titleTextView?.textColor = titleColor
    }
}
