/*
 * Shows recommendations in a RecyclerView, grouped into festival, venue and artist sections, with
 * an uppercase header row before each section. updateItems flattens the groups into one list of
 * (view type, payload) pairs and reloads the whole list. getItemViewType reads the pair's first
 * value so onCreateViewHolder builds a header or an item holder, and onBindViewHolder casts the
 * payload to match. A tapped item's position leads back into the same list to find its
 * recommendation, and all row views are built in code with Anko helpers.
 */
package com.selvalia.timesquare.screens.recommendations

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.selvalia.timesquare.R
import com.selvalia.timesquare.adapters.EmptyAdapter
import com.selvalia.timesquare.extensions.fallback
import com.selvalia.timesquare.extensions.fitCenterCrop
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.models.AppRecommendation
import com.selvalia.timesquare.screens.festival.artists.FestivalArtistViewHolder
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Locale
import nl.selvalia.selvalia_extensions.font
import nl.selvalia.selvalia_extensions.getSelectableItemBackgroundDrawable
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class RecommendationsListAdapter : EmptyAdapter<RecyclerView.ViewHolder>() {

    companion object {
        const val VIEWTYPE_ITEM = 1
        const val VIEWTYPE_SECTION = 2
    }

    // Pairs of view type and either a section title or a recommendation
    private var items = arrayListOf<Pair<Int, Any>>()
    /**
     * Receives the tapped recommendation; while it is null, taps on items do nothing.
     */
    var onItemClickListener: ((AppRecommendation) -> Unit)? = null

    /**
     * The list is empty only when no recommendation passed any of the three type filters, because
     * a header is added only together with at least one item.
     */
    override fun isEmpty(): Boolean = items.size == 0

    /**
     * Sections always come in the order festivals, venues, artists, and input order is kept within
     * each section. Recommendations that match no type filter are dropped, and one that matches
     * several appears in each of those sections. Example: two festivals and one artist give
     * [header, festival, festival, header, artist], five rows.
     */
    fun updateItems(context: Context, recommendations: List<AppRecommendation>) {
        val newItems = arrayListOf<Pair<Int, Any>>()
        val festivals = recommendations.filter(AppRecommendation::isTypeFestival)
        val venues = recommendations.filter(AppRecommendation::isTypeVenue)
        val artists = recommendations.filter(AppRecommendation::isTypeArtist)
        if (festivals.isNotEmpty()) {
            // Locale.ROOT keeps the uppercasing the same on every device language, instead of
            // following locale-specific case rules.
            newItems += VIEWTYPE_SECTION to context.getString(R.string.recommendations_list_festival_section_title).toUpperCase(Locale.ROOT)
            for (festival in festivals) {
                newItems += VIEWTYPE_ITEM to festival
            }
        }
        if (venues.isNotEmpty()) {
            newItems += VIEWTYPE_SECTION to context.getString(R.string.recommendations_list_venue_section_title).toUpperCase(Locale.ROOT)
            for (venue in venues) {
                newItems += VIEWTYPE_ITEM to venue
            }
        }
        if (artists.isNotEmpty()) {
            newItems += VIEWTYPE_SECTION to context.getString(R.string.recommendations_list_artist_section_title).toUpperCase(Locale.ROOT)
            for (artist in artists) {
                newItems += VIEWTYPE_ITEM to artist
            }
        }
        // The list is swapped out whole and every row is rebound, with no per-item diff.
        items = newItems
        notifyDataSetChanged()
    }

    /**
     * Any view type other than VIEWTYPE_SECTION gets an item holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == VIEWTYPE_SECTION) {
            SectionViewHolder(parent.context)
        } else {
            ItemViewHolder(parent.context).apply {
                itemView.setOnClickListener {
                    // A tap can arrive after the row has been removed or before it has a position.
                    // Skipping NO_POSITION avoids indexing items with -1.
                    if (bindingAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                    // items is read when the tap happens, so the recommendation comes from the
                    // latest updateItems. The cast holds because item holders are only bound at
                    // VIEWTYPE_ITEM positions.
                    onItemClickListener?.invoke(items[bindingAdapterPosition].second as AppRecommendation)
                }
            }
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SectionViewHolder) {
            holder.onBind(items[position].second as String)
        } else if (holder is ItemViewHolder) {
            holder.onBind(items[position].second as AppRecommendation)
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is FestivalArtistViewHolder) {
            holder.viewAttached()
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder is FestivalArtistViewHolder) {
            holder.viewDetached()
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * The view type is the first half of the pair that updateItems stored.
     */
    override fun getItemViewType(position: Int): Int = items[position].first

    class SectionViewHolder(context: Context) : RecyclerView.ViewHolder(SectionViewHolderView(context)) {

        private val view = itemView as SectionViewHolderView

        fun onBind(title: String) {
            view.titleTextView.text = title
        }

        class SectionViewHolderView(context: Context) : _LinearLayout(context) {

            val titleTextView: TextView

            init {
                layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
                // Black with alpha 38 of 255, about 15% opacity, which tints the header over the
                // background.
                backgroundColor = Color.argb(38, 0, 0, 0)
                titleTextView = textView {
                    textColor = Color.WHITE
                    maxLines = 1
                    horizontalPadding = dip(16)
                    bottomPadding = dip(10)
                    topPadding = dip(16)
                    isAllCaps = true
                    textSize = 12.0f
                    typeface = font(context, R.font.montserrat_semibold)
                }
            }
        }
    }

    class ItemViewHolder(context: Context) : RecyclerView.ViewHolder(ViewHolderView(context)) {

        private val view = (itemView as ViewHolderView)

        fun onBind(item: AppRecommendation) {
            // A blank URL is passed as null, so Picasso never tries to fetch an empty or
            // whitespace address. The placeholder drawable is handed to the fallback extension
            // instead.
            Picasso.get()
                .load(item.iconUrl.ifBlank { null })
                .fitCenterCrop()
                .fallback(R.drawable.placeholder_image)
                .into(view.imageView)
            view.titleTextView.text = item.title
            view.subtitleTextView.text = item.subtitle
            // Hiding an empty subtitle with GONE also removes its 2dp top margin, so the title is
            // centred alone. A whitespace-only subtitle is not empty and stays visible.
            view.subtitleTextView.visibility = if (item.subtitle.isEmpty()) View.GONE else View.VISIBLE
        }

        class ViewHolderView(context: Context) : _LinearLayout(context) {

            val imageView: CircleImageView
            /**
             * These two are lateinit because they are assigned inside the verticalLayout lambda,
             * where the compiler cannot prove a val is set exactly once. imageView is assigned
             * directly in init, so it can be a val.
             */
            lateinit var titleTextView: TextView
            lateinit var subtitleTextView: TextView

            init {
                setPadding(dip(16), dip(16), dip(16), dip(16))
                background = context.getSelectableItemBackgroundDrawable()
                gravity = Gravity.CENTER_VERTICAL
                orientation = LinearLayout.HORIZONTAL
                layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
                imageView = CircleImageView(context).apply {
                    borderWidth = dip(1)
                    borderColor = context.getColor(R.color.dashboard_item_border)
                }.also {
                    // The icon is a fixed 80dp square whatever the text length.
                    addView(it, LinearLayout.LayoutParams(dip(80), dip(80)))
                }
                verticalLayout {
                    gravity = Gravity.CENTER_VERTICAL
                    titleTextView = textView {
                        textColorResource = R.color.white
                        // Long titles wrap to two lines and then end with an ellipsis.
                        maxLines = 2
                        ellipsize = TextUtils.TruncateAt.END
                        typeface = font(context, R.font.montserrat_bold)
                        textSize = 18.0f
                    }.lparamsMargin(width = matchParent)
                    subtitleTextView = textView {
                        textColorResource = R.color.white
                        alpha = 0.7f
                        maxLines = 1
                        ellipsize = TextUtils.TruncateAt.END
                        typeface = font(context, R.font.montserrat_semibold)
                        textSize = 12.0f
                    }.lparamsMargin(width = matchParent) {
                        topMargin = dip(2)
                    }
                }.lparamsMargin(width = matchParent) {
                    // A 24dp gap separates the icon from the text column, which takes the
                    // remaining width.
                    leftMargin = dip(24)
                }
            }
        }
    }
}
