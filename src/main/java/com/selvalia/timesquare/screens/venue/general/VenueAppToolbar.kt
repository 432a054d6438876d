/*
 * Builds a transparent toolbar whose title is shown by a child TextView made with Anko's textView
 * builder. The overridden setTitle sends every title update to that child, so the title scrolls in
 * a single line.
 */
package com.selvalia.timesquare.screens.venue.general

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.lparamsMargin
import nl.selvalia.selvalia_extensions.attrDimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.lines
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView

class VenueAppToolbar(context: Context) : Toolbar(context) {

    // Shows the title as a single scrolling (marquee) line instead of the default toolbar title
    var statusBarTitleTextView: TextView

    init {
        id = R.id.toolbar
        setBackgroundResource(R.color.transparent)
        setTitleTextColor(Color.WHITE)
        statusBarTitleTextView = textView {
            setTextAppearance(android.R.style.TextAppearance_Material_Widget_Toolbar_Title)
            textColor = Color.WHITE
            gravity = Gravity.LEFT
            ellipsize = TextUtils.TruncateAt.MARQUEE
            // A repeat limit of -1 keeps the marquee scrolling without end; a marquee only runs
            // while its view is selected, which is why isSelected is set.
            marqueeRepeatLimit = -1
            singleLine = true
            maxLines = 1
            lines = 1
            isSelected = true
        }.lparamsMargin(matchParent, matchParent) { topMargin = dip(16); }

        // The theme's actionBarSize is used both as the minimum height and as the layout height
        // asked of the parent.
        minimumHeight = context.attrDimen(R.attr.actionBarSize)
        lparamsMargin(matchParent, context.attrDimen(R.attr.actionBarSize))
    }

    override fun setTitle(title: CharSequence?) = statusBarTitleTextView.setText(title)
}
