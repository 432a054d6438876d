/*
 * Lists dashboard venues as small RecyclerView cards, each a circular image above a centred title
 * and subtitle. The adapter holds the current list, and updateItems swaps it and redraws every
 * row. onCreateViewHolder builds a card in code and wires its click once. VenueViewHolder.onBind
 * then fills that card from the venue at the bound position. A click looks up its venue by the
 * holder's live adapter position, so it always reads the list that is current at the moment of the
 * tap.
 */
package com.selvalia.timesquare.screens.dashboard

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.selvalia.timesquare.R
import com.selvalia.timesquare.adapters.EmptyAdapter
import com.selvalia.timesquare.extensions.fallback
import com.selvalia.timesquare.extensions.fitCenterCrop
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.models.realm.venue.DashboardVenue

import de.hdodenhof.circleimageview.CircleImageView

import nl.selvalia.selvalia_extensions.font

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView

/**
 * Rows show the list given to the constructor until updateItems replaces it.
 */
class DashboardVenueSmallAdapter(adapterData: List<DashboardVenue>) : EmptyAdapter<RecyclerView.ViewHolder>() {
    /**
     * Receives the tapped venue; while null, taps do nothing. It is read on each click, so it can
     * be set or replaced at any time.
     */
    var onItemClickListener: ((DashboardVenue) -> Unit)? = null
    private var items: List<DashboardVenue> = adapterData

    /**
     * Keeps the caller's list by reference and signals a full data change, so every visible row
     * rebinds with no item animations.
     */
    fun updateItems(allVenues: List<DashboardVenue>) {
        items = allVenues
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = VenueViewHolder(parent.context)

        holder.itemView.setOnClickListener({
            // The position is NO_POSITION while the holder is being removed or before layout
            // catches up with a data change, and indexing items then would fail, so the tap is
            // dropped.
            if (holder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            this@DashboardVenueSmallAdapter.onItemClickListener?.invoke(items[holder.adapterPosition])
        })

        return holder
    }

    /**
     * This adapter creates only VenueViewHolder, so the cast succeeds; any other holder type would
     * be left unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? VenueViewHolder)?.onBind(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class VenueViewHolder(context: Context) : RecyclerView.ViewHolder(DashboardVenueViewHolderView(context)) {
        /**
         * The cast always holds because the constructor passes a DashboardVenueViewHolderView as
         * itemView.
         */
        private val view = itemView as DashboardVenueViewHolderView

        fun onBind(item: DashboardVenue) {
            // takeIf turns a blank or whitespace-only URL into null, so Picasso gets no path
            // rather than an empty one.
            Picasso
                    .get()
                    .load(item.imageUrl.takeIf { it.isNotBlank() })
                    .fitCenterCrop()
                    .fallback(R.drawable.placeholder_image)
                    .into(view.imageView)
            view.titleTextView.text = item.title
            view.dateTextView.text = item.subtitle
        }
    }

    class DashboardVenueViewHolderView(context: Context) : _LinearLayout(context) {
        lateinit var imageView: CircleImageView
        lateinit var titleTextView: TextView
        lateinit var dateTextView: TextView

        init {
            lparamsMargin(dip(100))
            orientation = VERTICAL
            // Theme 0 applies no extra theme; the image is a fixed 100 by 100 dp circle with a 1
            // dp border.
            imageView = ankoView({ CircleImageView(it) }, 0) {
                borderWidth = dip(1)
                borderColor = context.getColor(R.color.dashboard_item_border)
            }.lparams(dip(100), dip(100))
            titleTextView = textView {
                // Sample text for layout before the first bind; onBind overwrites it. Longer
                // titles wrap to two lines and then end in an ellipsis.
                text = "End of the World Festival"
                textColorResource = R.color.text
                ellipsize = TextUtils.TruncateAt.END
                gravity = Gravity.CENTER
                maxLines = 2
                textSize = 11f
                typeface = context.font(R.font.montserrat_semibold)
            }.lparamsMargin(matchParent) {
                topMargin = dip(8)
            }
            dateTextView = textView {
                // Sample text as well; the subtitle is kept to a single line, cut with an
                // ellipsis.
                text = "34 september"
                textSize = 10f
                typeface = context.font(R.font.montserrat_semibold)
                textColorResource = R.color.subtitle
                ellipsize = TextUtils.TruncateAt.END
                gravity = Gravity.CENTER
                maxLines = 1
            }.lparamsMargin(matchParent) {
                topMargin = dip(2)
            }
        }
    }
}
