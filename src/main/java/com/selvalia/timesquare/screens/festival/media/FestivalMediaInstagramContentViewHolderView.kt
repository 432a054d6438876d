/*
 * Builds a media list row in code with Anko: an image in an aspect-ratio frame, with a padded,
 * tinted text panel laid over the bottom of it. The panel holds an Instagram icon, two small
 * yellow labels pushed to opposite edges, and a white title below them. The lateinit fields are
 * all assigned in init, so the code that binds the row sets the image and texts on them after
 * construction. Until then the placeholder image and placeholder texts are shown.
 */
package com.selvalia.timesquare.screens.festival.media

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
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class FestivalMediaInstagramContentViewHolderView(context: Context) : _LinearLayout(context) {
    /**
     * Each is assigned inside init before the constructor returns, so reading these after
     * construction never hits an uninitialized lateinit.
     */
    lateinit var backgroundImageView: AspectRatioImageView
    lateinit var likeTextView: TextView
    lateinit var displayDateTextView: TextView
    lateinit var titleTextView: TextView

    init {
        lparams(width = matchParent, height = wrapContent)
        ankoView({ AspectRatioFrameLayout(it) }, theme = 0) {
            // The image gets a layout height of 0, with aspectRatio 1f and aspectRatioEnabled set,
            // so its shown height is left to AspectRatioImageView's own ratio handling rather than
            // to the layout params.
            backgroundImageView = ankoView({ AspectRatioImageView(it) }, theme = 0) {
                imageResource = R.drawable.placeholder_image
                scaleType = ImageView.ScaleType.CENTER_CROP
                aspectRatio = 1f
                aspectRatioEnabled = true
                dominantMeasurement = 0
            }.lparamsFrameLayout(matchParent, dip(0))
            // Added to the frame after the image, so it is drawn above it, and gravity BOTTOM pins
            // it to the lower edge of the image.
            verticalLayout {
                padding = dip(16)
                backgroundColorResource = R.color.mediaitem_text_background
                linearLayout {
                    gravity = Gravity.CENTER_VERTICAL
                    imageView {
                        // The white filter tints the icon to a single colour whatever colours the
                        // drawable has.
                        setColorFilter(Color.WHITE)
                        scaleType = ImageView.ScaleType.CENTER_INSIDE
                        setImageResource(R.drawable.ic_social_instagram)
                    }.layoutParams = LinearLayout.LayoutParams(dip(24), dip(24), 0f).apply { rightMargin = dip(2) }

                    // Held in a field so the binder can replace the placeholder text. Width is
                    // wrap content, so the label only takes the width its text needs.
                    likeTextView = textView {
                        textColorResource = R.color.festivalYellow
                        gravity = Gravity.LEFT
                        maxLines = 2
                        ellipsize = TextUtils.TruncateAt.END
                        // Placeholder text, visible only until the row is bound.
                        text = "Small Info 1"
                        textSize = 14f
                    }.lparams(wrapContent, wrapContent)
                    // This zero-width view with weight 1 takes up all the spare width in the row.
                    // That keeps likeTextView at the left and pushes displayDateTextView to the
                    // right edge.
                    view().layoutParams = LinearLayout.LayoutParams(0, 1, 1f)
                    displayDateTextView = textView {
                        textColorResource = R.color.festivalYellow
                        gravity = Gravity.RIGHT
                        maxLines = 2
                        ellipsize = TextUtils.TruncateAt.END
                        text = "Small Info 2"
                        textSize = 14f
                    }.lparams(wrapContent, wrapContent)
                }

                // Spans the full panel width below the icon row and is cut off with an ellipsis
                // after three lines.
                titleTextView = textView {
                    textColor = Color.WHITE
                    maxLines = 3
                    ellipsize = TextUtils.TruncateAt.END
                    text = "FestivalMedia title"
                    textSize = 17f
                }.lparams(matchParent, wrapContent)
            }.lparamsFrameLayout(width = matchParent, height = wrapContent, gravity = Gravity.BOTTOM)
        }.lparamsMargin(width = matchParent)
    }
}
