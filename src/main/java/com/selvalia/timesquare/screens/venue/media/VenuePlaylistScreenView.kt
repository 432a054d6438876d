/*
 * Builds the playlist screen's layout in code with Anko. A full-size venue background image sits
 * under a tinted overlay. Above them is a column with the toolbar, the audio player view, a faint
 * divider and the track list. The background, player and list views are kept in lateinit fields
 * for the screen to use. The status bar is made translucent and transparent, and
 * updateStatusBarView moves the toolbar down by the top inset.
 */
package com.selvalia.timesquare.screens.venue.media

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.view.WindowInsets
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.AudioPlayerView
import com.selvalia.timesquare.customviews.flexibledivider.HorizontalDividerItemDecoration
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.extensions.venueBackgroundImageView
import com.selvalia.timesquare.screens.base.BaseScreenView
import com.selvalia.timesquare.screens.venue.general.VenueAppToolbar
import com.selvalia.timesquare.screens.venue.general.VenueBackgroundImageView
import org.jetbrains.anko.UI
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view

class VenuePlaylistScreenView(context: Context) : BaseScreenView(context) {

    init {
        setupView(context.UI {
            frameLayout {
                backgroundImageView = venueBackgroundImageView(R.drawable.default_background) {
                }.lparams(width = matchParent, height = matchParent)
                // This overlay is drawn above the background image to tint it.
                view {
                    backgroundColorResource = R.color.venue_background_overlay
                }.lparams(width = matchParent, height = matchParent)

                verticalLayout {
                    ankoView({ VenueAppToolbar(this@verticalLayout.context) }, theme = 0) {}
                    audioPlayerView = ankoView({ AudioPlayerView(context) }, theme = 0) {}

                    // A 1dp white line at 30% opacity separates the player from the track list.
                    view {
                        backgroundColor = Color.WHITE
                        alpha = .3f
                    }.lparams(width = matchParent, height = dip(1))
                    trackRecyclerView = playlistTracksRecyclerView().lparams(matchParent, matchParent)
                }
            }.lparamsMargin(width = matchParent, height = matchParent)
        }.view)

        setStatusbarTranslucent(true)
        setStatusbarColor(Color.TRANSPARENT)
    }

    /**
     * These are assigned inside init above; lateinit fields have no initializer, so the later
     * declarations do not reset them.
     */
    lateinit var backgroundImageView: VenueBackgroundImageView
    lateinit var audioPlayerView: AudioPlayerView
    lateinit var trackRecyclerView: RecyclerView

    private fun ViewGroup.playlistTracksRecyclerView(init: RecyclerView.() -> Unit = {}): RecyclerView {
        // The list is vertical and not reversed, with 1dp dividers; the caller's init runs last,
        // so it can change these settings.
        return recyclerView {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            addItemDecoration(HorizontalDividerItemDecoration.Builder(context).size(context.dip(1)).build())

            init()
        }
    }

    // Keeps the toolbar below the translucent status bar
    override fun updateStatusBarView(windowInsets: WindowInsets?) {
        super.updateStatusBarView(windowInsets)
        // With no insets the margin falls back to 0; an inset top of 63 pixels gives a top margin
        // of 63 pixels.
        toolbar?.lparamsMargin?.topMargin = windowInsets?.systemWindowInsetTop ?: 0
        // A margin change takes effect only after a new layout pass.
        toolbar?.requestLayout()
    }
}
