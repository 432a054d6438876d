/*
 * Builds in code the layout of a festival media row with an image: an AspectRatioFrameLayout
 * stacks an aspect-ratio image under a padded text block that holds a title and a date line.
 * FrameLayout draws children in order, so the text block is added second and pinned to the bottom,
 * and it is drawn over the lower part of the image. The three lateinit fields are assigned during
 * init, and FestivalMediaTextImageContentViewHolder writes to them on bind.
 */
package com.selvalia.timesquare.screens.festival.media

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.widget.ImageView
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

class FestivalMediaTextImageContentViewHolderView(context: Context) : _LinearLayout(context) {
    lateinit var titleTextView: TextView
    lateinit var displayDateTextView: TextView
    lateinit var backgroundImageView: AspectRatioImageView

    init {
        lparams(width = matchParent, height = wrapContent)

        ankoView({ AspectRatioFrameLayout(it) }, theme = 0) {
            backgroundImageView = ankoView({ AspectRatioImageView(it) }, theme = 0) {
                // This drawable stays visible until a Picasso load replaces it.
                imageResource = R.drawable.placeholder_image
                scaleType = ImageView.ScaleType.CENTER_CROP
                aspectRatio = 0.6F
                dominantMeasurement = 0
                isAspectRatioEnabled = true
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
                    text = "FestivalMedia title"
                }.lparams(width = matchParent, height = wrapContent)

                displayDateTextView = textView {
                    typeface = context.font(R.font.montserrat_semibold)
                    textColorResource = R.color.festivalYellow
                    maxLines = 1
                    textSize = 13F
                    // Unlike in the text-only row, the date here is also ellipsized, and its text
                    // is overwritten on bind.
                    ellipsize = TextUtils.TruncateAt.END
                    text = "FestivalMedia displayDate"
                }.lparamsMargin(matchParent) {
                    topMargin = dip(8)
                }
            }.lparamsFrameLayout(matchParent, wrapContent, Gravity.BOTTOM)
        }.lparamsMargin(matchParent)
    }
}
