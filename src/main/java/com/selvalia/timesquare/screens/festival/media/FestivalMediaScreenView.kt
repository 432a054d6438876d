/*
 * Builds the festival media screen in code with Anko: a FestivalAppToolbar above a pull-to-refresh
 * area that stacks an empty-list message, a vertical RecyclerView and a rotated battery badge. The
 * lateinit fields are assigned while the tree is built, so other code may touch them only after
 * construction finishes. The badge starts GONE. The screen turns the status bar translucent and
 * transparent, and updateStatusBarView then pushes the base class's toolbar down by the top system
 * inset.
 */
package com.selvalia.timesquare.screens.festival.media

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.RotateLayout
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.screens.base.BaseScreenView
import com.selvalia.timesquare.screens.festival.general.FestivalAppToolbar

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.support.v4.swipeRefreshLayout
import org.jetbrains.anko.dip

class FestivalMediaScreenView(context: Context) : BaseScreenView(context) {

    lateinit var emptyListTextView: TextView
    lateinit var recyclerView: RecyclerView
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var festivalAppToolbar: FestivalAppToolbar
    lateinit var greenEnvironmentBattery: View
    lateinit var greenEnvironmentBatteryTextView: TextView

    init {
        setBackgroundColor(Color.TRANSPARENT)
        // The root frameLayout built on this context becomes ui.view, which is passed to setupView
        // below.
        val ui = AnkoContext.createReusable(context, context)

        ui.frameLayout {
            verticalLayout {
                // Theme id 0 means the toolbar is created without a theme override.
                festivalAppToolbar = ankoView({ FestivalAppToolbar(this.context) }, 0) {}

                swipeRefreshLayout = swipeRefreshLayout {

                    // This FrameLayout overlays its children; a later child is drawn over an
                    // earlier one, so the empty message sits beneath the list.
                    frameLayout {

                                emptyListTextView = textView {
                                    gravity = Gravity.CENTER
                                    text = context.getString(R.string.no_media)
                                    textColor = Color.WHITE
                                }.lparamsMargin(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

                                // Turning off change animations stops rows from cross-fading when
                                // they are notified as changed; the safe cast skips this if the
                                // animator is absent or of another type.
                                recyclerView = recyclerView {
                                    (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
                                    layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                                }.lparamsMargin(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

                        // Battery badge rotated along the right edge, hidden until needed
                        ankoView({ RotateLayout(it) }, 0) {
                            setAngle(90)

                            val greenSustainabilityLayout = frameLayout {
                                backgroundColorResource = R.color.greenBackgroundColor
                                horizontalPadding = context.dip(30)
                                verticalPadding = context.dip(10)
                                // GONE keeps the badge from taking any space until code elsewhere
                                // makes greenEnvironmentBattery visible.
                                visibility = View.GONE

                                greenEnvironmentBatteryTextView = textView {
                                    typeface = Typeface.DEFAULT_BOLD
                                    textSize = 16f
                                    textColor = Color.WHITE
                                }.lparams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            }

                            // greenEnvironmentBattery points to the padded green frame, not the
                            // text, so one visibility change shows or hides the whole badge.
                            greenEnvironmentBattery = greenSustainabilityLayout.lparamsMargin()

                        }.lparams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
                            // Pins the rotated badge to the vertical centre of the right edge,
                            // over the list.
                            gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
                        }

                    }.lparamsMargin(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)


                }.lparams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
        }
                .lparamsMargin(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        setupView(ui.view)

        // With the status bar translucent and transparent, the layout can extend beneath it, which
        // is why updateStatusBarView moves the toolbar down.
        setStatusbarTranslucent(true)
        setStatusbarColor(Color.TRANSPARENT)
    }

    /**
     * A null insets value gives a top margin of 0. requestLayout is needed for the new margin to
     * take effect.
     */
    override fun updateStatusBarView(windowInsets: WindowInsets?) {
        super.updateStatusBarView(windowInsets)
        toolbar?.lparamsMargin?.topMargin = windowInsets?.systemWindowInsetTop ?: 0
        toolbar?.requestLayout()
    }

}
