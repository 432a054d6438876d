/*
 * Lays out one social-content row in code: a horizontal strip with a small white-tinted icon and a
 * title of up to two lines beside it, inside a vertical container padded on the left.
 */
package com.selvalia.timesquare.screens.venue.media

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.wrapContent

class VenueMediaSocialContentViewHolderView(context: Context) : _LinearLayout(context) {

    lateinit var imageView: ImageView
    lateinit var titleTextView: TextView

    init {

        orientation = VERTICAL
        leftPadding = dip(20)

        layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)

        linearLayout {

            gravity = Gravity.CENTER_VERTICAL

            imageView = imageView {

                // Tints every icon white, whatever its original colours.
                setColorFilter(Color.WHITE)
                scaleType = ImageView.ScaleType.CENTER_INSIDE

            }.lparams(dip(30), dip(30)) {

                // The 12 dp margins above and below the 30 dp icon make each row at least 54 dp
                // tall, even for a one-line title.
                verticalMargin = dip(12)
            }

            titleTextView = textView {

                textColor = Color.WHITE
                // Longer titles are cut with an ellipsis at the end of the second line.
                maxLines = 2
                ellipsize = TextUtils.TruncateAt.END
                textSize = 16f

            }.lparams(matchParent) {

                leftMargin = dip(16)
            }

        }.lparams(matchParent, wrapContent) {
            rightMargin = dip(16)
        }
    }
}
