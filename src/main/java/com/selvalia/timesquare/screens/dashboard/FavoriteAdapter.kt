/*
 * Shows the user's favorites as a RecyclerView grid or list of small cards: a bordered circular
 * image with a centred title and subtitle beneath. FavoriteAdapter owns the list that the rows
 * read. updateItems replaces that list wholesale, and the click handler that onCreateViewHolder
 * attaches to each new card resolves the tapped favorite from the holder's position at tap time.
 * FavoriteViewHolder builds its card from the nested DashboardFavoritableViewHolderView and copies
 * a favorite's image URL, title and subtitle into it on each bind.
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
import com.selvalia.timesquare.models.realm.Favorite

import de.hdodenhof.circleimageview.CircleImageView

import nl.selvalia.selvalia_extensions.font

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView

class FavoriteAdapter(adapterData: List<Favorite>) : EmptyAdapter<RecyclerView.ViewHolder>() {
    /**
     * Gets the favorite that was tapped; leaving it null makes taps a no-op. It is looked up per
     * click rather than captured, so late assignment works.
     */
    var onItemClickListener: ((Favorite) -> Unit)? = null
    private var items: List<Favorite> = adapterData

    /**
     * Replacing the reference and calling notifyDataSetChanged rebinds all visible rows; later
     * changes to the passed list are seen on the next bind.
     */
    fun updateItems(allFavorites: List<Favorite>) {
        items = allFavorites
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = FavoriteViewHolder(parent.context)

        holder.itemView.setOnClickListener({
            // A holder whose position is NO_POSITION is mid-removal or not yet laid out after a
            // change, so the click is ignored instead of indexing a stale slot.
            if (holder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            this@FavoriteAdapter.onItemClickListener?.invoke(items[holder.adapterPosition])
        })

        return holder
    }

    /**
     * Only FavoriteViewHolder is ever created by this adapter, so the as? cast always matches
     * here.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? FavoriteViewHolder)?.onBind(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class FavoriteViewHolder(context: Context) : RecyclerView.ViewHolder(DashboardFavoritableViewHolderView(context)) {
        /**
         * itemView is always the DashboardFavoritableViewHolderView handed to the superclass
         * constructor, so this cast holds.
         */
        private val view = itemView as DashboardFavoritableViewHolderView

        fun onBind(item: Favorite) {
            // A blank or whitespace-only imageUrl becomes null through takeIf, so Picasso is not
            // given an empty path to load.
            Picasso
                    .get()
                    .load(item.imageUrl.takeIf { it.isNotBlank() })
                    .fitCenterCrop()
                    .fallback(R.drawable.placeholder_image)
                    .into(view.imageView)
            view.titleTextView.text = item.title
            view.dateTextView.text = item.subtitle
        }

        /**
         * The card stacks a 100 dp circular image, a title of up to two lines and a one-line
         * subtitle, all centred and ending in an ellipsis when too long.
         */
        class DashboardFavoritableViewHolderView(context: Context) : _LinearLayout(context) {
            lateinit var imageView: CircleImageView
            lateinit var titleTextView: TextView
            lateinit var dateTextView: TextView

            init {
                lparamsMargin(dip(100))
                orientation = VERTICAL
                imageView = ankoView({ CircleImageView(it) }, 0) {
                    borderWidth = dip(1)
                    borderColor = context.getColor(R.color.dashboard_item_border)
                }.lparams(dip(100), dip(100))
                titleTextView = textView {
                    // Placeholder content shown only until onBind sets the real title and
                    // subtitle.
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
                    text = "34 september"
                    textSize = 10f
                    textColorResource = R.color.subtitle
                    ellipsize = TextUtils.TruncateAt.END
                    gravity = Gravity.CENTER
                    maxLines = 1
                    typeface = context.font(R.font.montserrat_semibold)
                }.lparamsMargin(matchParent) {
                    topMargin = dip(2)
                }
            }
        }
    }
}
