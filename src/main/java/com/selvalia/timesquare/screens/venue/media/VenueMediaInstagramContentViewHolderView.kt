/*
 * Builds, in code with Anko, a full-width media cell: a square placeholder image with a text panel
 * anchored to its bottom edge and laid over it. The panel holds a row, then a title of up to three
 * lines. The row contains a white-tinted icon, a left-aligned like label, a flexible spacer and a
 * right-aligned date label. The image and the three labels are assigned to lateinit fields inside
 * init, so a caller can fill them with content as soon as the constructor returns.
 */
package com.selvalia.timesquare.screens.venue.media

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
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

class VenueMediaInstagramContentViewHolderView(context: Context)
    : _LinearLayout(context) {

    /**
     * These are all assigned while init builds the view tree, so they are set by the time
     * construction finishes.
     */
    lateinit var backgroundImageView : AspectRatioImageView
    lateinit var titleTextView: TextView
    lateinit var likeTextView: TextView
    lateinit var displayDateTextView: TextView

    init {
        // A FrameLayout stacks its children in order, so the image added first sits underneath and
        // the text panel added second is drawn over it.
        ankoView({ AspectRatioFrameLayout(it) }, 0) {
            backgroundImageView = ankoView({ AspectRatioImageView(it) }, 0) {
                // This stays visible until a caller loads a real image into backgroundImageView.
                imageResource = R.drawable.placeholder_image

                // CENTER_CROP scales the image to fill the view and crops whichever side
                // overflows.
                scaleType = ImageView.ScaleType.CENTER_CROP

                // A ratio of 1f asks for a square cell.
                aspectRatio = 1f
                isAspectRatioEnabled = true
                dominantMeasurement = 0

            }.lparamsFrameLayout(matchParent, dip(0))

            verticalLayout {
                padding = dip(16)

                backgroundColorResource = R.color.mediaitem_text_background

                linearLayout {
                    gravity = Gravity.CENTER_VERTICAL
                    imageView {
                        setColorFilter(Color.WHITE)
                        scaleType = ImageView.ScaleType.CENTER_INSIDE
                        setImageResource(R.drawable.ic_social_instagram)
                    }.layoutParams = LinearLayout.LayoutParams(dip(24), dip(24), 0f).apply {
                        rightMargin = dip(2)
                    }
                    likeTextView = textView {
                        textColorResource = R.color.venueYellow
                        gravity = Gravity.LEFT
                        maxLines = 2
                        ellipsize = TextUtils.TruncateAt.END
                        textSize = 14f
                        // This sample text shows until likeTextView is set from outside.
                        text = "Small Info 1"
                    }.lparams(wrapContent, wrapContent, 0f)

                    // With zero width and weight 1, this spacer takes all leftover row width and
                    // pushes the date label to the right edge.
                    view {}.layoutParams = LinearLayout.LayoutParams(0, 1, 1f)

                    displayDateTextView = textView {
                        textColorResource = R.color.venueYellow
                        gravity = Gravity.RIGHT
                        maxLines = 2
                        ellipsize = TextUtils.TruncateAt.END
                        textSize = 14f
                        text = "Small Info 2"
                    }.lparams(wrapContent, wrapContent, 0f)
                }
                // The title sits below the row in the vertical panel, and longer titles are cut to
                // three lines with an ellipsis.
                titleTextView = textView {
                    textColor = Color.WHITE
                    maxLines = 3
                    ellipsize = TextUtils.TruncateAt.END
                    textSize = 17f
                    text = "VenueMedia title"
                }.lparams(matchParent)
            }.lparamsFrameLayout(matchParent, wrapContent, Gravity.BOTTOM)
        }.lparamsMargin(matchParent)

        // The cell is full width and its height wraps the frame, so cells stack vertically.
        layoutParams = LinearLayout.LayoutParams(matchParent, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
