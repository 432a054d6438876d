/*
 * Builds in code the layout of a text-only festival media row: a full-width AspectRatioFrameLayout
 * holding a padded vertical block, with a title above a date line. The two TextView fields are
 * assigned while init runs, so FestivalMediaTextContentViewHolder can set their text, color and
 * typeface as soon as the view exists.
 */
package com.selvalia.timesquare.screens.festival.media

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.widget.TextView
import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.AspectRatioFrameLayout
import com.selvalia.timesquare.extensions.lparamsFrameLayout
import com.selvalia.timesquare.extensions.lparamsMargin
import nl.selvalia.selvalia_extensions.font
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class FestivalMediaTextContentViewHolderView(context: Context) : _LinearLayout(context) {
    lateinit var titleTextView: TextView
    lateinit var displayDateTextView: TextView

    init {
        lparams(width = matchParent, height = wrapContent)
        ankoView({ AspectRatioFrameLayout(it) }, theme = 0) {
            verticalLayout {
                padding = dip(16)
                backgroundColorResource = R.color.mediaitem_text_background

                titleTextView = textView {
                    typeface = context.font(R.font.montserrat_semibold)
                    textColor = Color.WHITE
                    // Titles longer than two lines are cut, with an ellipsis at the end.
                    maxLines = 2
                    ellipsize = TextUtils.TruncateAt.END
                    textSize = 18F
                    // onBind replaces this text, and also the white color and the font set here.
                    text = "FestivalMedia title"
                }.lparams(width = matchParent, height = wrapContent)

                displayDateTextView = textView {
                    typeface = context.font(R.font.montserrat_semibold)
                    gravity = Gravity.LEFT
                    textColorResource = R.color.festivalYellow
                    textSize = 13F
                    maxLines = 1
                }.lparams(width = matchParent, height = wrapContent) {
                    topMargin = dip(8)
                }
            }.lparamsFrameLayout(matchParent, wrapContent, Gravity.BOTTOM)
        }.lparamsMargin(matchParent)
    }
}
