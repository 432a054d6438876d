/*
 * Lays out one tappable list row in code: a horizontal line with a 30 dp icon followed by a title,
 * inside a padded vertical container. The service and social view holders create this view and
 * fill in its public imageView and titleTextView fields when they bind. Both fields are lateinit
 * and are set in the init block, so they can be used as soon as the view is constructed.
 */
package com.selvalia.timesquare.screens.artist.media

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.selvalia.timesquare.R

import nl.selvalia.selvalia_extensions.font
import nl.selvalia.selvalia_extensions.selectableItemBackgroundDrawable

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

class ArtistMediaServiceContentViewHolderView(context: Context) : _LinearLayout(context) {
    lateinit var imageView: ImageView
    lateinit var titleTextView: TextView

    init {
        orientation = VERTICAL
        horizontalPadding = dip(16)
        verticalPadding = dip(20)
        // The selectable-item drawable gives the whole row a touch highlight when it is pressed.
        backgroundDrawable = context.selectableItemBackgroundDrawable
        lparams(width = matchParent, height = wrapContent)

        linearLayout {
            gravity = Gravity.CENTER_VERTICAL
            imageView = imageView {
                // The white color filter tints every icon the same, whatever colors its drawable
                // has.
                setColorFilter(Color.WHITE)
                scaleType = ImageView.ScaleType.CENTER_INSIDE
            }.lparams(width = dip(30), height = dip(30))

            // The title fills the width left beside the icon and is cut with an ellipsis once it
            // goes past two lines.
            titleTextView = textView {
                maxLines = 2
                textColor = Color.WHITE
                textSize = 16f
                ellipsize = TextUtils.TruncateAt.END
                typeface = context.font(R.font.montserrat_medium)
            }.lparams(width = matchParent, height = ViewGroup.LayoutParams.WRAP_CONTENT) {
                // This margin sets the 12 dp gap between the icon and the title.
                leftMargin = dip(12)
            }
        }.lparams(width = matchParent, height = wrapContent)
    }
}
