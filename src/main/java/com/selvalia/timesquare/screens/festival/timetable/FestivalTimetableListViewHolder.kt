/*
 * Builds, in code with Anko, the rows of a festival timetable list: a gig row showing an artist
 * image with partner logos over it, a title, a subtitle and a favorite star, plus a section header
 * row. Callers bind a gig with onBindForTime, which puts the stage title in the subtitle, or with
 * onBindForStage, which puts a start–end time range there. Both go through onBind, which loads the
 * image, sets the title and checks favorite status in Realm. Colors and fonts are applied
 * separately through onBindDesign. viewAttached rebuilds the partner logos from the gig kept by
 * the last onBind, and viewDetached stops their loading.
 */
package com.selvalia.timesquare.screens.festival.timetable

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.fallback
import com.selvalia.timesquare.extensions.fitCenterCrop
import com.selvalia.timesquare.models.realm.Favorite
import com.selvalia.timesquare.models.realm.festival.FestivalGig
import com.selvalia.timesquare.screens.festival.general.FestivalPartnersLayout

import io.realm.Realm

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import nl.selvalia.selvalia_extensions.drawable

import org.jetbrains.anko.alignParentLeft
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftOf
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko._LinearLayout

class FestivalTimetableListViewHolder(context: Context): RecyclerView.ViewHolder(FestivalTimetableListViewHolderView(context)) {

    private val view = itemView as FestivalTimetableListViewHolderView

    /**
     * Set by onBind and read by viewAttached; while still null, viewAttached only clears the
     * partner logos.
     */
    private var festivalGig: FestivalGig? = null

    fun onBind(gig: FestivalGig) {
        // The gig must carry an artist; a null artist throws here.
        val artist = gig.festivalArtist!!
        Picasso.get()
            .load(artist.iconUrl.takeIf { it.isNotBlank() })
            .fitCenterCrop()
            .fallback(R.drawable.placeholder_image)
            .into(view.iconImageView)

        view.titleTextView.text = artist.title

        // A Realm instance is opened only for the favorite lookup and closed right after. GONE
        // rather than INVISIBLE lets the text column, laid out left of the star, take its space.
        val realm = Realm.getDefaultInstance()
        view.favoriteImageView.visibility = if (Favorite.isFavorite(realm, gig)) { View.VISIBLE } else { View.GONE }
        realm.close()

        // Kept after binding so viewAttached can load partners for this gig.
        this.festivalGig = gig
    }

    fun onBindForTime(gig: FestivalGig) {
        this.onBind(gig)

        view.subtitleTextView.text = gig.stageTitle
    }

    fun onBindForStage(gig: FestivalGig, timeZone: TimeZone) {
        this.onBind(gig)

        // Timestamps are in seconds and Date takes milliseconds, so 7200 becomes 7_200_000 ms,
        // which formats as 02:00 when the given zone is UTC.
        val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
        timeFormat.timeZone = timeZone
        val timeStart = timeFormat.format(Date(gig.startTimestamp * 1000))
        val timeEnd = timeFormat.format(Date(gig.endTimestamp * 1000))

        view.subtitleTextView.text = "$timeStart - $timeEnd"
    }

    fun onBindDesign(titleColor: Int, titleFont: Typeface,
                     subtitleColor: Int, subtitleFont: Typeface,
                     favoriteIconColor: Int)
    {
        view.titleTextView.textColor = titleColor
        view.titleTextView.typeface = titleFont

        view.subtitleTextView.textColor = subtitleColor
        view.subtitleTextView.typeface = subtitleFont

        view.favoriteImageView.imageTintList = ColorStateList.valueOf(favoriteIconColor)
    }

    /**
     * Clears partners left over from the gig this recycled row showed before, then adds the
     * current artist's partners.
     */
    fun viewAttached() {
        view.partnersLayout.resetAll()
        val artist = festivalGig?.festivalArtist
        if (artist != null) {
            view.partnersLayout.addAllPartners(artist.partners)
        }
    }

    /**
     * Counterpart of viewAttached for when the row leaves the window.
     */
    fun viewDetached() {
        view.partnersLayout.stopLoading()
    }

    class FestivalTimetableListViewHolderView(context: Context): _LinearLayout(context) {

        private val ITEM_HEIGHT: Int
        init {
            // Adds up to 70 dp, used for the image box's width and height and for the row height.
            ITEM_HEIGHT = dip(10 + 50 + 10)
            frameLayout {
                iconImageView = imageView {
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    imageResource = R.drawable.placeholder_image
                }.lparams(matchParent, matchParent)

                // A theme of 0 adds no theme wrapper. With bottom gravity the partners strip sits
                // over the lower edge of the image.
                partnersLayout = ankoView({ FestivalPartnersLayout(it, false, 1) }, theme = 0) {
                    val padding = dip(5)
                    setPadding(padding, padding, padding, padding)
                }.lparams(matchParent, wrapContent) {
                    gravity = Gravity.BOTTOM
                }
            }.lparams(ITEM_HEIGHT, ITEM_HEIGHT)

            relativeLayout {
                favoriteImageView = imageView {
                    // The id lets the text column's leftOf rule point at this view inside the
                    // RelativeLayout.
                    id = R.id.image
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                    imageResource = R.drawable.ic_favorite_star_small
                }.lparams(wrapContent, matchParent) {
                    alignParentRight()
                }

                verticalLayout {
                    id = R.id.text
                    gravity = Gravity.CENTER_VERTICAL

                    titleTextView = textView {
                        maxLines = 2
                        ellipsize = TextUtils.TruncateAt.END
                        textSize = 18f
                        // Placeholder text that onBind replaces.
                        text = "Description"
                        leftPadding = dip(16)
                    }

                    subtitleTextView = textView {
                        maxLines = 2
                        ellipsize = TextUtils.TruncateAt.END
                        textSize = 10f
                        text = "Date"
                        leftPadding = dip(16)
                    }
                }.lparams(wrapContent, matchParent) {
                    alignParentLeft()
                    leftOf(favoriteImageView)
                }
            }.lparams(matchParent, matchParent)

            background = context.drawable(R.drawable.artist_list_selector)
            rightPadding = dip(16)
            // Sets this row's own layout params: full width, fixed 70 dp height.
            lparams(matchParent, ITEM_HEIGHT)
        }

        lateinit var iconImageView: ImageView
        lateinit var titleTextView: TextView
        lateinit var subtitleTextView: TextView
        lateinit var favoriteImageView: ImageView
        lateinit var partnersLayout: FestivalPartnersLayout
    }

    class FestivalGigTableSectionViewHolder(context: Context):
        RecyclerView.ViewHolder(FestivalGigTableSectionViewHolderView(context))
    {
        /**
         * Section header holder whose onBind sets the title text, color and font.
         */
        private val view = itemView as FestivalGigTableSectionViewHolderView

        fun onBind(title: String, textColor: Int, font: Typeface) {
            view.titleTextView?.text = title
            view.titleTextView?.textColor = textColor
            view.titleTextView?.typeface = font
        }

        class FestivalGigTableSectionViewHolderView(context: Context): _LinearLayout(context) {
            init {
                textView {
                    maxLines = 2
                    horizontalPadding = dip(15)
                    bottomPadding = dip(8)
                    topPadding = dip(28)
                    // Titles show in capitals whatever their case, with the larger top padding
                    // keeping sections apart.
                    isAllCaps = true
                    textSize = 12f
                }.apply {
                    // Stores the created TextView in the lateinit field during init, so it is set
                    // before onBind can use it.
                    titleTextView = this
                }
            }

            lateinit var titleTextView: TextView
        }
    }
}
