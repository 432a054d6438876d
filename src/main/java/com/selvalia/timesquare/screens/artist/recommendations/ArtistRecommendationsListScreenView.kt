/*
 * Builds the artist recommendations layout in code with Anko. A full-size artist background image
 * sits at the bottom, a colored overlay lies above it, and a vertical column on top holds the
 * toolbar and a vertical list with 1dp dividers. The frame goes to setupView, and the status bar
 * is made translucent and transparent so the background draws behind it. When window insets
 * arrive, the toolbar is pushed down by the top system inset.
 */
package com.selvalia.timesquare.screens.artist.recommendations

import android.content.Context
import android.graphics.Color
import android.view.WindowInsets

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.flexibledivider.HorizontalDividerItemDecoration
import com.selvalia.timesquare.extensions.artistBackgroundImageView
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.screens.artist.general.ArtistAppToolbar
import com.selvalia.timesquare.screens.artist.general.ArtistBackgroundImageView
import com.selvalia.timesquare.screens.base.BaseScreenView

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view

class ArtistRecommendationsListScreenView(context: Context) : BaseScreenView(context) {
    /**
     * Both lateinit fields are assigned inside init while the layout is built, and
     * ArtistRecommendationsListScreen reads them afterwards.
     */
    lateinit var backgroundImageView: ArtistBackgroundImageView
    lateinit var recyclerView: RecyclerView

    init {
        val ui = AnkoContext.create(context)

        val layout = ui.frameLayout() {
            backgroundImageView = artistBackgroundImageView(R.drawable.default_background) { }
                    .lparams(matchParent, matchParent)

            // Children of a frame layout stack in the order they are added, so this overlay covers
            // the image and stays beneath the toolbar and list.
            view {
                backgroundColorResource = R.color.festival_background_overlay
            }.lparams(matchParent, matchParent)

            verticalLayout {
                val toolbar = ArtistAppToolbar(this.context)
                addView(toolbar)

                recyclerView = recyclerView {
                    layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                    // Each row gets a 1dp divider, and showLastDivider adds one after the final
                    // row too.
                    addItemDecoration(HorizontalDividerItemDecoration.Builder(context)
                            .size(dip(1))
                            .showLastDivider()
                            .build())
                }.lparams(matchParent, matchParent)
            }

        }
        layout.lparamsMargin(matchParent, matchParent)

        setupView(layout)

        setStatusbarTranslucent(true)
        setStatusbarColor(Color.TRANSPARENT)
    }

    override fun updateStatusBarView(windowInsets: WindowInsets?) {
        super.updateStatusBarView(windowInsets)

        // The top margin becomes the system top inset, or 0 when no insets are given, and
        // requestLayout makes the changed margin take effect.
        toolbar?.lparamsMargin?.topMargin = windowInsets?.systemWindowInsetTop ?: 0

        toolbar?.requestLayout()
    }
}
