/*
 * Builds the settings screen's view tree in code with Anko. A full-size festival background image
 * sits at the bottom, with a tinted overlay above it, then a vertical stack of toolbar and list on
 * top. The image view and the RecyclerView are kept in properties so the screen can set the
 * festival and the adapter. The status bar is translucent, so the toolbar gets a top margin equal
 * to the system inset.
 */
package com.selvalia.timesquare.screens.festival.home

import android.content.Context
import android.graphics.Color
import android.view.WindowInsets

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.festivalBackgroundImageView
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.screens.base.BaseScreenView
import com.selvalia.timesquare.screens.festival.general.FestivalAppToolbar
import com.selvalia.timesquare.screens.festival.general.FestivalBackgroundImageView

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view

class FestivalSettingsScreenView(context: Context) : BaseScreenView(context) {
    lateinit var backgroundImageView: FestivalBackgroundImageView
    lateinit var recyclerView: RecyclerView

    init {
        backgroundColor = Color.TRANSPARENT
        // The Anko context builds the tree off-screen, and setupView then attaches its root view.
        val ankoContext = AnkoContext.create(context, context)
        ankoContext.apply {
            frameLayout {
                this@FestivalSettingsScreenView.backgroundImageView = festivalBackgroundImageView()
                        .lparams(width = matchParent, height = matchParent)

                // Children of a FrameLayout draw in the order they are added, so this tint lies
                // over the image and under the toolbar and list.
                view {
                    backgroundColorResource = R.color.festival_background_overlay
                }.lparams(width = matchParent, height = matchParent)

                verticalLayout {
                    ankoView({ FestivalAppToolbar(this@verticalLayout.context) }, theme = 0) {}

                    this@FestivalSettingsScreenView.recyclerView = recyclerView {
                        // The list scrolls vertically, one setting or partner per row.
                        layoutManager = LinearLayoutManager(context)
                    }.lparams(width = matchParent, height = matchParent)
                }.lparams(width = matchParent, height = matchParent)
            }.lparamsMargin(matchParent, matchParent)
        }
        setupView(ankoContext.view)

        // With a translucent, transparent status bar, the background image shows behind it.
        setStatusbarTranslucent(true)
        setStatusbarColor(Color.TRANSPARENT)
    }

    override fun updateStatusBarView(windowInsets: WindowInsets?) {
        super.updateStatusBarView(windowInsets)

        // With a 24px top inset, the toolbar starts 24px down, below the status bar. Null insets
        // give a margin of 0, and requestLayout applies the new margin.
        toolbar?.lparamsMargin?.topMargin = windowInsets?.systemWindowInsetTop ?: 0
        toolbar?.requestLayout()
    }

}
