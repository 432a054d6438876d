/*
 * Builds, in code with Anko, a list-item view where a centre-cropped image sits in an aspect-ratio
 * frame and a padded coloured panel with the title and display date is laid over its bottom edge.
 * Both children go into the same frame layout with the image added first, so the text panel is
 * drawn above it. The image and text views are lateinit fields set during construction for the
 * view holder to fill on bind.
 */
package com.selvalia.timesquare.screens.venue.media

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.AspectRatioFrameLayout
import com.selvalia.timesquare.customviews.AspectRatioImageView
import com.selvalia.timesquare.extensions.lparamsFrameLayout
import com.selvalia.timesquare.extensions.lparamsMargin
import nl.selvalia.selvalia_extensions.font
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class VenueMediaTextImageContentViewHolderView(context: Context) : _LinearLayout(context) {

    lateinit var backgroundImageView: AspectRatioImageView
    lateinit var titleTextView: TextView
    lateinit var displayDateTextView: TextView

    init {

        ankoView({ AspectRatioFrameLayout(it) }, theme = 0) {
            // The image view gets zero height in its layout params; its aspect ratio settings are
            // configured inside this block.
            backgroundImageView = ankoView({ AspectRatioImageView(it) }, theme = 0) {
                // The placeholder image shows, centre-cropped, until Picasso loads the bound URL.
                imageResource = R.drawable.placeholder_image
                scaleType = ImageView.ScaleType.CENTER_CROP
                aspectRatio = 0.6F
                aspectRatioEnabled = true
                dominantMeasurement = 0
            }.lparamsFrameLayout(matchParent, dip(0))

            verticalLayout {
                padding = dip(16)
                backgroundColorResource = R.color.mediaitem_text_background

                titleTextView = textView {
                    typeface = context.font(R.font.montserrat_semibold)
                    textColor = Color.WHITE
                    maxLines = 2
                    ellipsize = TextUtils.TruncateAt.END
                    textSize = 18F
                    text = "VenueMedia title"
                }.lparams(width = matchParent)

                // Unlike the text-only row, this date ends with an ellipsis when cut to one line
                // and starts with placeholder text.
                displayDateTextView = textView {
                    typeface = context.font(R.font.montserrat_semibold)
                    textColorResource = R.color.festivalYellow
                    maxLines = 1
                    textSize = 13F
                    ellipsize = TextUtils.TruncateAt.END
                    text = "VenueMedia displayDate"
                }.lparamsMargin(matchParent) { topMargin = dip(8) }

            }.lparamsFrameLayout(matchParent, wrapContent, Gravity.BOTTOM)

        }.lparamsMargin(matchParent)

        layoutParams = LinearLayout.LayoutParams(matchParent, LinearLayout.LayoutParams.WRAP_CONTENT)
    }
}
