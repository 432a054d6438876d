/*
 * Builds, with the Anko layout DSL, a media card row: a framed background picture with a title and
 * a date panel laid over its bottom edge. All views are created in the init block, which also
 * assigns the three lateinit fields. A caller holding an instance therefore fills in the image and
 * both texts through those fields after construction. The picture starts with a placeholder
 * drawable. The row sets its own layout params so it spans its parent's width and wraps its
 * height.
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

/**
 * Plain floats given to TextView.textSize are read as scaled pixels (sp).
 */
private const val TEXT_SIZE_SMALL = 13F
private const val TEXT_SIZE_MEDIUM = 18F

class ArtistMediaTextImageContentViewHolderView(
        context: Context
) : _LinearLayout(context) {

    /**
     * Assigned inside init while the views are built, so each is set once the constructor returns;
     * reading one earlier throws.
     */
    lateinit var backgroundImageView: AspectRatioImageView
    lateinit var displayDateTextView: TextView
    lateinit var titleTextView: TextView

    init {
        // A frame layout stacks its children, so the text panel added second draws on top of the
        // picture rather than below it.
        ankoView({ AspectRatioFrameLayout(it) }, theme = 0) {
            backgroundImageView = ankoView({ AspectRatioImageView(it) }, theme = 0) {
                imageResource = R.drawable.placeholder_image
                scaleType = ImageView.ScaleType.CENTER_CROP

                // Aspect-ratio sizing is switched on here because the layout params below give
                // this view a height of zero.
                aspectRatio = 0.6F
                isAspectRatioEnabled = true
                dominantMeasurement = 0
            }.lparamsFrameLayout(width = matchParent,
                                 height = dip(0))

            verticalLayout {
                padding = dip(16)
                backgroundColorResource = R.color.mediaitem_text_background

                // Titles longer than two lines are cut with a trailing ellipsis, which keeps the
                // overlaid panel from growing up over the picture.
                titleTextView = textView {
                    typeface = context.font(R.font.montserrat_semibold)
                    textColor = Color.WHITE
                    maxLines = 2
                    ellipsize = TextUtils.TruncateAt.END
                    textSize = TEXT_SIZE_MEDIUM
                }.lparams(width = matchParent)

                displayDateTextView = textView {
                    typeface = context.font(R.font.montserrat_semibold)
                    textColorResource = R.color.festivalYellow
                    maxLines = 1
                    textSize = TEXT_SIZE_SMALL
                    ellipsize = TextUtils.TruncateAt.END
                }.lparamsMargin(width = matchParent) {
                    topMargin = dip(8)
                }

            }.lparamsFrameLayout(width = matchParent,
                                 height = wrapContent,
                                 gravity = Gravity.BOTTOM)

        }.lparamsMargin(width = matchParent)

        // Set on the row itself in init, so the params exist before any parent adds the view.
        layoutParams = LinearLayout.LayoutParams(matchParent, LinearLayout.LayoutParams.WRAP_CONTENT)
    }

}
