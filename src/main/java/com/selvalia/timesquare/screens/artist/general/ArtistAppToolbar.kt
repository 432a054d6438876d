/*
 * Builds a transparent toolbar that shows its title in its own child TextView, which scrolls as a
 * marquee, instead of in the Toolbar's built-in title. setTitle is overridden to send text to that
 * child view. Both the minimum height and the layout height come from the theme's actionBarSize.
 */
package com.selvalia.timesquare.screens.artist.general

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.lparamsMargin

import nl.selvalia.selvalia_extensions.attrDimen

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.lines
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView

@SuppressLint("RtlHardcoded")
class ArtistAppToolbar constructor(context: Context) : Toolbar(context) {
    var statusBarTitleTextView: TextView

    init {
        id = R.id.toolbar
        backgroundResource = R.color.transparent
        setTitleTextColor(Color.WHITE)

        statusBarTitleTextView = textView {
            setTextAppearance(android.R.style.TextAppearance_Material_Widget_Toolbar_Title)
            textColor = Color.WHITE
            gravity = Gravity.LEFT
            ellipsize = TextUtils.TruncateAt.MARQUEE
            // A limit of -1 makes the marquee repeat without end.
            marqueeRepeatLimit = -1
            singleLine = true
            maxLines = 1
            lines = 1
            // A marquee only scrolls while its view is selected, so this is what starts the
            // scrolling.
            isSelected = true
        }.lparamsMargin(matchParent, matchParent) {
            topMargin = dip(16)
        }

        setMinimumHeight(context.attrDimen(R.attr.actionBarSize))


        lparamsMargin(matchParent, context.attrDimen(R.attr.actionBarSize))
    }

    /**
     * The base implementation is never called, so the built-in title stays empty and only the
     * marquee view shows text.
     */
    override fun setTitle(title: CharSequence?) {
        statusBarTitleTextView.text = title
    }
}
