/*
 * Shows one website link row in the artist media list: a white-tinted 30dp icon next to a title of
 * at most two lines. The holder creates its own ViewHolderView and passes it to
 * RecyclerView.ViewHolder as itemView. It keeps a typed reference so onBind can reach the title
 * and image views directly. Each onBind call replaces both the text and the drawable, so a
 * recycled row carries nothing over from its previous item.
 */
package com.selvalia.timesquare.screens.artist.media

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selvalia.timesquare.R
import com.selvalia.timesquare.models.artist.ArtistMediaWebsiteContent
import nl.selvalia.selvalia_extensions.font
import nl.selvalia.selvalia_extensions.getSelectableItemBackgroundDrawable
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

class ArtistMediaWebsiteContentViewHolder(val context: Context) :
        RecyclerView.ViewHolder(ViewHolderView(context)) {

    /**
     * The cast always succeeds because itemView is the ViewHolderView created in the constructor
     * call above.
     */
    private val view = itemView as ViewHolderView

    fun onBind(title: String, content: ArtistMediaWebsiteContent) {
        view.titleTextView.text = title
        view.imageView.setImageDrawable(content.getImageForType(context))
    }

    class ViewHolderView(context: Context) : _LinearLayout(context) {

        lateinit var titleTextView: TextView
        lateinit var imageView: ImageView

        init {
            // The outer layout is vertical, but its only child is the horizontal row, so the
            // padding and background frame that single row.
            orientation = LinearLayout.VERTICAL
            horizontalPadding = dip(16)
            verticalPadding = dip(20)
            backgroundDrawable = context.getSelectableItemBackgroundDrawable()
            layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)

            linearLayout {
                gravity = Gravity.CENTER_VERTICAL

                imageView = imageView {
                    // The color filter tints whatever drawable onBind supplies to white, whatever
                    // its own colors.
                    setColorFilter(Color.WHITE)
                    scaleType = ImageView.ScaleType.CENTER_INSIDE

                }.lparams(width = dip(30), height = dip(30))

                titleTextView = textView {
                    textColor = Color.WHITE
                    maxLines = 2
                    ellipsize = TextUtils.TruncateAt.END
                    textSize = 16F
                    typeface = context.font(R.font.montserrat_medium)

                }.lparams(width = matchParent) {
                    // The margin separates the text from the 30dp icon; with matchParent width,
                    // the text takes the rest of the row.
                    leftMargin = dip(16)
                }
            }.lparams(width = matchParent, height = wrapContent)

        }

    }


}
