/*
 * Renders one row in a list of festival gigs: an artist image on the left, a title and date column
 * in the middle, and a favourite star on the right. The constructor builds the fixed layout once
 * and keeps references to the image and text views. onBind then fills those views for one
 * FestivalGig, so a single instance can be rebound to different gigs.
 */
package com.selvalia.timesquare.screens.festival.map

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso
import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.extensions.fallback
import com.selvalia.timesquare.extensions.fitCenterCrop
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.models.realm.Favorite
import com.selvalia.timesquare.models.realm.festival.FestivalGig
import nl.selvalia.selvalia_extensions.drawable
import nl.selvalia.selvalia_extensions.font
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class FestivalMapGigCellView(context: Context) : _LinearLayout(context) {
    /**
     * Used both as the row height and as the side of the square artist image, so the image always
     * fills the full row height.
     */
    val ITEM_HEIGHT = dip(70)
    val iconImageView: ImageView
    lateinit var titleTextView: TextView
    lateinit var subtitleTextView: TextView
    val favoriteImageView: ImageView

    init {
        background = context.drawable(R.drawable.artist_list_selector)
        rightPadding = dip(16)
        gravity = Gravity.CENTER_VERTICAL
        lparamsMargin(width = matchParent, height = ITEM_HEIGHT)

        iconImageView = imageView {
            scaleType = ImageView.ScaleType.CENTER_CROP

            imageResource = R.drawable.placeholder_image
        }.lparams(width = ITEM_HEIGHT, height = ITEM_HEIGHT) {

        }
            verticalLayout {
                leftPadding = dip(20)
                rightPadding = dip(20)
                // The title may wrap to two lines and is cut with an ellipsis after that. The
                // subtitle below is limited to a single line.
                titleTextView = textView {
                    id = R.id.text
                    textColor = Color.WHITE
                    maxLines = 2
                    ellipsize = TextUtils.TruncateAt.END

                    typeface = context.font(R.font.montserrat_semibold)
                    textSize = 18f
                }.lparams(width = wrapContent, height = matchParent) {
                    bottomMargin = dip(5)
                }
                subtitleTextView = textView {
                    id = R.id.txt_subtitle
                    textColor = Color.WHITE
                    maxLines = 1
                    ellipsize = TextUtils.TruncateAt.END

                    textSize = 14f
                }.lparams(width = wrapContent, height = matchParent) {
                    bottomMargin = dip(5)
                }

            }.lparams(width = 0, height = wrapContent, weight = 1f)

            favoriteImageView = imageView {
                id = R.id.image
                scaleType = ImageView.ScaleType.CENTER_INSIDE

                imageResource = R.drawable.ic_favorite_star_small
            }.lparams(width = wrapContent, height = wrapContent) {

            }

    }

    fun onBind(item: FestivalGig) {
        // A blank icon URL is passed as null rather than as an empty string, so the image comes
        // from the placeholder fallback set below.
        Picasso.get()
                .load(item.festivalArtist.iconUrl.takeIf { it.isNotBlank() })
                .fallback(R.drawable.placeholder_image)
                .fitCenterCrop()
                .into(iconImageView)

        titleTextView.text = item.title
        subtitleTextView.text = item.getDisplayDate()

        // The realm is opened and closed around the lookup. Only a plain Boolean leaves it, so no
        // Realm-managed object is used after close.
        val realm = defaultRealm()
        val isFavorite = Favorite.isFavorite(realm, Favorite.FESTIVAL_GIG, item.id)
        realm.close()

        // INVISIBLE rather than GONE keeps the star's space. The text column then has the same
        // width whether or not the gig is a favourite.
        favoriteImageView.visibility = if (isFavorite) View.VISIBLE else View.INVISIBLE
    }
}
