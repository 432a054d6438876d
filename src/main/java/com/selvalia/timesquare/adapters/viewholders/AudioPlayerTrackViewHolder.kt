/*
 * Builds one list row for an audio track in code and fills it per item. The nested view class lays
 * out a fixed-height horizontal row: a square icon, then a relative layout that holds a title and
 * subtitle stack on the left and a "playing" marker pinned to the right. The view is built once,
 * in the holder's constructor, and `onBind` then overwrites every text, image, colour, font and
 * visibility. That means a recycled row keeps none of the previous item's state as long as
 * `onBind` runs for each position.
 */
package com.selvalia.timesquare.adapters.viewholders

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.fallback
import com.selvalia.timesquare.extensions.fitCenterCrop
import com.selvalia.timesquare.models.AudioPlayerTrack

import nl.selvalia.selvalia_extensions.drawable
import nl.selvalia.selvalia_extensions.font

import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko._LinearLayout

class AudioPlayerTrackViewHolder(
    context: Context
) : RecyclerView.ViewHolder(AudioPlayerTrackViewHolderView(context)) {
    /**
     * The cast always holds, because the constructor hands an `AudioPlayerTrackViewHolderView` to
     * the superclass.
     */
    private val view = itemView as AudioPlayerTrackViewHolderView

    class AudioPlayerTrackViewHolderView(context: Context) : _LinearLayout(context) {
        /**
         * These four references are assigned during `init` through `apply`, so `onBind` reaches
         * them with safe calls.
         */
        var iconImageView: ImageView? = null
        var titleTextView: TextView? = null
        var subtitleTextView: TextView? = null
        var isPlayingImageView: ImageView? = null

        /**
         * `dip(70)` converts 70 dp to pixels; at density 2.0 that gives 140 px. The same value
         * sets the icon's width and height and the row height, so the icon is a square that fills
         * the row.
         */
        val ITEM_HEIGHT = context.dip(70)

        init {
            // With `CENTER_CROP` the loaded image fills the square without distortion, and the
            // placeholder shows until `onBind` loads an image.
            imageView {
                scaleType = ImageView.ScaleType.CENTER_CROP
                imageResource = R.drawable.placeholder_image
            }.lparams(width = ITEM_HEIGHT, height = ITEM_HEIGHT)
                .apply { iconImageView = this }

            // Declared after the fixed-width icon, so its `matchParent` width takes the space left
            // in the row.
            relativeLayout {
                verticalLayout {
                    // The title allows two lines before ellipsizing, while the subtitle below
                    // allows one. Each gets 16 dp of left padding so it stands apart from the
                    // icon.
                    textView {
                        id = R.id.text
                        textColor = Color.WHITE
                        maxLines = 2
                        gravity = Gravity.CENTER_VERTICAL
                        ellipsize = TextUtils.TruncateAt.END
                        typeface = context.font(R.font.montserrat_semibold)
                        textSize = 18F
                        text = "Description"
                    }.lparams(width = wrapContent, height = matchParent)
                        .apply { titleTextView = this }
                        .also { it.leftPadding = context.dip(16) }

                    textView {
                        id = R.id.text2
                        textColor = Color.WHITE
                        maxLines = 1
                        gravity = Gravity.CENTER_VERTICAL
                        ellipsize = TextUtils.TruncateAt.END
                        textSize = 12f
                        text = ""
                    }.lparams(width = wrapContent, height = matchParent)
                        .apply { subtitleTextView = this }
                        .also { it.leftPadding = context.dip(16) }
                }
                    .lparams(width = wrapContent, height = wrapContent) {
                        addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                        // `LEFT_OF` refers to the id set on the playing marker, so long text ends
                        // before the marker instead of running under it.
                        addRule(RelativeLayout.LEFT_OF, R.id.image)
                        addRule(RelativeLayout.CENTER_VERTICAL)
                    }

                imageView {
                    id = R.id.image
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    setImageResource(R.drawable.ic_isplaying)
                }.lparams(width = wrapContent, height = wrapContent) {
                    addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    addRule(RelativeLayout.CENTER_VERTICAL)
                }
                    .apply { isPlayingImageView = this }
            }.lparams(width = matchParent, height = matchParent)

            // `rightPadding` keeps the marker off the row's right edge, and the explicit layout
            // params fix the row at `ITEM_HEIGHT` inside the list.
            background = context.drawable(R.drawable.artist_list_selector)
            rightPadding = context.dip(16)
            layoutParams = LinearLayout.LayoutParams(matchParent, ITEM_HEIGHT)
        }
    }

    fun onBind(
        item: AudioPlayerTrack,
        isPlaying: Boolean,
        artistColor: Int,
        artistFont: Typeface,
        titleColor: Int,
        titleFont: Typeface,
        isPlayingColor: Int
    ) {

        Picasso
            .get()
            .load(item.imageUrl.ifBlank { null })
            .fitCenterCrop()
            .fallback(R.drawable.placeholder_image)
            .into(view.iconImageView)

        view.titleTextView?.text = item.title
        view.subtitleTextView?.text = item.subtitle
        // `GONE` hides the marker for rows that are not playing.
        view.isPlayingImageView?.visibility = if (isPlaying) View.VISIBLE else View.GONE

        // Colours and fonts are applied on every bind, so a reused row never shows styling from
        // the item it showed before.
        view.titleTextView?.textColor = titleColor
        view.titleTextView?.typeface = titleFont
        view.subtitleTextView?.textColor = artistColor
        view.subtitleTextView?.typeface = artistFont
        // `valueOf` builds a single-colour tint that applies in every view state.
        view.isPlayingImageView?.imageTintList = ColorStateList.valueOf(isPlayingColor)
    }
}
