/*
 * Provides the list row for venue info items: the holder builds its own row view, and onBind
 * copies an item's title into it. The row is a vertical layout at least 70dp high with 16dp
 * padding, a white semibold title and the theme's selectable background for touch feedback.
 */
package com.selvalia.timesquare.screens.venue.info

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.lparamsLinearLayout
import com.selvalia.timesquare.models.realm.venue.VenueInfo

import nl.selvalia.selvalia_extensions.font

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

/**
 * The viewholder:
 *  - Holds the view used to draw the item
 *  - Binds model data to the view
 */
class VenueInfoViewHolder(context: Context) : RecyclerView.ViewHolder(VenueInfoViewHolderView(context)) {

    /**
     * The constructor always passes a VenueInfoViewHolderView as itemView, so this cast matches.
     */
    private val view = itemView as VenueInfoViewHolderView

    fun onBind(item: VenueInfo) {
        view.titleTextView?.text = item.title
    }

    class VenueInfoViewHolderView(context: Context) : _LinearLayout(context) {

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
                    // This placeholder is shown until onBind replaces it with the item's title.
                    text = "Venue info"
                    textColor = Color.WHITE
                }.lparamsLinearLayout(matchParent, wrapContent)
            }.lparams(matchParent, wrapContent)
            layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
        }

        /**
         * Resolves the theme's selectableItemBackground attribute, following references, and
         * returns its resource id; the id is 0 when the attribute does not resolve to a resource.
         */
        val View.selectableItemBackgroundResource: Int
            get() {
                val typedValue = TypedValue()
                context.theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true)
                return typedValue.resourceId
            }
    }
}
