/*
 * Fills one text-only festival media row: the holder creates its own
 * FestivalMediaTextContentViewHolderView, and each onBind call writes the title, the content's
 * displayDate and the caller's colors and typefaces into that view's two text views.
 */
package com.selvalia.timesquare.screens.festival.media

import android.content.Context
import android.graphics.Typeface
import androidx.recyclerview.widget.RecyclerView
import com.selvalia.timesquare.models.festival.FestivalMediaTextContent

class FestivalMediaTextContentViewHolder(context: Context) : RecyclerView.ViewHolder(FestivalMediaTextContentViewHolderView(context)) {
    /**
     * The cast holds because the constructor always supplies this view type.
     */
    private val view = itemView as FestivalMediaTextContentViewHolderView

    fun onBind(title: String, content: FestivalMediaTextContent, titleColor: Int, titleFont: Typeface, dateColor: Int, dateFont: Typeface) {
        view.titleTextView.text = title
        view.displayDateTextView.text = content.displayDate
        view.titleTextView.setTextColor(titleColor)
        view.titleTextView.typeface = titleFont
        view.displayDateTextView.setTextColor(dateColor)
        view.displayDateTextView.typeface = dateFont
    }
}
