/*
 * Builds the artist info screen: a toolbar, a one-pixel border line, and a pull-to-refresh
 * container below them. Inside that container, an empty-state message and a vertical list fill the
 * same frame. The whole tree is built inside an Anko context during construction, handed to
 * setupView, and then the status bar is made translucent and transparent. When window insets
 * arrive, updateStatusBarView pushes the inherited toolbar down by the top inset so it sits below
 * the status bar.
 */
package com.selvalia.timesquare.screens.artist.info

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.WindowInsets
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.flexibledivider.HorizontalDividerItemDecoration
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.screens.artist.general.ArtistAppToolbar
import com.selvalia.timesquare.screens.base.BaseScreenView

import org.jetbrains.anko.AnkoContextImpl
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.support.v4.swipeRefreshLayout
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view

@SuppressLint("ViewConstructor")
class ArtistInfoScreenView(context: Context) : BaseScreenView(context) {
    /**
     * Each of these four fields is assigned inside the init builder, so they can be read once the
     * constructor returns.
     */
    lateinit var artistAppToolbar: ArtistAppToolbar
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var emptyListTextView: TextView
    lateinit var recyclerView: RecyclerView

    init {

        backgroundColor = Color.TRANSPARENT

        // The layout is built in a detached Anko context and handed to setupView afterwards
        val ankoContext = AnkoContextImpl(context, context, false)

        // This outer frame becomes ankoContext.view, the root passed to setupView.
        ankoContext.frameLayout {
            verticalLayout {

                // With theme 0, the toolbar is created with the builder's own context and no extra
                // theme wrapper.
                artistAppToolbar = ankoView({ ArtistAppToolbar(this.context) }, theme = 0) {
                }

                view {
                    backgroundColorResource = R.color.artist_toolbar_border
                }.lparams(width = matchParent, height = dip(1))

                swipeRefreshLayout = swipeRefreshLayout {
                    frameLayout {
                        // The message and the list both match the frame, so they overlap, and the
                        // list, added later, draws on top of the message.
                        emptyListTextView = textView {
                            gravity = Gravity.CENTER
                            text = context.getString(R.string.no_info)
                            textColor = Color.WHITE
                        }.lparamsMargin(matchParent, matchParent)

                        recyclerView = recyclerView {

                            (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

                            // The list is vertical and not reversed, so the first item is at the
                            // top.
                            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

                            // Dividers are 1dp thick and inset 16dp on both sides, and one is also
                            // drawn after the last item.
                            HorizontalDividerItemDecoration.Builder(context)
                                    .size(dip(1))
                                    .showLastDivider()
                                    .margin(dip(16))
                                    .build()
                                    .let (::addItemDecoration)

                        }.lparamsMargin(matchParent, matchParent)

                    }.lparamsMargin(matchParent, matchParent)
                }.lparams(matchParent, matchParent)
            }
        }.lparamsMargin(matchParent, matchParent)

        setupView(ankoContext.view)
        statusbarTranslucent = true
        statusbarColor = Color.TRANSPARENT

    }

    override fun updateStatusBarView(windowInsets: WindowInsets?) {
        super.updateStatusBarView(windowInsets)

        // The top margin equals the system window top inset; for example, a 24px inset gives a
        // 24px margin, and null insets give 0.
        toolbar?.lparamsMargin?.topMargin = windowInsets?.systemWindowInsetTop ?: 0
        // A margin change has no visible effect until the next layout pass, so one is requested
        // here.
        toolbar?.requestLayout()

    }

}
