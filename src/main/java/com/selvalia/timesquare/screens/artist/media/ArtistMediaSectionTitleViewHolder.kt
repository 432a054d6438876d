/*
 * Binds a section heading string into a list row built in code. The holder creates its nested view
 * class and casts itemView back to that type, so onBind can reach the title text view directly.
 * The row has a faint dark band and shows the title in white, all caps, on at most two lines.
 */
package com.selvalia.timesquare.screens.artist.media

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selvalia.timesquare.R

import nl.selvalia.selvalia_extensions.font

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko._LinearLayout

class ArtistMediaSectionTitleViewHolder(context: Context) : RecyclerView.ViewHolder(ArtistMediaSectionTitleViewHolderView(context)) {

    /**
     * The cast cannot fail because the constructor always passes an
     * ArtistMediaSectionTitleViewHolderView as the item view.
     */
    private val view = itemView as ArtistMediaSectionTitleViewHolderView

    fun onBind(title: String) {
        this.view.titleTextView?.text = title
    }

    class ArtistMediaSectionTitleViewHolderView(context: Context) : _LinearLayout(context) {
        var titleTextView: TextView? = null

        init {
            // An alpha of 38 out of 255 gives black at about 15 percent opacity.
            backgroundColor = Color.argb(38, 0, 0, 0)
            lparams(matchParent, ViewGroup.LayoutParams.WRAP_CONTENT)

            titleTextView = textView {
                textColor = Color.WHITE
                maxLines = 2
                horizontalPadding = dip(16)
                bottomPadding = dip(8)
                topPadding = dip(20)
                isAllCaps = true
                textSize = 12f
                typeface = context.font(R.font.montserrat_medium)
            }
        }
    }
}
