/*
 * Lays out a text media item in code with Anko. It is an AspectRatioFrameLayout holding a padded,
 * coloured vertical block, with a white title of up to two lines and a yellow one-line date below
 * it. The init block builds the whole tree and stores the two text views in lateinit fields, which
 * ArtistMediaTextContentViewHolder fills on bind. Those fields exist only after the constructor
 * has run.
 */
package com.selvalia.timesquare.screens.artist.media

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.AspectRatioFrameLayout
import com.selvalia.timesquare.extensions.lparamsFrameLayout
import com.selvalia.timesquare.extensions.lparamsMargin

import nl.selvalia.selvalia_extensions.font

import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko._LinearLayout

class ArtistMediaTextContentViewHolderView(context: Context) : _LinearLayout(context)  {

    //region Personal variables
    lateinit var titleTextView: TextView
    lateinit var displayDateTextView: TextView
    //endregion

    //region Initializers
    init {
        // A theme of 0 passes no extra theme, so the frame uses this view's context as it is.
        ankoView({ AspectRatioFrameLayout(it) }, theme = 0) {
            // The vertical block spans the frame's width, wraps its height and is placed inside
            // the frame with Gravity.BOTTOM.
            verticalLayout {
                val padding = dip(16)
                setPadding(padding, padding, padding, padding)

                backgroundColorResource = R.color.mediaitem_text_background

                textView {
                    titleTextView = this

                    typeface = context.font(R.font.montserrat_semibold)

                    textColor = Color.WHITE
                    maxLines = 2
                    ellipsize = TextUtils.TruncateAt.END
                    textSize = 18f
                }.lparams(width = matchParent)

                textView {
                    displayDateTextView = this

                    typeface = context.font(R.font.montserrat_semibold)

                    gravity = Gravity.LEFT
                    textColorResource = R.color.festivalYellow
                    textSize = 13f
                    maxLines = 1
                }.lparams(width = matchParent, height = wrapContent) {
                    topMargin = dip(8)
                }
            }.lparamsFrameLayout(matchParent, wrapContent, Gravity.BOTTOM)
        }.lparamsMargin(matchParent)

        // This is set after the children are built, so the row itself fills the parent's width and
        // wraps its height.
        layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
    }
    //endregion
}
