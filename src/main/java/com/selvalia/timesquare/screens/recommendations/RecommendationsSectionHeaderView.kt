/*
 * Builds in code a single row header for a recommendations section: a bold white title on the left
 * and a dimmer "see all" label on the right. Both text views are kept as public fields, so the
 * code that creates the header can change their text or attach click handlers after construction.
 */
package com.selvalia.timesquare.screens.recommendations

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.lparamsLinearLayout
import nl.selvalia.selvalia_extensions.font
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.wrapContent

class RecommendationsSectionHeaderView(context: Context): _LinearLayout(context) {
    val titleTextView: TextView
    val seeAllTextView: TextView

    init {
        // Sizes are converted from dp, so the row looks the same across screen densities: 16dp at
        // the sides and bottom, 14dp at the top.
        horizontalPadding = context.dip(16)
        topPadding = context.dip(14)
        bottomPadding = context.dip(16)
        gravity = Gravity.CENTER
        layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)

        // Width 0 with weight 1 makes the title take all width the label leaves. The label keeps
        // its natural width and stays at the right edge.
        titleTextView = lparamsLinearLayout(
                textView {
                    textSize = 18f
                    typeface = font(context, R.font.montserrat_bold)
                    textResource = R.string.recommendations_header_title
                    textColorResource = R.color.white
                },
                width = 0, height = wrapContent, weight = 1f)

        seeAllTextView = lparamsLinearLayout(
            textView {
                textSize = 12f
                text = context.getText(R.string.dashboardscreen_see_all)
                textColorResource = R.color.white
                // Alpha 0.7 dims the label against the full-white title.
                alpha = 0.7f
            },
            width = wrapContent, height = wrapContent)
    }
}
