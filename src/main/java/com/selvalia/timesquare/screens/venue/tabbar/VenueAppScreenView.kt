/*
 * Builds the venue screen's view tree in code with Anko. A background image sits under a color
 * overlay. A relative layout stacks a content container above a 1dp divider, which sits above a
 * bottom tab bar. A toolbar, a hidden deep-link info panel and a hidden progress wheel follow, and
 * later children of the frame layout draw on top of earlier ones. The finished frame layout goes
 * to the base class through setupView. Window insets then push the base class's toolbar below the
 * status bar.
 */
package com.selvalia.timesquare.screens.venue.tabbar

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.ProgressWheel
import com.selvalia.timesquare.customviews.TSTabBarView
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.extensions.progressWheel
import com.selvalia.timesquare.extensions.venueBackgroundImageView
import com.selvalia.timesquare.screens.base.BaseScreenView
import com.selvalia.timesquare.screens.venue.general.VenueAppToolbar
import com.selvalia.timesquare.screens.venue.general.VenueBackgroundImageView

import nl.selvalia.selvalia_extensions.font

import org.jetbrains.anko.*
import org.jetbrains.anko.custom.ankoView

class VenueAppScreenView(context: Context) : BaseScreenView(context) {
    /**
     * All five views are assigned while the init block builds the tree.
     */
    lateinit var tabBarView: TSTabBarView
    lateinit var containerView: FrameLayout
    lateinit var backgroundImageView: VenueBackgroundImageView
    lateinit var deeplinkInfoLinearLayout: DeepLinkInfoLinearLayout
    lateinit var progressWheel: ProgressWheel

    init {
        // AnkoContext.create builds views without attaching them, and its view property is the
        // first top-level view created, here the outer frame layout.
        with(AnkoContext.create(context)) {
            frameLayout {
                backgroundImageView = venueBackgroundImageView(R.drawable.default_background) {}.lparams(matchParent, matchParent)
                view { backgroundColorResource = R.color.venue_background_overlay }.lparams(matchParent, matchParent)
                relativeLayout {
                    tabBarView = ankoView({ TSTabBarView(it) }, theme = 0) {
                        // The divider's above(tabBarView) rule resolves through this id, so the
                        // tab bar needs one before that rule is applied.
                        id = R.id.festival_navigation
                    }.lparams(matchParent) { alignParentBottom() }

                    view {
                        id = R.id.venue_navigation_divider
                        backgroundColorResource = R.color.festival_tabbar_border
                    }.lparams(matchParent, dip(1)) { above(tabBarView) }
                    // With matchParent height and the above rule, the container stretches from the
                    // top of the relative layout down to the divider.
                    containerView = frameLayout {
                        id = R.id.venue_container
                    }.lparams(matchParent, matchParent) { above(R.id.venue_navigation_divider) }
                }.lparams(matchParent, matchParent)

                // The toolbar is built on the frame layout's own context, not the wrapped one
                ankoView({ VenueAppToolbar(this.context) }, theme = 0) {}
                // Added after the relative layout so that, once made visible, it covers both the
                // content and the tab bar.
                deeplinkInfoLinearLayout = deeplinkInfoLinearLayout().lparams(matchParent, matchParent)

                // Added last, so the wheel draws over every other child while it is visible.
                progressWheel = progressWheel {
                    visibility = View.GONE
                }
            }.lparamsMargin(matchParent, matchParent)

            // Hands the finished frame layout to the base class.
            setupView(this.view)
        }
        setStatusbarTranslucent(true)
        setStatusbarColor(Color.TRANSPARENT)
    }

    override fun updateStatusBarView(windowInsets: WindowInsets?) {
        super.updateStatusBarView(windowInsets)
        // With null insets the margin falls back to 0. With a 63 px top inset, the toolbar starts
        // 63 px down.
        toolbar?.lparamsMargin?.topMargin = windowInsets?.systemWindowInsetTop ?: 0
        // Changing the layout params object in place does not trigger a new layout pass on its
        // own.
        toolbar?.requestLayout()
    }

    class DeepLinkInfoLinearLayout(context: Context) : _LinearLayout(context) {
        var logoImageView: ImageView
        var titleTextView: TextView
        var textTextView: TextView
        var buttonTextView: TextView

        init {
            // The panel starts hidden, and its children stack vertically and centered on the
            // accent background.
            this.visibility = View.GONE
            backgroundColorResource = R.color.colorAccent
            orientation = VERTICAL
            gravity = Gravity.CENTER
            logoImageView = imageView(R.drawable.ts_logo_white)
                .lparams(dip(100), dip(100)) {
                }

            titleTextView = textView(context.getString(R.string.splash_deeplink_title)) {
                typeface = Typeface.DEFAULT_BOLD
                textColorResource = R.color.splash_screen_info
                textSize = 26f

            }.lparamsMargin(wrapContent, wrapContent) {
                topMargin = dip(20)
            }
            textTextView = textView(context.getString(R.string.splash_deeplink_venue_text)) {
                textColorResource = R.color.splash_screen_info
                gravity = Gravity.CENTER
                textSize = 20f
            }.lparamsMargin(wrapContent, wrapContent) {
                horizontalMargin = dip(40)
                bottomMargin = dip(30)
                topMargin = dip(10)
            }
            buttonTextView = textView(context.getString(R.string.tooltip_ok)) {
                backgroundColor = Color.WHITE
                isAllCaps = true
                typeface = context.font(R.font.montserrat_bold)
                textSize = 26f
                verticalPadding = dip(10)
                horizontalPadding = dip(40)
                textColorResource = R.color.splash_screen_info
            }.lparams(wrapContent, wrapContent)
        }
    }

    /**
     * Lets the screen's layout add this panel with the same builder-style call as Anko's own
     * widgets, and the init block defaults to doing nothing.
     */
    private fun ViewGroup.deeplinkInfoLinearLayout(init: DeepLinkInfoLinearLayout.() -> Unit = {}): DeepLinkInfoLinearLayout {
        return ankoView({ DeepLinkInfoLinearLayout(it) }, theme = 0, init = init)
    }

}
