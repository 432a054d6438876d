/*
 * Builds, in code with the Anko layout DSL, the rows of a venue's event list and a separate header
 * row. An event row shows a square thumbnail with an optional status banner over its bottom edge,
 * a title and date beside it, and a favourite star on the right. Each holder constructs its own
 * custom LinearLayout, casts itemView back to it, and writes through the nullable view fields that
 * the layout's init block fills. Rows are recycled, so onBind resets the image, texts, star and
 * banner on every call, leaving nothing from a previous item.
 */
package com.selvalia.timesquare.screens.venue.event

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.fallback
import com.selvalia.timesquare.extensions.fitCenterCrop
import com.selvalia.timesquare.models.realm.venue.VenueEvent

import nl.selvalia.selvalia_extensions.drawable
import nl.selvalia.selvalia_extensions.font

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.alignParentLeft
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftOf
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

/**
 * The holder builds its own row view, so the adapter only supplies a context.
 */
class VenueEventViewHolder(context: Context) : RecyclerView.ViewHolder(VenueEventViewHolderView(context)) {

    /**
     * The cast holds because the constructor passes a VenueEventViewHolderView as itemView.
     */
    private val view = itemView as VenueEventViewHolderView

    class VenueEventViewHolderView(context: Context) : _LinearLayout(context) {

        /**
         * Both the row height and the thumbnail's side, converted from 70 dp to pixels; the banner
         * reuses it as its width so it spans exactly the image.
         */
        val ITEM_HEIGHT = dip(70)

        /**
         * These view fields are assigned during init, so each one holds a view by the time onBind
         * runs.
         */
        var iconImageView: ImageView? = null
        var ticketStatusTextView: TextView? = null
        var ticketStatusLinearLayout: LinearLayout? = null

        var favoriteImageView: ImageView? = null
        var titleTextView: TextView? = null
        var subtitleTextView: TextView? = null

        init {
            // A RelativeLayout lets the banner sit on top of the image instead of beside it.
            relativeLayout {
                gravity = Gravity.BOTTOM

                iconImageView = imageView {
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    imageResource = R.drawable.placeholder_image
                }.lparams(ITEM_HEIGHT, ITEM_HEIGHT)

                // Free / sold out banner over the bottom of the image
                linearLayout {
                    backgroundColorResource = R.color.black_transparent
                    gravity = Gravity.CENTER
                    ticketStatusTextView = textView {
                        gravity = Gravity.CENTER_HORIZONTAL
                        textColorResource = R.color.venueYellow
                        maxLines = 1
                        ellipsize = TextUtils.TruncateAt.END
                        textSize = 10f
                        typeface = Typeface.DEFAULT_BOLD
                        // Default label only; onBind sets the real text whenever the banner is
                        // shown.
                        textResource = R.string.venue_event_sold_out
                        setAllCaps(true)
                    }.lparams(wrapContent, wrapContent)
                }.lparams(ITEM_HEIGHT, dip(20)) {
                    // The strip is 20 dp tall and pinned to the bottom, so it covers the lower 20
                    // of the 70 dp image.
                    alignParentBottom()
                }.let {
                    // lparams returns the LinearLayout itself, which is kept so onBind can show or
                    // hide the whole banner, not just its text.
                    ticketStatusLinearLayout = it
                }
            }.lparams(wrapContent, wrapContent)

            relativeLayout {
                favoriteImageView = imageView {
                    // The id lets the RelativeLayout rule leftOf, further down, refer to this
                    // view.
                    id = R.id.image
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                    imageResource = R.drawable.ic_favorite_star_small
                }.lparams(wrapContent, matchParent) {
                    alignParentRight()
                }

                verticalLayout {
                    id = R.id.container
                    gravity = Gravity.CENTER_VERTICAL
                    titleTextView = textView {
                        textColor = Color.WHITE
                        maxLines = 2
                        ellipsize = TextUtils.TruncateAt.END
                        typeface = font(context, R.font.montserrat_semibold)
                        textSize = 18f
                        leftPadding = dip(16)
                    }.lparams(matchParent, wrapContent)

                    subtitleTextView = textView {
                        textColor = Color.WHITE
                        maxLines = 1
                        ellipsize = TextUtils.TruncateAt.END
                        textSize = 10f
                        leftPadding = dip(16)
                    }.lparams(matchParent, wrapContent) {
                        topMargin = dip(6)
                    }
                }.lparams(wrapContent, matchParent) {
                    alignParentLeft()
                    // The text column runs from the left edge up to the star, so long titles
                    // ellipsize before overlapping it.
                    leftOf(favoriteImageView!!)
                }
            }.lparams(width = matchParent, height = matchParent)

            // The selector drawable gives the row its background, and rightPadding keeps the star
            // away from the edge.
            background = drawable(context, R.drawable.artist_list_selector)
            rightPadding = dip(16)
            // The row sets its own layout params, so every event row is exactly ITEM_HEIGHT tall.
            lparams(width = matchParent, height = ITEM_HEIGHT)
        }

    }

    fun onBind(item: VenueEvent, faveEventsIds: List<Long>) {
        // A blank URL becomes null through takeIf, and the fallback extension supplies the
        // placeholder image for that case.
        Picasso.get()
            .load(item.imageUrl.takeIf { it.isNotBlank() })
            .fitCenterCrop()
            .fallback(R.drawable.placeholder_image)
            .into(view.iconImageView)

        view.titleTextView?.text = item.title
        view.subtitleTextView?.text = item.displayDate
        // contains scans the list, so each bind costs time linear in the number of favourite ids.
        if (faveEventsIds.contains(item.id)) {
            view.favoriteImageView?.visibility = View.VISIBLE
        } else {
            // GONE rather than INVISIBLE removes the star's width from the layout.
            view.favoriteImageView?.visibility = View.GONE
        }

        // isFree takes precedence: an event with both soldOut and isFree true shows the free
        // label.
        if (item.soldOut || item.isFree) {
            view.ticketStatusLinearLayout?.visibility = View.VISIBLE
            if (item.isFree) {
                view.ticketStatusTextView?.textResource = R.string.venue_event_free
            } else {
                view.ticketStatusTextView?.textResource = R.string.venue_event_sold_out
            }
        } else {
            view.ticketStatusLinearLayout?.visibility = View.GONE
        }
    }

    /**
     * The header row keeps its own view and state, separate from the event row.
     */
    class VenueEventTitleViewHolder(context: Context) : RecyclerView.ViewHolder(VenueEventTitleViewHolderView(context)) {

        private val view = itemView as VenueEventTitleViewHolderView

        fun onBind(title: String) {
            view.titleTextView?.text = title
        }

        class VenueEventTitleViewHolderView(context: Context) : _LinearLayout(context) {

            var titleTextView: TextView? = null

            init {
                textView {
                    textColor = Color.WHITE
                    maxLines = 2
                    horizontalPadding = dip(16)
                    bottomPadding = dip(8)
                    topPadding = dip(32)

                    setAllCaps(true)
                    textSize = 12f
                    typeface = font(context, R.font.montserrat_semibold)
                    // Placeholder text that onBind replaces with the given title.
                    text = "Description"
                }.let {
                    // Kept so that onBind can set the text later.
                    titleTextView = it
                }
            }
        }
    }

}
