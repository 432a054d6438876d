/*
 * Shows a list of genres for filtering venue events, headed by a synthetic "all genres" entry
 * whose id is ALL_GENRE_ID and whose title comes from resources. The list of pairs is filled only
 * in init, from the Realm results passed in. Each bind highlights a row when its genre id is in
 * currentFilters and paints it white otherwise. Taps forward the genre at the tapped position,
 * including the synthetic entry, to onItemClickListener. Rows are laid out in code through Anko's
 * _LinearLayout DSL, and the placeholder titles are replaced on bind.
 */
package com.selvalia.timesquare.screens.venue.event

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selvalia.timesquare.R
import com.selvalia.timesquare.adapters.BaseRealmAdapter
import com.selvalia.timesquare.models.realm.venue.VenueEventGenre
import io.realm.RealmResults
import nl.selvalia.selvalia_extensions.string
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.setBackgroundColorResource
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

/**
 * currentFilters is read at every bind, so after a caller changes it the adapter has to be
 * notified before the row backgrounds update.
 */
class VenueEventGenreAdapter(context: Context,
                             adapterData: RealmResults<VenueEventGenre>,
                             var currentFilters: ArrayList<Long>) :
        BaseRealmAdapter<VenueEventGenre, RecyclerView.ViewHolder>(adapterData) {

    companion object {
        const val VIEWTYPE_ITEM = 1
        const val VIEWTYPE_ALL_GENRES = 2

        /**
         * Id of the synthetic first row; if currentFilters contains this value, that row is
         * highlighted like any selected genre.
         */
        const val ALL_GENRE_ID = -1L
    }

    private var items = ArrayList<Pair<Int, VenueEventGenre>>()

    var onItemClickListener: ((VenueEventGenre) -> Unit)? = null

    /**
     * The synthetic entry always sits at position 0, so each real genre's adapter position is one
     * more than its index in adapterData.
     */
    init {
        val allGenre = VenueEventGenre()
        allGenre.id = ALL_GENRE_ID
        allGenre.title = context.string(R.string.venue_events_filter_all_genres)
        items.add(VIEWTYPE_ALL_GENRES to allGenre)

        adapterData.forEach {
            items.add(VIEWTYPE_ITEM to it)
        }
    }

    override fun isEmpty(): Boolean {
        return items.size == 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = when(viewType) {
            VIEWTYPE_ITEM -> {
                VenueEventGenreViewHolder(parent.context)
            }
            else -> {
                // Any view type other than VIEWTYPE_ITEM gets the all-genres holder.
                AllGenresViewHolder(parent.context)
            }
        }

        // The listener is checked when a holder is created, so holders created before
        // onItemClickListener is set get no click handler. The safe call inside the handler still
        // covers the listener being cleared later.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener {
                // NO_POSITION (-1) is reported while a holder is being removed or is not yet laid
                // out, and it would throw if used as an index.
                if (holder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                val genre = items[holder.adapterPosition].second
                onItemClickListener?.invoke(genre)
            }
        }

        return holder
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].first
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is VenueEventGenreViewHolder) {
            holder.onBind(items[position].second)
        }
        if (holder is AllGenresViewHolder) {
            holder.onBind(items[position].second)
        }

        // The background is set on every bind because holders are recycled, and a reused row would
        // otherwise keep the previous row's highlight.
        if (currentFilters.contains(items[position].second.id)) {
            holder.itemView.setBackgroundColorResource(R.color.selected_black_transparent)
        } else {
            holder.itemView.setBackgroundColor(Color.WHITE)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * itemView is cast back to the concrete view so onBind can reach its title field.
     */
    class VenueEventGenreViewHolder(context: Context) : RecyclerView.ViewHolder(VenueEventGenreView(context)) {

        private val view = itemView as VenueEventGenreView

        fun onBind(venueGenre: VenueEventGenre) {
            view.titleTextView.text = venueGenre.title
        }

        class VenueEventGenreView(context: Context) : _LinearLayout(context) {

            lateinit var titleTextView: TextView

            init {
                orientation = LinearLayout.VERTICAL
                padding = dip(16)
                // This white background is overwritten on each bind by the selection logic in
                // onBindViewHolder.
                backgroundColor = Color.WHITE
                layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)

                titleTextView = textView {
                    // Placeholder text that onBind replaces with the genre's title.
                    text = "Genre"
                    textSize = 18f
                    textColor = Color.BLACK
                    setTypeface(typeface, Typeface.BOLD)
                }.lparams(matchParent, wrapContent)
            }
        }
    }

    class AllGenresViewHolder(context: Context) : RecyclerView.ViewHolder(AllGenresView(context)) {

        private val view = itemView as AllGenresView

        fun onBind(venueGenre: VenueEventGenre) {
            view.titleTextView.text = venueGenre.title
        }

        class AllGenresView(context: Context) : _LinearLayout(context) {

            lateinit var titleTextView: TextView

            init {
                orientation = LinearLayout.VERTICAL
                padding = dip(16)
                backgroundColor = Color.WHITE
                layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)

                titleTextView = textView {
                    // Placeholder text that onBind replaces with the synthetic entry's title from
                    // resources.
                    text = "All genres"
                    textSize = 18f
                    textColor = Color.BLACK
                    setTypeface(typeface, Typeface.BOLD)
                }.lparams(matchParent, wrapContent)
            }
        }
    }
}
