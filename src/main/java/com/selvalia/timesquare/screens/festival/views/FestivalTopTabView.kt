/*
 * Builds a tab label: a frame holding one centered, single-line title that switches between a
 * selected and an unselected font and color. setActive applies one of the two styles and records
 * the state in prevActive, so updateDesign can swap in new colors and fonts and reapply them to
 * the current state without the caller knowing which tab is active.
 */
package com.selvalia.timesquare.screens.festival.views

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.widget.TextView
import com.selvalia.timesquare.R
import nl.selvalia.selvalia_extensions.font
import org.jetbrains.anko._FrameLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.padding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class FestivalTopTabView(context: Context): _FrameLayout(context) {

    val titleTextView: TextView

    var selectedTitleColor: Int = Color.WHITE
    var selectedTitleFont: Typeface = context.font(R.font.montserrat_bold)
    var titleColor: Int = Color.WHITE
    var titleFont: Typeface = context.font(R.font.montserrat_regular)
    /**
     * Last value passed to setActive; it starts false, so calling updateDesign before any
     * setActive applies the unselected style.
     */
    var prevActive: Boolean = false

    init {
        titleTextView = textView {
            maxLines = 1
            textSize = 16f
            // Only the unselected color is applied here; the title keeps the TextView's default
            // typeface until setActive or updateDesign runs.
            textColor = titleColor
            padding = dip(10)
            gravity = Gravity.CENTER
        }.lparams {
            width = wrapContent
            height = wrapContent
            gravity = Gravity.CENTER_HORIZONTAL
        }
    }

    var title: String get() = titleTextView.text.toString()
        set(title) {
        titleTextView.text = title
    }

    fun setActive(active: Boolean) {
        titleTextView.typeface = if (active) selectedTitleFont else titleFont
        titleTextView.textColor = if (active) selectedTitleColor else titleColor
        prevActive = active
    }

    fun updateDesign(selectedTitleColor: Int, selectedTitleFont: Typeface, titleColor: Int, titleFont: Typeface) {
        this.selectedTitleColor = selectedTitleColor
        this.selectedTitleFont = selectedTitleFont
        this.titleColor = titleColor
        this.titleFont = titleFont
        setActive(prevActive)
    }
}
