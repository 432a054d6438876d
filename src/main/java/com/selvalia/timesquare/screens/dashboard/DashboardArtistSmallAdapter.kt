/*
 * Shows dashboard artists as small vertical cards, each with a round image, a title of up to two
 * lines and a one-line subtitle, all built in code with Anko instead of XML layouts. The adapter
 * keeps the current list, and updateItems swaps it out as a whole. onCreateViewHolder builds each
 * card once and gives it a click handler. onBindViewHolder hands the item at a position to its
 * holder, which loads the image with Picasso and fills in both texts.
 */
package com.selvalia.timesquare.screens.dashboard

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
import com.selvalia.timesquare.models.realm.artist.DashboardArtist

import de.hdodenhof.circleimageview.CircleImageView

import nl.selvalia.selvalia_extensions.font

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView

class DashboardArtistSmallAdapter(adapterData: List<DashboardArtist>) : EmptyAdapter<DashboardArtistSmallAdapter.DashboardArtistViewHolder>() {
    var onItemClickListener: ((item: DashboardArtist) -> Unit)? = null

    private var items: List<DashboardArtist> = adapterData

    /**
     * Only the reference is swapped and nothing is copied; notifyDataSetChanged then rebinds every
     * visible card without item animations, so the caller must not change the passed list
     * afterwards.
     */
    fun updateItems(allArtists: List<DashboardArtist>) {
        items = allArtists
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DashboardArtistViewHolder {
        val context = parent.context
        // The click handler reads the holder's position when tapped, not when created, so a
        // recycled card still reports the artist it now shows; taps while the position is
        // NO_POSITION (-1) are ignored instead of indexing the list with -1.
        val holder = DashboardArtistViewHolder(context)

        // Set listener
        holder.itemView.setOnClickListener { if (holder.adapterPosition != RecyclerView.NO_POSITION) onItemClickListener?.invoke(this.items[holder.adapterPosition]) }

        return holder
    }

    override fun onBindViewHolder(holder: DashboardArtistViewHolder, position: Int) {
        holder.onBind(items[position])
    }

    override fun getItemCount() = items.size

    /**
     * The cast on the next line always holds, because the constructor passes a
     * DashboardArtistViewHolderView as itemView.
     */
    class DashboardArtistViewHolder(context: Context) : RecyclerView.ViewHolder(DashboardArtistViewHolderView(context)) {
        private val view = itemView as DashboardArtistViewHolderView

        fun onBind(item: DashboardArtist) {
            // A blank URL such as "   " is passed as null so Picasso makes no request for it, and
            // the fallback extension supplies placeholder_image for that case.
            Picasso.get()
                    .load(if (item.imageUrl.isBlank()) null else item.imageUrl)
                    .fitCenterCrop()
                    .fallback(R.drawable.placeholder_image)
                    .into(view.imageView)

            view.titleTextView.text = item.title
            view.subtitleTextView.text = item.subtitle
        }
    }

    class DashboardArtistViewHolderView(context: Context) : _LinearLayout(context) {
        /**
         * These lateinit fields are all assigned in init, so they are ready before any onBind call
         * reads them.
         */
        lateinit var imageView: CircleImageView
        lateinit var titleTextView: TextView
        lateinit var subtitleTextView: TextView

        init {
            lparamsMargin(dip(100))
            orientation = LinearLayout.VERTICAL

            imageView = ankoView({ CircleImageView(it) }, 0) {
                borderWidth = dip(1)
                borderColor = context.getColor(R.color.dashboard_item_border)
            }.lparams(dip(100), dip(100))

            // The title can wrap to two lines before it is cut off with an ellipsis, while the
            // subtitle below is limited to one.
            titleTextView = textView {
                textColorResource = R.color.text
                ellipsize = TextUtils.TruncateAt.END
                gravity = Gravity.CENTER
                maxLines = 2
                textSize = 11F
                typeface = context.font(R.font.montserrat_semibold)
            }.lparamsMargin(matchParent) {
                topMargin = dip(8)
            }

            subtitleTextView = textView {
                textSize = 10F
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
