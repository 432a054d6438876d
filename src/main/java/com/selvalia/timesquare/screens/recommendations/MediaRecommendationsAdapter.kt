/*
 * Shows up to ten app recommendations as fixed-width cards in a RecyclerView. Each card has a
 * circular icon, a title and a subtitle. updateItems swaps in the whole list and triggers a full
 * rebind. onCreateViewHolder builds a card view in code and attaches one click handler that finds
 * the item by the holder's current position. onBindViewHolder then fills each card from the item
 * at its position.
 */
package com.selvalia.timesquare.screens.recommendations

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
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
import de.hdodenhof.circleimageview.CircleImageView
import nl.selvalia.selvalia_extensions.font
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import kotlin.math.min

class MediaRecommendationsAdapter : EmptyAdapter<RecyclerView.ViewHolder>() {

    /**
     * Replaced wholesale by updateItems; both the card count and the click lookup read from this
     * list.
     */
    private var items: List<AppRecommendation> = ArrayList()

    /**
     * Receives the tapped item; it can be set or changed at any time because the click handler
     * reads it on every tap.
     */
    var onItemClickListener: ((AppRecommendation) -> Unit)? = null

    /**
     * Keeps the given list as is and redraws every card through notifyDataSetChanged rather than
     * working out per-item changes.
     */
    fun updateItems(newItems: List<AppRecommendation>) {
        items = newItems
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return RecommendationViewHolder(parent.context).apply {
            itemView.setOnClickListener {
                // The handler is attached once, but the holder is recycled, so the position is
                // read at tap time. NO_POSITION means the holder is no longer tied to an entry,
                // and indexing with it would throw.
                if (bindingAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                onItemClickListener?.invoke(items[bindingAdapterPosition])
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only recommendation holders are filled; a holder of any other type is left as it is.
        when (holder) {
            is RecommendationViewHolder -> {
                holder.onBind(items[position])
            }
        }
    }

    override fun getItemCount(): Int {
        // Caps the cards at ten: 25 items show 10, while 3 items show 3. Positions stay below this
        // count, so items[position] is always in range.
        return min(items.size, 10)
    }

    class RecommendationViewHolder(context: Context) : RecyclerView.ViewHolder(RecommendationViewHolderView(context)) {

        private val view: RecommendationViewHolderView
            get() = itemView as RecommendationViewHolderView

        fun onBind(item: AppRecommendation) {
            // A blank icon URL is turned into null rather than passed on as a path, and the
            // placeholder drawable is given as the fallback image.
            Picasso
                .get()
                .load(item.iconUrl.ifBlank { null })
                .fitCenterCrop()
                .fallback(R.drawable.placeholder_image)
                .into(view.imageView)

            view.titleTextView.text = item.title
            view.subtitleTextView.text = item.subtitle
        }

    }

    /**
     * Vertical card 100dp wide: a 100x100dp circular icon with a 1dp border, then the title and
     * subtitle centred below it.
     */
    class RecommendationViewHolderView(context: Context) : _LinearLayout(context) {

        /**
         * Assigned in init, so all three are set before any onBind can run.
         */
        lateinit var imageView: CircleImageView
        lateinit var titleTextView: TextView
        lateinit var subtitleTextView: TextView

        init {
            lparamsMargin(width = dip(100))
            orientation = LinearLayout.VERTICAL

            imageView = ankoView({ CircleImageView(it) }, theme = 0) {

                borderWidth = dip(1)
                borderColor = context.getColor(R.color.dashboard_item_border)

            }.lparams(width = dip(100), height = dip(100))

            titleTextView = textView {
                ellipsize = TextUtils.TruncateAt.END
                gravity = Gravity.CENTER
                // Titles wrap onto at most two lines and then end in an ellipsis.
                maxLines = 2
                textColorResource = R.color.white
                textSize = 11f
                typeface = context.font(R.font.montserrat_semibold)
            }.lparamsMargin(matchParent) {
                topMargin = dip(8)
            }

            subtitleTextView = textView {
                ellipsize = TextUtils.TruncateAt.END
                gravity = Gravity.CENTER
                maxLines = 1
                textColorResource = R.color.white
                textSize = 10f
                // The subtitle is one line, smaller and dimmed to 70% so it reads as secondary to
                // the title.
                alpha = 0.7f
                typeface = context.font(R.font.montserrat_semibold)
            }.lparamsMargin(matchParent) {
                topMargin = dip(2)
            }
        }

    }

}
