/*
 * Builds the venue info screen as an Anko view tree: a vertical stack of the venue toolbar, a
 * one-dip border line and a pull-to-refresh container that holds a list with an empty-state label
 * behind it. The views are created in init and stored in the lateinit fields, so callers can fill
 * the list, react to refresh and show or hide the label. The status bar is made translucent and
 * transparent, and updateStatusBarView then moves the toolbar below the top window inset.
 */
package com.selvalia.timesquare.screens.venue.info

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
import com.selvalia.timesquare.screens.base.BaseScreenView
import com.selvalia.timesquare.screens.venue.general.VenueAppToolbar

import org.jetbrains.anko.UI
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

class VenueInfoScreenView(context: Context) : BaseScreenView(context) {

    lateinit var recyclerView: RecyclerView
    lateinit var venueAppToolbar: VenueAppToolbar
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var emptyListTextView: TextView

    /**
     * Moves the base class's toolbar down by the top window inset, or by 0 when no insets are
     * given; for example, a 24px inset gives a 24px top margin.
     */
    override fun updateStatusBarView(windowInsets: WindowInsets?) {
        super.updateStatusBarView(windowInsets)

        val layoutParams = toolbar?.lparamsMargin
        layoutParams?.topMargin = windowInsets?.systemWindowInsetTop ?: 0
        // Changing the margin on the existing params does not start a layout pass on its own, so a
        // new layout is requested here.
        toolbar?.requestLayout()
    }

    init {
        backgroundColor = Color.TRANSPARENT
        val ui = context.UI {
            frameLayout {
                verticalLayout {
                    // The toolbar is created with the context of this layout
                    venueAppToolbar = ankoView({ VenueAppToolbar(this@verticalLayout.context) }, 0) {
                    }
                    view {
                        backgroundColorResource = R.color.venue_toolbar_border
                    }.lparams(matchParent, dip(1))
                    swipeRefreshLayout = swipeRefreshLayout {
                        frameLayout {
                            // This label is added before the list inside the same FrameLayout, and
                            // the list also fills the frame, so the list is drawn on top of the
                            // label.
                            emptyListTextView = textView {
                                gravity = Gravity.CENTER
                                textColor = Color.WHITE
                                text = context.getString(R.string.no_info)
                            }.lparamsMargin(matchParent, matchParent)
                            recyclerView = recyclerView {
                                (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
                                layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                                // Dividers are 1dp high and inset by 16dp, and one is drawn after
                                // the last row too.
                                addItemDecoration(HorizontalDividerItemDecoration.Builder(context).size(dip(1)).showLastDivider().margin(dip(16)).build())
                            }.lparamsMargin(matchParent, matchParent)

                        }.lparamsMargin(matchParent, matchParent)
                    }.lparams(matchParent, matchParent)
                }
            }.lparamsMargin(matchParent, matchParent)
        }

        setupView(ui.view)
        setStatusbarTranslucent(true)
        statusbarColor = Color.TRANSPARENT
    }
}
