/*
 * Lays out one media row in code: an outer vertical LinearLayout with 20dp side padding wraps a
 * horizontal row holding a 30dp icon and a title of up to two lines. The two lateinit fields are
 * assigned during init, so FestivalMediaSocialContentViewHolder can read them as soon as the view
 * exists.
 */
package com.selvalia.timesquare.screens.festival.media

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalMargin

class FestivalMediaSocialContentViewHolderView(context: Context) : _LinearLayout(context) {

    lateinit var titleTextView: TextView
    lateinit var imageView: ImageView

    init {
        orientation = LinearLayout.VERTICAL
        horizontalPadding = context.dip(20)
        // Gives the row its own width-filling, content-height params before any parent attaches
        // it.
        lparams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {}

        // The default horizontal orientation places the icon and the title side by side.
        linearLayout {

            gravity = Gravity.CENTER_VERTICAL

            imageView = imageView {
                setColorFilter(Color.WHITE)
                scaleType = ImageView.ScaleType.CENTER_INSIDE
            }.lparams(context.dip(30), context.dip(30)) {
                // The 12dp top and bottom margins give the row a height of at least 30 + 24 =
                // 54dp, even for a one-line title.
                verticalMargin = context.dip(12)
            }

            titleTextView = textView {
                textColor = Color.WHITE
                maxLines = 2
                // Titles longer than two lines are cut off with an ellipsis at the end.
                ellipsize = TextUtils.TruncateAt.END
                textSize = 16f
            }.lparams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
                leftMargin = context.dip(16)
            }

        }.lparams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT){
            // This 16dp adds to the outer 20dp padding, leaving 36dp on the right edge.
            rightMargin = context.dip(16)
        }
    }

}
