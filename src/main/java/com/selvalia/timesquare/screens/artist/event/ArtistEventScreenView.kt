/*
 * Builds the artist events screen in code with Anko: a toolbar, a row of two equal tabs for
 * upcoming and past events, a thin border line, and a frame that layers a centred message under a
 * vertical list with row dividers. The public lateinit fields are assigned while the layout is
 * built in init, so callers can fill the list, set the message and switch tabs once the view is
 * constructed. The built tree is passed to setupView, and the status bar is made translucent and
 * transparent. updateStatusBarView then keeps the toolbar clear of the top system inset.
 */
package com.selvalia.timesquare.screens.artist.event

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.WindowInsets
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.flexibledivider.HorizontalDividerItemDecoration
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.screens.artist.general.ArtistAppToolbar
import com.selvalia.timesquare.screens.base.BaseScreenView

import org.jetbrains.anko.UI
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view

class ArtistEventScreenView(context: Context) : BaseScreenView(context) {
    lateinit var upcomingTabView: ArtistEventTabView
    lateinit var pastTabView: ArtistEventTabView

    lateinit var artistEventsRecyclerView: RecyclerView

    lateinit var emptyListTextView: TextView

    init {
        backgroundColor = Color.TRANSPARENT

        // context.UI builds the tree inside an AnkoContext, and ui.view is the root vertical
        // layout that is handed on below.
        val ui = context.UI {
            verticalLayout {
                // The toolbar is built with the layout's own context
                ankoView({ ArtistAppToolbar(this@verticalLayout.context) }, theme = 0) {
                }

                linearLayout {
                    // Width 0 with weight 1 on both tabs makes them split the 50dp row evenly.
                    // Both start with their underline hidden until setActive is called.
                    upcomingTabView = artistEventTabView {
                        titleTextView.textResource = R.string.upcoming
                    }.lparams(width = 0, height = matchParent, weight = 1f)

                    pastTabView = artistEventTabView {
                        titleTextView.textResource = R.string.past
                    }.lparams(width = 0, height = matchParent, weight = 1f)
                }.lparams(width = matchParent, height = dip(50))

                // A 1dp strip in the toolbar border colour that separates the tabs from the
                // content.
                view {
                    backgroundColorResource = R.color.artist_toolbar_border
                }.lparams(width = matchParent, height = dip(1))

                frameLayout {
                    // The message is added first, so the list, added later to the same
                    // FrameLayout, is drawn on top of it. No text is set here, so it stays blank
                    // until a caller sets it.
                    emptyListTextView = textView {
                        gravity = Gravity.CENTER
                        textColor = Color.WHITE
                    }.lparams(width = matchParent, height = matchParent)

                    artistEventsRecyclerView = recyclerView {
                        // Vertical and not reversed, so rows start at the top.
                        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                        // Puts a 1dp horizontal divider between list rows.
                        addItemDecoration(HorizontalDividerItemDecoration.Builder(context)
                                .size(dip(1))
                                .build())
                    }.lparams(width = matchParent, height = matchParent)

                }.lparams(width = matchParent, height = matchParent)

            }.lparamsMargin(width = matchParent, height = matchParent)
        }

        setupView(ui.view)
        // The window draws under the status bar here, which is why the toolbar needs the inset
        // margin applied in updateStatusBarView.
        statusbarTranslucent = true
        statusbarColor = Color.TRANSPARENT
    }

    // Moves the toolbar below the status bar inset
    override fun updateStatusBarView(windowInsets: WindowInsets?) {
        super.updateStatusBarView(windowInsets)

        // With null insets the margin falls back to 0. An inset of 63 px gives a top margin of 63
        // px.
        toolbar?.lparamsMargin?.topMargin = windowInsets?.systemWindowInsetTop ?: 0
        // A changed margin only takes effect on the next layout pass, so one is requested.
        toolbar?.requestLayout()
    }
}
