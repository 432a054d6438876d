/*
 * Builds one cell of an artist shop list in code: a padded vertical column holding an image, a
 * single-line title and a single-line price. The inner view class creates and keeps the three
 * child views, and the holder passes that view to RecyclerView and casts itemView back to reach
 * them. onBind then fills the image through Picasso and sets both texts from an ArtistShopItem.
 */
package com.selvalia.timesquare.screens.artist.shop

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.AspectRatioImageView
import com.selvalia.timesquare.extensions.fallback
import com.selvalia.timesquare.extensions.fitCenterCrop
import com.selvalia.timesquare.extensions.lparamsLinearLayout
import com.selvalia.timesquare.models.realm.artist.ArtistShopItem

import nl.selvalia.selvalia_extensions.font

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.lines
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

class ArtistShopItemViewHolder(context: Context)
    : RecyclerView.ViewHolder(ArtistShopItemViewHolderView(context)) {

    /**
     * The cast holds because the constructor always passes an ArtistShopItemViewHolderView as
     * itemView.
     */
    private val view = this.itemView as ArtistShopItemViewHolderView

    fun onBind(item: ArtistShopItem) {
        // takeIf turns a blank imageUrl into null, so Picasso gets null rather than a whitespace
        // path, and the placeholder given to fallback is used.
        Picasso.get()
            .load(item.imageUrl.takeIf { it.isNotBlank() })
            .fitCenterCrop()
            .fallback(R.drawable.placeholder_image)
            .into(view.imageView)

        view.titleTextView.text = item.title
        // The price is shown verbatim after the euro sign, with no number formatting: an itemPrice
        // of "12.50" shows as "€ 12.50".
        view.subtitleTextView.text = "€ ${item.itemPrice}"
    }

    class ArtistShopItemViewHolderView(context: Context) : _LinearLayout(context) {

        /**
         * The three lateinit views are assigned in init, so they are set before any onBind call.
         */
        lateinit var imageView: ImageView

        lateinit var titleTextView: TextView

        lateinit var subtitleTextView: TextView

        init {
            horizontalPadding = dip(8)
            verticalPadding = dip(10)
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
            // This uses the extension property at the bottom of this class, which resolves the
            // theme's selectableItemBackground drawable.
            backgroundResource = selectableItemBackgroundResource

            // theme = 0 builds the image view with this layout's own context; its width fills the
            // row, and its height comes from AspectRatioImageView using the 1f ratio.
            imageView = ankoView({ AspectRatioImageView(it) }, theme = 0) {
                scaleType = ImageView.ScaleType.CENTER_CROP
                aspectRatio = 1f
                isAspectRatioEnabled = true
            }.lparams(matchParent, wrapContent)

            titleTextView = textView {
                // Setting both maxLines and lines to 1 keeps every title one line tall, so rows
                // stay aligned.
                maxLines = 1
                lines = 1
                typeface = font(context, R.font.montserrat_semibold)
                textSize = 14f
                textColor = Color.WHITE

            }.lparamsLinearLayout(matchParent, wrapContent) { topMargin = dip(10) }

            subtitleTextView = textView {
                maxLines = 1
                lines = 1
                typeface = font(context, R.font.montserrat_semibold)
                textSize = 20f
                textColor = Color.WHITE

            }.lparamsLinearLayout(matchParent, wrapContent)
        }

        /**
         * resolveAttribute is called with resolveRefs true, so the attribute is followed to its
         * drawable and resourceId holds that id; if nothing resolves, it stays 0.
         */
        val View.selectableItemBackgroundResource: Int
            get() {
                val outValue = TypedValue()
                context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
                return outValue.resourceId
            }

    }

}
