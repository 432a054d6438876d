/*
 * Shows one festival artist as a list row: a square icon with partner logos laid over its bottom
 * edge, and a title with an optional favorite star. The row view is built in code once per holder.
 * onBind fills it with the item's image, title, colors and favorite state, and remembers the item.
 * viewAttached and viewDetached then start and stop the partner logos from that remembered item,
 * so partners appear only if onBind has run before attach.
 */
package com.selvalia.timesquare.screens.festival.artists

import android.content.Context
import android.content.res.ColorStateList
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
import com.selvalia.timesquare.models.realm.festival.FestivalArtist
import com.selvalia.timesquare.screens.festival.general.FestivalPartnersLayout

import nl.selvalia.selvalia_extensions.drawable
import nl.selvalia.selvalia_extensions.font

import org.jetbrains.anko.alignParentLeft
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftOf
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko._LinearLayout

class FestivalArtistViewHolder(context: Context) : RecyclerView.ViewHolder(FestivalArtistViewHolderView(context)) {

    /**
     * itemView is the FestivalArtistViewHolderView handed to the super constructor, so this cast
     * always holds.
     */
    private val view = itemView as FestivalArtistViewHolderView

    private var festivalArtist: FestivalArtist? = null

    fun onBind(item: FestivalArtist, faveArtistsIds: List<Long>, titleColor: Int, titleFont: Typeface, favoriteColor: Int) {
        // A blank iconUrl is turned into null, so Picasso goes straight to the placeholder
        // fallback instead of trying to load an empty path.
        Picasso.get()
            .load(item.iconUrl.takeIf { it.isNotBlank() })
            .fitCenterCrop()
            .fallback(R.drawable.placeholder_image)
            .into(view.iconImageView)

        view.titleTextView.text = item.title

        // Holders are reused across items, so both branches set visibility to clear the star state
        // left by the previous item.
        if (faveArtistsIds.contains(item.id))
            view.favoriteImageView.visibility = View.VISIBLE
        else
            view.favoriteImageView.visibility = View.GONE

        // Kept only for viewAttached, which adds this item's partners when the row is attached.
        festivalArtist = item

        view.titleTextView.typeface = titleFont
        view.titleTextView.textColor = titleColor
        view.favoriteImageView.imageTintList = ColorStateList.valueOf(favoriteColor)
    }

    fun viewAttached() {
        // Partners from an earlier item are cleared first. If nothing has been bound yet, the
        // layout stays empty.
        view.partnersLayout.resetAll()
        festivalArtist?.let {
            view.partnersLayout.addAllPartners(it.partners)
        }
    }

    fun viewDetached() {
        // Halts partner loading while the row is detached. The next viewAttached resets the layout
        // and adds the partners again.
        view.partnersLayout.stopLoading()
    }

    class FestivalArtistViewHolderView(context: Context) : _LinearLayout(context) {

        /**
         * 20 + 50 = 70 dp in pixels. It is used as both width and height of the icon frame and as
         * the row height, so the icon is square and fills the row.
         */
        val ITEM_HEIGHT = dip(20 + 50)

        lateinit var iconImageView: ImageView
        lateinit var partnersLayout: FestivalPartnersLayout
        lateinit var favoriteImageView: ImageView
        lateinit var titleTextView: TextView

        init {

            frameLayout {
                iconImageView = imageView {
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    imageResource = R.drawable.placeholder_image
                }.lparams(matchParent, matchParent)

                // Placed in the same frame as the icon and gravity-bottom, so the partner logos
                // sit over the lower part of the image.
                partnersLayout = ankoView({ FestivalPartnersLayout(it) }, theme = 0) {
                    padding = dip(5)
                }.lparams(matchParent, wrapContent) {
                    gravity = Gravity.BOTTOM
                }
            }.lparams(ITEM_HEIGHT, ITEM_HEIGHT)

            relativeLayout {
                favoriteImageView = imageView {
                    id = R.id.image
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                    imageResource = R.drawable.ic_favorite_star_small
                }.lparams(wrapContent, matchParent) {
                    alignParentRight()
                }

                // The white color, font and "Description" text are defaults that onBind overrides.
                // leftOf keeps long titles from running under the star, and they ellipsize after
                // two lines.
                titleTextView = textView {
                    id = R.id.text
                    textColor = Color.WHITE
                    maxLines = 2
                    gravity = Gravity.CENTER_VERTICAL
                    ellipsize = TextUtils.TruncateAt.END
                    typeface = context.font(R.font.montserrat_semibold)
                    textSize = 18f
                    text = "Description"
                    leftPadding = dip(16)
                }.lparams(wrapContent, matchParent) {
                    alignParentLeft()
                    leftOf(favoriteImageView)
                }
            }.lparams(matchParent, matchParent)

            background = context.drawable(R.drawable.artist_list_selector)
            rightPadding = dip(16)
            layoutParams = LinearLayout.LayoutParams(matchParent, ITEM_HEIGHT)
        }
    }
}
