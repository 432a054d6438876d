/*
 * Shows one festival gig as a fixed-height, full-width horizontal row: an info banner fills the
 * leftover width, followed by a ticket button and a favorite button of fixed size. The nested view
 * builds these three children once, in its init block. onBind then fills them from a FestivalGig
 * on every bind: the date, the stage title, the favorite checked state and whether the ticket
 * button shows. Colors and fonts are applied separately through the view's updateDesign, which
 * onBind never calls.
 */
package com.selvalia.timesquare.screens.festival.artists

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.InfoBanner
import com.selvalia.timesquare.customviews.TSImageButton
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.extensions.setHtmlText
import com.selvalia.timesquare.models.realm.festival.FestivalGig

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent

class FestivalGigViewHolder(context: Context) : RecyclerView.ViewHolder(FestivalGigViewHolderView(context)) {

    /**
     * The cast always succeeds because the constructor passes a FestivalGigViewHolderView as
     * itemView.
     */
    val view = itemView as FestivalGigViewHolderView

    fun onBind(item: FestivalGig, isFavorite: Boolean, hasMapItem: Boolean) {
        view.infoBanner.topTextView.text = item.displayDate
        // The stage title is wrapped in u tags and set as HTML only when hasMapItem is true;
        // otherwise it is set as plain text.
        if (hasMapItem) {
            view.infoBanner.bottomTextView.setHtmlText("<u>${item.stageTitle}</u>")
        } else {
            view.infoBanner.bottomTextView.text = item.stageTitle
        }
        view.favoriteTSImageButton.setChecked(isFavorite)
        // Both branches set visibility because a recycled holder keeps its last state. A gig with
        // a ticket URL followed by one with a blank URL (empty or whitespace only) must hide the
        // button again.
        if (item.ticketUrl.isBlank()) {
            view.ticketTSImageButton.visibility = View.GONE
        } else {
            view.ticketTSImageButton.visibility = View.VISIBLE
        }
    }

    class FestivalGigViewHolderView(context: Context) : _LinearLayout(context) {

        var infoBanner: InfoBanner

        var ticketTSImageButton: TSImageButton

        var favoriteTSImageButton: TSImageButton

        init {

            // A width of 0 with weight 1 makes the banner take whatever width the two fixed-size
            // buttons leave.
            infoBanner = ankoView({ InfoBanner(it) }, theme = 0) {
            }.lparams(context.dip(0), matchParent, weight = 1.0f)

            // The !! throws if the drawable can't be loaded. The button starts GONE and only
            // onBind shows it.
            ticketTSImageButton = ankoView({ TSImageButton(it, text = context.getString(R.string.ticket), drawable = context.getDrawable(R.drawable.ic_tickets)!!) }, theme = 0) {
                backgroundColorResource = R.color.festival_home_tickets_background
                visibility = View.GONE
            }.lparamsMargin(context.dimen(R.dimen.info_bar_button_size), matchParent) {
                // A 1dp right margin leaves a gap between the ticket and favorite buttons.
                rightMargin = context.dip(1)
            }

            favoriteTSImageButton = ankoView({ TSImageButton(it, text = context.getString(R.string.favorite), drawable = context.getDrawable(R.drawable.ic_favorite_unfilled)!!) }, theme = 0) {
                backgroundColorResource = R.color.festival_home_settings_background
                // Registers the filled icon as the checked drawable and makes the button
                // checkable, which the setChecked call in onBind relies on.
                setCheckedDrawable(context.getDrawable(R.drawable.ic_favorite_filled))
                setCheckable(true)
            }.lparams(context.dimen(R.dimen.info_bar_button_size), matchParent)

            // Fixes the row height to info_bar_height at full width, whatever the content.
            layoutParams = LinearLayout.LayoutParams(
                    matchParent,
                    context.dimen(R.dimen.info_bar_height)
            )
        }

        /**
         * Passes each group of colors and fonts to its own child: date and location to the banner,
         * then each button's background, foreground and font.
         */
        fun updateDesign(dateTimeColor: Int, dateTimeFont: Typeface, locationColor: Int, locationFont: Typeface,
                         ticketBackgroundColor: Int, ticketForegroundColor: Int, ticketFont: Typeface,
                         favoriteBackgroundColor: Int, favoriteForegroundColor: Int, favoriteFont: Typeface) {

            infoBanner.updateDesign(dateTimeColor, dateTimeFont, locationColor, locationFont)

            ticketTSImageButton.updateDesign(ticketBackgroundColor, ticketForegroundColor, ticketFont)

            favoriteTSImageButton.updateDesign(favoriteBackgroundColor, favoriteForegroundColor, favoriteFont)
        }
    }
}
