/*
 * Shows one artist row: a square icon on the left, then a title, a favorite star and a vote label
 * arranged inside a relative layout. The row view builds its children once and keeps references to
 * the icon, star and title. onBind fills them from a FestivalArtist, loading the icon through
 * Picasso, and shows the star only when the artist's id is among the given favorite ids.
 */
package com.selvalia.timesquare.screens.festival.vote

import android.content.Context
import android.graphics.Color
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
import com.selvalia.timesquare.models.realm.festival.FestivalArtist
import nl.selvalia.selvalia_extensions.drawable
import nl.selvalia.selvalia_extensions.font
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.alignParentLeft
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftOf
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

class FestivalArtistVoteViewHolder(context: Context): RecyclerView.ViewHolder(FestivalArtistVoteViewHolderView(context)) {

    /**
     * The constructor always passes a FestivalArtistVoteViewHolderView to the superclass, so this
     * cast matches what itemView holds.
     */
    private val view = itemView as FestivalArtistVoteViewHolderView

    fun onBind(item: FestivalArtist, faveArtistsIds: List<Long>) {
        // takeIf passes null instead of a blank iconUrl, so Picasso never gets a blank path to
        // load.
        Picasso.get().load(item.iconUrl.takeIf { it.isNotBlank() })
            .fitCenterCrop().fallback(R.drawable.placeholder_image).into(view.iconImageView)
        view.titleTextView?.text = item.title
        if (faveArtistsIds.contains(item.id)) {
            view.favoriteImageView?.visibility = View.VISIBLE
        } else {
            // GONE rather than INVISIBLE frees the star's width, letting the title, laid out to
            // its left, extend toward the vote label.
            view.favoriteImageView?.visibility = View.GONE
        }
    }

    class FestivalArtistVoteViewHolderView(context: Context): _LinearLayout(context) {

        var iconImageView: ImageView? = null
        var favoriteImageView: ImageView? = null
        var titleTextView: TextView? = null
        /**
         * Row height in pixels; it is also the icon's width and height, so the icon is square and
         * fills the row vertically.
         */
        val ITEM_HEIGHT = dip(70)

        init {
            imageView {
                scaleType = ImageView.ScaleType.CENTER_CROP
                imageResource = R.drawable.placeholder_image
            }.lparams {
                width = ITEM_HEIGHT
                height = ITEM_HEIGHT
            }.apply {
                // Anko's lparams returns the built view, so apply stores that ImageView in the
                // field for onBind.
                iconImageView = this
            }
            relativeLayout {
                textView {
                    // These ids let the relative layout chain its siblings: the star sits left of
                    // the vote label, and the title sits left of the star.
                    id = R.id.vote
                    text = context.getString(R.string.vote_caption)
                    typeface = context.font(R.font.montserrat_semibold)
                    horizontalPadding = dip(6)
                    verticalPadding = dip(5)
                    textSize = 11f
                    gravity = Gravity.CENTER
                    textColorResource = R.color.vote_now_caption_textcolor
                    backgroundDrawable = context.drawable(R.drawable.vote_label_background)
                }.lparams {
                    width = wrapContent
                    height = wrapContent
                    // Pinned to the right edge and centered vertically; the star and title are
                    // positioned relative to it, so it anchors the row's right side.
                    alignParentRight()
                    centerVertically()
                    leftMargin = dip(4)
                }
                imageView {
                    id = R.id.image
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                    imageResource = R.drawable.ic_favorite_star_small
                }.lparams {
                    width = wrapContent
                    height = matchParent
                    leftOf(R.id.vote)
                }.apply {
                    favoriteImageView = this
                }
                textView {
                    id = R.id.text
                    textColor = Color.WHITE
                    maxLines = 2
                    gravity = Gravity.CENTER_VERTICAL
                    ellipsize = TextUtils.TruncateAt.END
                    typeface = context.font(R.font.montserrat_semibold)
                    textSize = 18f
                    // Placeholder text only; onBind replaces it with the artist title.
                    text = "Description"
                    leftPadding = dip(16)
                }.lparams(width = wrapContent, height = matchParent) {
                    alignParentLeft()
                    // favoriteImageView was assigned when the star was built just above, so the !!
                    // depends on the star being created before the title.
                    leftOf(favoriteImageView!!)
                }.apply {
                    titleTextView = this
                }
            }.lparams(width = matchParent, height = matchParent)
            background = context.drawable(R.drawable.artist_list_selector)
            // The padding is inside the row's selector background, keeping the vote label off the
            // right edge.
            rightPadding = dip(16)
            // Fixes the row height at ITEM_HEIGHT while filling the parent's width, replacing any
            // layout params set earlier.
            layoutParams = LinearLayout.LayoutParams(matchParent, ITEM_HEIGHT)
        }
    }
}
