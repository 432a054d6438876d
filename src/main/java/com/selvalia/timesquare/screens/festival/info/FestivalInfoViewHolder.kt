/*
 * Provides a list row for festival info items: a padded vertical layout holding a single title,
 * which gives press feedback when touched. The holder builds its own row view and keeps it typed,
 * so onBind can set the title's text, font and color for each item.
 */
package com.selvalia.timesquare.screens.festival.info

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.lparamsLinearLayout
import com.selvalia.timesquare.models.realm.festival.FestivalInfo

import nl.selvalia.selvalia_extensions.font

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko._LinearLayout

class FestivalInfoViewHolder(context: Context) : RecyclerView.ViewHolder(FestivalInfoViewHolderView(context)) {

    /**
     * The cast always succeeds because the constructor passes a FestivalInfoViewHolderView as the
     * item view.
     */
    private val view: FestivalInfoViewHolderView = itemView as FestivalInfoViewHolderView

    /**
     * Overwrites the placeholder text, font and color set when the row was built, so a recycled
     * row shows nothing left over from its previous item.
     */
    fun onBind(item: FestivalInfo, titleColor: Int, titleFont: Typeface) {
        view.titleTextView?.text = item.title
        view.titleTextView?.typeface = titleFont
        view.titleTextView?.textColor = titleColor
    }

    class FestivalInfoViewHolderView(context: Context) : _LinearLayout(context) {

        var titleTextView: TextView? = null

        init {
            verticalLayout {
                gravity = Gravity.CENTER_VERTICAL
                minimumHeight = dip(70)
                padding = dip(16)
                backgroundResource = selectableItemBackgroundResource

                titleTextView = textView {
                    typeface = context.font(R.font.montserrat_semibold)
                    textSize = 17f
                    text = "Festival info"
                    textColor = Color.WHITE
                }.lparamsLinearLayout(width = matchParent, height = wrapContent)
            }.lparams(width = matchParent, height = wrapContent)
            // The outer layout fills the list's width, and its height follows the inner row, which
            // is at least 70dp.
            this.lparams(width = matchParent, height = wrapContent)
        }

        /**
         * Resolves the theme's selectableItemBackground to a drawable id. If the theme lacks that
         * attribute, resourceId stays 0 and the row gets no background.
         */
        val View.selectableItemBackgroundResource: Int
            get() {
                val value = TypedValue()
                context.theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)
                return value.resourceId
            }
    }

}
