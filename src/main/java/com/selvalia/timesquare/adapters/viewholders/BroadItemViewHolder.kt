/*
 * Every onBind reads the same image URL, title and subtitle from one of four model kinds
 * (dashboard artist, festival or venue, or a search item) and passes them to one shared bind,
 * which starts the Picasso image load and sets both texts. The row view is built in code by
 * BroadItemView, whose init block stores its image and text views in lateinit fields. The holder
 * reaches those fields by casting itemView, so it only works with the view its own constructor
 * creates.
 */
package com.selvalia.timesquare.adapters.viewholders

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.fallback
import com.selvalia.timesquare.extensions.fitCenterCrop
import com.selvalia.timesquare.models.SearchItem
import com.selvalia.timesquare.models.realm.artist.DashboardArtist
import com.selvalia.timesquare.models.realm.festival.DashboardFestival
import com.selvalia.timesquare.models.realm.venue.DashboardVenue

import de.hdodenhof.circleimageview.CircleImageView

import nl.selvalia.selvalia_extensions.font

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

/**
 * A full-width list row: round image, then title and subtitle.
 */
class BroadItemViewHolder(context: Context) : RecyclerView.ViewHolder(BroadItemView(context)) {

	/**
	 * The cast cannot fail, because the constructor passes a new BroadItemView to the superclass.
	 */
	private val view = itemView as BroadItemView

	fun onBind(item: DashboardArtist) = bind(item.imageUrl, item.title, item.subtitle)

	fun onBind(item: DashboardFestival) = bind(item.imageUrl, item.title, item.subtitle)

	fun onBind(item: DashboardVenue) = bind(item.imageUrl, item.title, item.subtitle)

	fun onBind(item: SearchItem) = bind(item.imageUrl, item.title, item.subtitle)

	/**
	 * Picasso cancels any earlier request into the same ImageView, so a recycled row does not end
	 * up showing the image of its previous item.
	 */
	private fun bind(imageUrl: String, title: String, subtitle: String) {
		// Picasso rejects a blank path but accepts null, which shows the fallback.
		Picasso.get()
			.load(imageUrl.takeIf { it.isNotBlank() })
			.fitCenterCrop()
			.fallback(R.drawable.placeholder_image)
			.into(view.imageView)
		view.titleTextView.text = title
		view.subtitleTextView.text = subtitle
	}

	class BroadItemView(context: Context) : _LinearLayout(context) {
		lateinit var imageView: CircleImageView
		lateinit var titleTextView: TextView
		lateinit var subtitleTextView: TextView

		init {
			orientation = HORIZONTAL
			gravity = Gravity.CENTER_VERTICAL
			padding = dip(16)
			layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)

			// A theme of 0 keeps the context's theme, and the equal 60 by 60 dp size keeps the
			// circle round.
			imageView = ankoView({ CircleImageView(it) }, 0) {
				borderWidth = dip(1)
				borderColor = context.getColor(R.color.dashboard_item_border)
			}.lparams(dip(60), dip(60))

			verticalLayout {
				titleTextView = textView {
					textColorResource = R.color.text
					textSize = 16f
					// Titles take at most two lines and subtitles one, and both are cut with an
					// ellipsis, so rows keep a bounded height.
					maxLines = 2
					ellipsize = TextUtils.TruncateAt.END
					typeface = context.font(R.font.montserrat_semibold)
				}
				subtitleTextView = textView {
					textColorResource = R.color.subtitle
					textSize = 12f
					maxLines = 1
					ellipsize = TextUtils.TruncateAt.END
					typeface = context.font(R.font.montserrat_semibold)
				}
			}.lparams(0, wrapContent, 1f) {
				leftMargin = dip(16)
			}
		}
	}
}
