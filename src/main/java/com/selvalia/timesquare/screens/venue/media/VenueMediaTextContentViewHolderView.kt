/*
 * Builds, in code with Anko, a list-item view that shows a media entry's title and display date on
 * a padded coloured panel, with no image. Both text views are lateinit fields set during
 * construction, so a view holder can write to them when binding a row.
 */
package com.selvalia.timesquare.screens.venue.media

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.widget.LinearLayout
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

class VenueMediaTextContentViewHolderView(context: Context) : _LinearLayout(context) {

    /**
     * Assigned inside the Anko builder in init, so both text views exist once the constructor
     * returns.
     */
    lateinit var titleTextView: TextView
    lateinit var displayDateTextView: TextView

    init {

        // The aspect-ratio frame is created with theme 0 and holds only the text panel, which is
        // passed Gravity.BOTTOM within it.
        ankoView({ AspectRatioFrameLayout(it) }, theme = 0) {

            verticalLayout {
                padding = dip(16)
                backgroundColorResource = R.color.mediaitem_text_background

                // The title shows at most two lines and ends with an ellipsis when cut; the
                // placeholder text stays until a binder replaces it.
                titleTextView = textView {
                    typeface = context.font(R.font.montserrat_semibold)
                    textColor = Color.WHITE
                    maxLines = 2
                    ellipsize = TextUtils.TruncateAt.END
                    textSize = 18F
                    text = "VenueMedia title"
                }.lparams(width = matchParent)

                // Unlike the title, the date has no ellipsize setting and no placeholder text, so
                // it is empty until bound.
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

        layoutParams = LinearLayout.LayoutParams(matchParent, LinearLayout.LayoutParams.WRAP_CONTENT)
    }
}
