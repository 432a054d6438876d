/*
 * Builds the artist dashboard screen in code with Anko: a column holding a toolbar and a
 * pull-to-refresh area, where an empty-state message and the artist list share one frame. The
 * public lateinit fields are assigned while this layout is built in init, so they can be used only
 * after construction. Once the layout is handed to the base class, the status bar is made
 * translucent and transparent, and updateStatusBarView then stretches the toolbar under it.
 */
package com.selvalia.timesquare.screens.dashboard

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.flexibledivider.HorizontalDividerItemDecoration
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.screens.base.BaseScreenView
import nl.selvalia.selvalia_extensions.attrDimen
import nl.selvalia.selvalia_extensions.color
import nl.selvalia.selvalia_extensions.dipf
import org.jetbrains.anko.AnkoContextImpl
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.support.v4.swipeRefreshLayout
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class ArtistListScreenView(context: Context) : BaseScreenView(context) {
    /**
     * Assigned inside init; emptyTextView sits behind recyclerView in the same frame, and nothing
     * in this class switches their visibility.
     */
    lateinit var recyclerView: RecyclerView
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var emptyTextView: TextView

    init {
        // The root stays transparent so only the inner column's background colour is drawn.
        backgroundColor = Color.TRANSPARENT
        // The layout is built detached and handed to setupView
        val ui = AnkoContextImpl(context, context, false)
        ui.verticalLayout {
            backgroundColorResource = R.color.background
            toolbar {
                id = R.id.toolbar
                backgroundResource = R.color.navigation_bar
                setTitleTextColor(context.getColor(R.color.text))
                elevation = dipf(8f)
            }.lparamsMargin(width = matchParent, height = context.attrDimen(R.attr.actionBarSize))

            // SwipeRefreshLayout takes a single child, so the empty text and the list are wrapped
            // together in one frameLayout.
            swipeRefreshLayout = swipeRefreshLayout {
                frameLayout {
                    emptyTextView = textView(R.string.dashboardscreen_artists_empty) {
                        gravity = Gravity.CENTER
                        textSize = 16f
                        textColorResource = R.color.text
                    }.lparams(width = matchParent, height = wrapContent) { topMargin = dip(40) }

                    recyclerView = artistRecyclerView {
                        (itemAnimator as? SimpleItemAnimator)?.apply {
                            // With change animations off, an item updated in place is rebound
                            // without the default cross-fade.
                            supportsChangeAnimations = false
                        }
                        addItemDecoration(
                                HorizontalDividerItemDecoration.Builder(context)
                                        .size(dip(1))
                                        .color(context.color(R.color.yellow_divider))
                                        .build()
                        )
                    }.lparams(width = matchParent, height = matchParent)

                }
            }.lparams(width = matchParent, height = matchParent)

        }.lparamsMargin(width = matchParent, height = matchParent)

        setupView(ui.view)
        setStatusbarTranslucent(true)
        setStatusbarColor(Color.TRANSPARENT)
    }

    override fun updateStatusBarView(windowInsets: WindowInsets?) {
        super.updateStatusBarView(windowInsets)

        // The toolbar grows by the top inset and pads its content down by the same amount; e.g. an
        // action bar of 168px and an inset of 72px give a 240px toolbar with 72px top padding,
        // while null insets leave it at the plain bar height.
        toolbar?.lparamsMargin?.height =
                context.attrDimen(R.attr.actionBarSize) + (windowInsets?.systemWindowInsetTop ?: 0)
        toolbar?.setPadding(0, windowInsets?.systemWindowInsetTop ?: 0, 0, 0)
        toolbar?.requestLayout()
    }

    /**
     * Creates a vertical list with a default 1dp divider; the caller's init block runs last, so
     * its decorations are added after that divider.
     */
    private fun ViewGroup.artistRecyclerView(init: RecyclerView.() -> Unit = {}) = recyclerView {
        val orientation = LinearLayoutManager.VERTICAL
        layoutManager = LinearLayoutManager(context, orientation, false)

        addItemDecoration(
                HorizontalDividerItemDecoration.Builder(context)
                        .size(dip(1))
                        .build()
        )

        init()
    }.lparamsMargin(width = matchParent, height = matchParent)

}
