/*
 * Shows a full-width toggle row under a list of gigs, with a single-line label on the left and a
 * chevron on the right. onBind switches between a collapsed "show more" text with a count and an
 * expanded "show less" text, and turns the chevron to match. onBindDesign overrides the color and
 * font that the view sets in init.
 */
package com.selvalia.timesquare.screens.festival.artists

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selvalia.timesquare.R

import nl.selvalia.selvalia_extensions.font

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.wrapContent

class ShowMoreGigsViewHolder(private val context: Context) : RecyclerView.ViewHolder(ShowMoreGigsViewHolderView(context)) {

    /**
     * The cast always succeeds because the constructor passes a ShowMoreGigsViewHolderView as
     * itemView.
     */
    private val view = itemView as ShowMoreGigsViewHolderView

    /**
     * amount is used only when collapsed. For example, 3 is formatted into the
     * festival_gig_show_more string, while the expanded text ignores it.
     */
    fun onBind(amount: Int, isExpanded: Boolean) {
        if (!isExpanded) {
            view.textView.text = context.getString(R.string.festival_gig_show_more, amount)
            // Rotation is set in both branches so a recycled holder can't keep the other state's
            // angle: 0 points the chevron down and 180 flips it.
            view.chevronImageView.rotation = 0.0f
        } else {
            view.textView.textResource = R.string.festival_gig_show_less
            view.chevronImageView.rotation = 180.0f
        }
    }

    /**
     * Replaces the white text and semibold font set in init, so it must be called after the view
     * is built.
     */
    fun onBindDesign(titleColor: Int, titleFont: Typeface) {
        view.textView.textColor = titleColor
        view.textView.typeface = titleFont
    }

    class ShowMoreGigsViewHolderView(context: Context) : _LinearLayout(context) {

        val textView: TextView

        val chevronImageView: ImageView

        init {

            layoutParams = LinearLayout.LayoutParams(
                    matchParent,
                    wrapContent
            )
            backgroundColorResource = R.color.info_banner_background

            gravity = Gravity.CENTER

            // Weight 1 lets the label take the free width and push the chevron to the right edge,
            // and maxLines 1 keeps the row a single line.
            textView = textView {
                gravity = Gravity.CENTER_VERTICAL
                textColor = Color.WHITE
                typeface = context.font(R.font.montserrat_semibold)
                textSize = 14f
                maxLines = 1
            }.lparams(matchParent, wrapContent, weight = 1.0f) {
                verticalMargin = context.dip(12)
                horizontalMargin = context.dip(16)
            }

            // Weight 0 keeps the chevron at its own width, 16dp in from the right edge.
            chevronImageView = imageView(R.drawable.ic_chevron_down).lparams(wrapContent, wrapContent, weight = 0.0f) {
                rightMargin = context.dip(16)
            }
        }
    }
}
