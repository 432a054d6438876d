/*
 * Builds, in code with Anko, a full-width clickable row for a social media item: a 30dp
 * white-tinted icon followed by a title of up to two lines, inside a padded vertical layout. The
 * init block creates every view and stores the icon and title in the two lateinit fields, so that
 * a binding class can set their content afterwards. Those fields can be read only after the
 * constructor has run.
 */
package com.selvalia.timesquare.screens.artist.media

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.selvalia.timesquare.R

import nl.selvalia.selvalia_extensions.getSelectableItemBackgroundDrawable
import nl.selvalia.selvalia_extensions.font

import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko._LinearLayout

class ArtistMediaSocialContentViewHolderView(context: Context) : _LinearLayout(context) {

    //region Personal variables
    lateinit var titleTextView: TextView
    lateinit var imageView: ImageView
    //endregion

    //region Initializers
    init {
        orientation = LinearLayout.VERTICAL
        horizontalPadding = dip(16)
        verticalPadding = dip(20)

        // The selectable item background gives the row touch feedback when it is pressed.
        backgroundDrawable = getSelectableItemBackgroundDrawable(context)

        layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)

        linearLayout {
            gravity = Gravity.CENTER_VERTICAL

            imageView {
                imageView = this
                // Tints whatever drawable is set later white, to match the white title.
                setColorFilter(Color.WHITE)
                scaleType = ImageView.ScaleType.CENTER_INSIDE
            }.lparams(width = dip(30), height = dip(30))

            textView {
                titleTextView = this

                textColor = Color.WHITE
                maxLines = 2
                // A long title is cut off after the second line and ends with an ellipsis.
                ellipsize = TextUtils.TruncateAt.END
                textSize = 16f

                typeface = context.font(R.font.montserrat_medium)
            }.lparams(width = matchParent) {
                leftMargin = dip(16)
            }
        }.lparams(width = matchParent, height = wrapContent)
    }
    //endregion
}
