/*
 * Supplies the list row for artist info: a holder whose item view is a padded vertical row showing
 * one title in white semibold text. onBind copies the item's title into that text view and ignores
 * the item's other data. The row's background comes from the theme's selectable item background,
 * so taps on the row get the theme's touch feedback.
 */
package com.selvalia.timesquare.screens.artist.info

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.lparamsLinearLayout
import com.selvalia.timesquare.models.realm.artist.ArtistInfo

import nl.selvalia.selvalia_extensions.font

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class ArtistInfoViewHolder(context: Context) : RecyclerView.ViewHolder(ArtistInfoViewHolderView(context)) {

    /**
     * This cast holds because the constructor always passes an ArtistInfoViewHolderView as the
     * item view.
     */
    private val view = itemView as ArtistInfoViewHolderView

    fun onBind(item: ArtistInfo) {
        // titleTextView is set in the view's init, so after construction the null check never
        // skips this assignment.
        view.titleTextView?.text = item.title
    }

    @SuppressLint("ViewConstructor")
    class ArtistInfoViewHolderView(context: Context) : _LinearLayout(context) {

        var titleTextView: TextView? = null

        init {
            verticalLayout {
                gravity = Gravity.CENTER_VERTICAL
                // Each row is at least 70dp tall, with 16dp of padding on every side.
                minimumHeight = dip(70)
                setPadding(dip(16), dip(16), dip(16), dip(16))
                backgroundResource = getSelectableItemBackgroundResource()

                titleTextView = textView {
                    typeface = context.font(R.font.montserrat_semibold)
                    textSize = 17f
                    textColor = Color.WHITE
                }.lparamsLinearLayout(matchParent, wrapContent)

            }.lparams(matchParent, wrapContent)

            // These are the outer row's own params: full width, with height wrapping the inner
            // layout.
            lparams(matchParent, wrapContent)
        }

        @SuppressLint("RestrictedApi")
        fun View.getSelectableItemBackgroundResource(): Int {
            val outValue = TypedValue()
            // Passing true resolves references down to the final resource id. If the attribute is
            // missing, resourceId stays 0, and a background resource of 0 removes the background.
            context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
            return outValue.resourceId
        }
    }

}
