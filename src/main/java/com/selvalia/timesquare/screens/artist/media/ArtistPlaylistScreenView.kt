/*
 * Builds the playlist screen's view tree in code with Anko. A full-size frame stacks three layers:
 * the artist background image, a tinted overlay, and a vertical column. The column holds the
 * toolbar, the audio player bar, a thin separator line and the track list. The background, player
 * and list views are stored in lateinit fields during init, so the screen can use them as soon as
 * the constructor returns. The status bar is made translucent and transparent so the background
 * shows beneath it. updateStatusBarView then pushes the toolbar down by the top inset.
 */
package com.selvalia.timesquare.screens.artist.media

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.view.WindowInsets
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.AudioPlayerView
import com.selvalia.timesquare.customviews.flexibledivider.HorizontalDividerItemDecoration
import com.selvalia.timesquare.extensions.artistBackgroundImageView
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.screens.artist.general.ArtistAppToolbar
import com.selvalia.timesquare.screens.artist.general.ArtistBackgroundImageView
import com.selvalia.timesquare.screens.base.BaseScreenView
import org.jetbrains.anko.AnkoContextImpl
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view

class ArtistPlaylistScreenView constructor(context: Context): BaseScreenView(context) {

    /**
     * Assigned in the init block, so reading it after construction cannot throw an
     * uninitialized-property error.
     */
    lateinit var backgroundImageView: ArtistBackgroundImageView
    lateinit var audioPlayerView: AudioPlayerView
    lateinit var trackRecyclerView: RecyclerView

    init {
        // The false argument keeps Anko from making this tree an activity's content view, and the
        // built root is instead handed to setupView.
        val ankoContext = AnkoContextImpl(context, context, false).apply {
            frameLayout {
                backgroundImageView = artistBackgroundImageView(drawableRes = R.drawable.default_background) {}.lparams(width = matchParent, height = matchParent)
                view {
                    backgroundColorResource = R.color.artist_background_overlay
                }.lparams(width = matchParent, height = matchParent)
                verticalLayout {
                    // Added to the column but not kept in any field of this class.
                    ankoView({ ArtistAppToolbar(this@verticalLayout.context) }, theme = 0) {}
                    audioPlayerView = ankoView({ AudioPlayerView(context) }, theme = 0) {}
                    // A 1dp white line at 30% opacity separates the player bar from the list.
                    view {
                        backgroundColor = Color.WHITE
                        alpha = 0.3f
                    }.lparams(width = matchParent, height = dip(1))
                    // Because it matches the parent's height, it fills whatever height remains
                    // after the views above it.
                    trackRecyclerView = playlistTracksRecyclerView().lparams(width = matchParent, height = matchParent)
                }
            }.lparamsMargin(width = matchParent, height = matchParent)
        }

        setupView(ankoContext.view)

        // With a translucent status bar, content is drawn under it, and that is why the toolbar
        // needs the inset margin below.
        setStatusbarTranslucent(true)
        setStatusbarColor(Color.TRANSPARENT)
    }

    // Vertical track list with a 1dp divider between the items
    private fun ViewGroup.playlistTracksRecyclerView(init: RecyclerView.() -> Unit = {}): RecyclerView {
        return recyclerView {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            // Puts a 1dp divider between rows.
            addItemDecoration(HorizontalDividerItemDecoration.Builder(context)
                    .size(dip(1))
                    .build())
            // Runs after the defaults, so a caller's init block can override the layout manager or
            // add more decorations.
            init()
        }
    }

    /**
     * Sets the toolbar's top margin to the status bar inset, for example 72 px of inset gives a 72
     * px margin, and null insets give 0. requestLayout makes the new margin take effect.
     */
    override fun updateStatusBarView(windowInsets: WindowInsets?) {
        super.updateStatusBarView(windowInsets)
        this.toolbar?.apply {
            this.lparamsMargin?.apply {
                topMargin = windowInsets?.systemWindowInsetTop ?: 0
            }
            requestLayout()
        }
    }

}
