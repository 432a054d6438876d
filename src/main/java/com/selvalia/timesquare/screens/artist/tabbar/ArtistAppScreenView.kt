/*
 * Builds the artist section's root view in code with Anko. A full-screen frame stacks, in drawing
 * order, a background image, a tinted overlay, and a relative layout that holds the content
 * container above a one-dip divider and the bottom tab bar; after these come the toolbar, a hidden
 * deep-link info panel and a hidden progress wheel. The finished tree goes to setupView, and the
 * status bar is made translucent and transparent. Once that is done, updateStatusBarView moves the
 * toolbar down by the top window inset. The nested panel class lays out a centred logo, title,
 * text and button.
 */
package com.selvalia.timesquare.screens.artist.tabbar

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.ProgressWheel
import com.selvalia.timesquare.customviews.TSTabBarView
import com.selvalia.timesquare.extensions.artistBackgroundImageView
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.extensions.progressWheel
import com.selvalia.timesquare.screens.artist.general.ArtistAppToolbar
import com.selvalia.timesquare.screens.artist.general.ArtistBackgroundImageView
import com.selvalia.timesquare.screens.base.BaseScreenView

import nl.selvalia.selvalia_extensions.font

import org.jetbrains.anko.AnkoContextImpl
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.above
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class ArtistAppScreenView(context: Context) : BaseScreenView(context) {

  lateinit var deeplinkInfoLinearLayout: DeepLinkInfoLinearLayout
  lateinit var backgroundImageView: ArtistBackgroundImageView
  lateinit var containerView: FrameLayout
  lateinit var tabBarView: TSTabBarView
  lateinit var tabBarDividerView: View

  lateinit var progressWheel: ProgressWheel

  /**
   * Sets the toolbar's top margin to the top window inset so it sits below the translucent status
   * bar. For example, an inset of 72 px gives a 72 px margin. Null insets give 0, and a null
   * toolbar skips both steps. requestLayout is needed because changing a margin alone starts no
   * new layout pass.
   */
  override fun updateStatusBarView(windowInsets: WindowInsets?) {
    super.updateStatusBarView(windowInsets)

    toolbar?.lparamsMargin?.topMargin = windowInsets?.systemWindowInsetTop ?: 0
    toolbar?.requestLayout()
  }

  init {
    // Passing false means the tree is not set as an activity's content view; instead it is read
    // back through ui.view and passed to setupView.
    val ui = AnkoContextImpl(context, context, false)
    with(ui) {
      frameLayout {
        backgroundImageView = artistBackgroundImageView(R.drawable.default_background) {}
            .lparams(width = matchParent, height = matchParent)

        view {
          backgroundColorResource = R.color.artist_background_overlay
        }.lparams(width = matchParent, height = matchParent)

        relativeLayout {

          // The tab bar is created first so that its id exists when the divider below is placed
          // with above(tabBarView).
          tabBarView = ankoView({ TSTabBarView(it) }, theme = 0) {
            id = R.id.festival_navigation
          }.lparams(width = matchParent) {
            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
          }

          // RelativeLayout rules refer to ids, so the divider needs its id for the container's
          // ABOVE rule.
          tabBarDividerView = view {
            id = R.id.artist_navigation_divider
            backgroundColorResource = R.color.festival_tabbar_border
          }.lparams(width = matchParent, height = dip(1)) {
            above(tabBarView)
          }

          // Fills all height left above the divider; matchParent height is trimmed by the ABOVE
          // rule.
          containerView = frameLayout {
            id = R.id.artist_container
          }.lparams(width = matchParent, height = matchParent) {
            addRule(RelativeLayout.ABOVE, R.id.artist_navigation_divider)
          }

        }.lparams(width = matchParent, height = matchParent)

        // The toolbar is built with the frame layout's own context
        ankoView({ ArtistAppToolbar(this@frameLayout.context) }, theme = 0) {}

        // Added after the toolbar, so when made visible it draws over the toolbar and all the
        // content.
        deeplinkInfoLinearLayout = deeplinkInfoLinearLayout()
            .lparams(width = matchParent, height = matchParent)

        // Starts hidden and has no explicit layout params, so it takes the frame's defaults.
        progressWheel = progressWheel {
          visibility = View.GONE
        }

      }.lparamsMargin(matchParent, matchParent)
    }
    setupView(ui.view)

    // With a translucent status bar the frame draws underneath it, which is why the toolbar is
    // offset in updateStatusBarView.
    setStatusbarTranslucent(true)
    setStatusbarColor(Color.TRANSPARENT)
  }

  /**
   * Lets the panel be added inside an Anko layout block like a built-in view; theme 0 applies no
   * theme override.
   */
  private fun ViewGroup.deeplinkInfoLinearLayout(init: DeepLinkInfoLinearLayout.() -> Unit = {}): DeepLinkInfoLinearLayout =
      ankoView({ DeepLinkInfoLinearLayout(it) }, theme = 0, init = init)

  /**
   * Starts GONE, stacking its children vertically and centred on the accent colour. Its views are
   * public vars so they can be changed after construction.
   */
  class DeepLinkInfoLinearLayout(context: Context) : _LinearLayout(context) {

    var logoImageView: ImageView
    var titleTextView: TextView
    var textTextView: TextView
    var buttonTextView: TextView

    init {
      visibility = View.GONE
      orientation = LinearLayout.VERTICAL
      gravity = Gravity.CENTER
      backgroundColorResource = R.color.colorAccent

      logoImageView = imageView {
        setImageResource(R.drawable.ts_logo_white)
      }.lparams(width = dip(100), height = dip(100))

      titleTextView = textView {
        text = context.getString(R.string.splash_deeplink_title)
        typeface = Typeface.DEFAULT_BOLD
        textColorResource = R.color.splash_screen_info
        textSize = 26f
      }.lparamsMargin(wrapContent, wrapContent) {
        topMargin = dip(20)
      }

      textTextView = textView {
        gravity = Gravity.CENTER
        text = context.getString(R.string.splash_deeplink_artist_text)
        textColorResource = R.color.splash_screen_info
        textSize = 20f
      }.lparamsMargin(wrapContent, wrapContent) {
        horizontalMargin = dip(40)
        bottomMargin = dip(30)
        topMargin = dip(10)
      }

      // The button is a padded TextView with a white background rather than a Button widget.
      buttonTextView = textView {
        backgroundColor = Color.WHITE
        isAllCaps = true
        text = context.getString(R.string.tooltip_ok)
        typeface = context.font(R.font.montserrat_bold)
        textSize = 26f

        verticalPadding = dip(10)
        horizontalPadding = dip(40)
        textColorResource = R.color.splash_screen_info
      }.lparams(width = wrapContent, height = wrapContent)

    }

  }

}
