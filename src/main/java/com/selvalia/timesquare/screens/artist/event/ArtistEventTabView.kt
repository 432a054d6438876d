/*
 * Draws one tab header as a vertical linear layout: a centred title that fills the height, with a
 * 3dp accent underline below it. setActive shows or hides the underline and switches the title
 * between a bold and a regular font. The artistEventTabView extension adds a new tab to any
 * ViewGroup from the Anko DSL.
 */
package com.selvalia.timesquare.screens.artist.event

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.selvalia.timesquare.R

import nl.selvalia.selvalia_extensions.font
import nl.selvalia.selvalia_extensions.getSelectableItemBackgroundRes

import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.view
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.custom.ankoView

class ArtistEventTabView(ctx: Context) : _LinearLayout(ctx) {
    val titleTextView: TextView
    private val activeLineView: View

    init {
        orientation = VERTICAL
        // The theme's selectable item background gives the tab visible press feedback.
        backgroundResource = context.getSelectableItemBackgroundRes()

        // Height 0 with weight 1 gives the title all the height left over after the 3dp underline.
        titleTextView = textView {
            textColorResource = R.color.white
            // Semibold applies only until the first setActive call, which replaces it with bold or
            // regular.
            typeface = context.font(R.font.montserrat_semibold)
            textSize = 16f
            gravity = Gravity.CENTER
        }.lparams(width = matchParent, height = 0, weight = 1f) {
            horizontalMargin = dip(18)
        }

        activeLineView = view {
            backgroundColorResource = R.color.colorAccent
            // INVISIBLE rather than GONE keeps the 3dp space, so the title does not shift when the
            // tab is toggled.
            visibility = View.INVISIBLE
        }.lparams(width = matchParent, height = dip(3))
    }

    fun setActive(active: Boolean) {
        activeLineView.visibility = if (active) View.VISIBLE else View.INVISIBLE
        titleTextView.typeface = context.font(if (active) R.font.montserrat_bold else R.font.montserrat_regular)
    }
}

/**
 * Adds an [ArtistEventTabView] to this group.
 */
inline fun ViewGroup.artistEventTabView(init: ArtistEventTabView.() -> Unit = {}): ArtistEventTabView {
    // Theme 0 keeps the parent's context, and init runs on the new tab as it is added.
    return ankoView({ ArtistEventTabView(it) }, 0) { init() }
}
