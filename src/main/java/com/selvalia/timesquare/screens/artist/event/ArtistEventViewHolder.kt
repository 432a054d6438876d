/*
 * Builds and binds the RecyclerView rows for an artist's event list: an event row and a section
 * title row. Each holder builds its layout in code with Anko when it is constructed and keeps
 * references to the child views. onBind then fills those views and can run again on a recycled
 * holder. For event rows, onBind uses the ArtistEvent to choose which of the two image buttons and
 * the divider between them are visible, and attaches the caller's click callbacks.
 */
package com.selvalia.timesquare.screens.artist.event

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selvalia.timesquare.R
import com.selvalia.timesquare.models.realm.artist.ArtistEvent

import nl.selvalia.selvalia_extensions.drawableTinted
import nl.selvalia.selvalia_extensions.font
import nl.selvalia.selvalia_extensions.selectableItemBackgroundBorderlessDrawable

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sp
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class ArtistEventViewHolder(context: Context) : RecyclerView.ViewHolder(ArtistEventViewHolderView(context)) {

    /**
     * The cast always succeeds because the constructor passes an ArtistEventViewHolderView to the
     * superclass.
     */
    private val view = itemView as ArtistEventViewHolderView

    fun onBind(item: ArtistEvent, onTimeSquareButtonClicked: ((View) -> (Unit))?, onTicketButtonClicked: ((View) -> (Unit))?) {
        // The row is clickable only when ticketUrl contains non-whitespace text; no row-level
        // listener is set here.
        view.isClickable = !item.ticketUrl.isBlank()

        view.dateTextView.text = item.displayDate
        view.titleTextView.text = item.title
        view.subtitleTextView.text = item.stageTitle

        val hasLinkedApp = item.hasLinkedApp()
        // A free event shows the button with the free icon even if it has no ticket URL.
        val showTicketsButton = item.isFree || item.hasTicketUrl()

        // The container is hidden only when neither button applies, so no empty padded space is
        // left on the right.
        view.buttonsContainer.visibility = if (showTicketsButton || hasLinkedApp) View.VISIBLE else View.GONE
        view.timesquareImageView.visibility = if (hasLinkedApp) View.VISIBLE else View.GONE
        view.ticketsImageView.visibility = if (showTicketsButton) View.VISIBLE else View.GONE

        // When the button is shown, both branches set an icon, so a recycled row never keeps the
        // previous event's icon.
        if (showTicketsButton) {
            view.ticketsImageView.imageResource = if (item.isFree) {
                R.drawable.ic_artist_event_free
            } else {
                R.drawable.ic_artist_event_ticket
            }
        }

        // The divider separates the two buttons, so it shows only when both do. For example, a
        // free event with a linked app shows both icons with the divider between them.
        view.buttonsDivider.visibility = if (hasLinkedApp && showTicketsButton) View.VISIBLE else View.GONE

        // A null callback passes a null listener, which clears any listener left over from the
        // previous bind.
        view.timesquareImageView.setOnClickListener(onTimeSquareButtonClicked?.let { func ->
            View.OnClickListener { view -> func.invoke(view) }
        })
        // The ticket callback is attached only when there is a ticket URL, so a free event without
        // one shows the free icon but does nothing when tapped.
        view.ticketsImageView.setOnClickListener(
                onTicketButtonClicked?.takeIf {
                    item.hasTicketUrl()
                }?.let { func ->
                    View.OnClickListener { view -> func.invoke(view) }
                })

        // This must follow setOnClickListener, because Android marks a view clickable when a
        // listener is set; this line resets it for events without a ticket URL.
        view.ticketsImageView.isClickable = item.hasTicketUrl()
    }

    /**
     * Lays out a horizontal row: a fixed-width date column, a title and stage column that takes
     * the remaining width, and a buttons container at the end.
     */
    class ArtistEventViewHolderView(context: Context) : _LinearLayout(context) {
        /**
         * 80dp converted to pixels, used as the fixed row height.
         */
        val ITEM_HEIGHT = context.dip(80)

        /**
         * These two fields are assigned from the builders' return values in init, not with
         * lateinit; the other views are captured inside the builder lambdas.
         */
        var dateTextView: TextView
        lateinit var titleTextView: TextView
        lateinit var subtitleTextView: TextView

        var buttonsContainer: ViewGroup
        lateinit var timesquareImageView: ImageView
        lateinit var buttonsDivider: View
        lateinit var ticketsImageView: ImageView

        init {
            // 20% opaque black: integer math gives alpha 255 * 20 / 100 = 51.
            background = ColorDrawable(Color.argb(255 * 20 / 100, 0, 0, 0))

            horizontalPadding = context.dip(16)
            gravity = Gravity.CENTER_VERTICAL
            layoutParams = LayoutParams(matchParent, ITEM_HEIGHT)

            dateTextView = textView {
                gravity = Gravity.CENTER
                textColor = Color.WHITE
                maxLines = 2
                isAllCaps = true
                textSize = 17F
                typeface = context.font(R.font.montserrat_bold)
            }.apply {
                // The width is given in sp, so the 51-unit date column grows with the user's font
                // scale along with its 17sp text.
                layoutParams = LayoutParams(context.sp(51), wrapContent)
            }

            verticalLayout {
                gravity = Gravity.CENTER_VERTICAL
                leftPadding = context.dip(16)

                textView {
                    titleTextView = this
                    textColor = Color.WHITE
                    maxLines = 2
                    ellipsize = TextUtils.TruncateAt.END
                    typeface = context.font(R.font.montserrat_semibold)
                    textSize = 18F
                }.apply {
                    layoutParams = LayoutParams(matchParent, wrapContent)
                }

                textView {
                    subtitleTextView = this
                    textColor = Color.WHITE
                    maxLines = 1
                    ellipsize = TextUtils.TruncateAt.END
                    textSize = 10F
                }.apply {
                    layoutParams = LayoutParams(matchParent, wrapContent).also { params ->
                        params.topMargin = context.dip(6)
                    }
                }

                // A width of 0 with weight 1 lets this column take all the space left between the
                // date and the buttons.
                layoutParams = LayoutParams(0, wrapContent, 1F)
            }

            buttonsContainer = linearLayout {
                // Starts hidden; onBind decides visibility for every item.
                visibility = View.GONE
                leftPadding = context.dip(20)

                imageView {
                    timesquareImageView = this
                    setImageDrawable(context.drawableTinted(R.drawable.ic_social_timesquare, Color.WHITE))
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                    backgroundDrawable = context.selectableItemBackgroundBorderlessDrawable
                }.apply {
                    layoutParams = LayoutParams(context.dip(34), matchParent)
                }

                view {
                    buttonsDivider = this
                    // 20% opaque white, alpha 51, for the 1dp divider line.
                    backgroundColor = Color.argb(255 * 20 / 100, 255, 255, 255)
                }.apply {
                    val params = LayoutParams(context.dip(1), matchParent)
                    params.horizontalMargin = context.dip(10)
                    params.verticalMargin = context.dip(1)
                    layoutParams = params
                }

                imageView {
                    ticketsImageView = this
                    setImageDrawable(context.drawableTinted(R.drawable.ic_artist_event_ticket, Color.WHITE))
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                    backgroundDrawable = context.selectableItemBackgroundBorderlessDrawable
                }.apply {
                    layoutParams = LayoutParams(context.dip(34), matchParent)
                }
            }.apply {
                // The container is 34dp tall and its children match its height, so each button is
                // 34dp by 34dp.
                layoutParams = LayoutParams(wrapContent, context.dip(34))
            }
        }
    }

    class ArtistEventTitleViewHolder(context: Context) : RecyclerView.ViewHolder(ArtistEventTitleViewHolderView(context)) {

        private val view = itemView as ArtistEventTitleViewHolderView

        fun onBind(title: String) {
            // The safe call is needed only because the field is nullable; init always assigns it.
            view.titleTextView?.text = title
        }

        class ArtistEventTitleViewHolderView(context: Context) : _LinearLayout(context) {

            var titleTextView: TextView? = null

            init {
                textView {
                    titleTextView = this
                    textColor = Color.WHITE
                    maxLines = 2
                    horizontalPadding = context.dip(16)
                    bottomPadding = context.dip(8)
                    topPadding = context.dip(20)
                    isAllCaps = true
                    textSize = 12F
                    typeface = context.font(R.font.montserrat_semibold)
                }
            }
        }
    }
}
