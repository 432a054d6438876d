/*
 * Builds a full-screen layout in code with the Anko DSL: a cropped background image under a
 * vertical stack of a toolbar, a banner, two number-and-unit columns side by side, a second banner
 * and a scrolling title and body. The text views are kept in lateinit fields so callers can fill
 * in text after construction, since the constructor sets none. The finished tree goes to
 * setupView, and the status bar is made translucent and transparent so content draws behind it.
 * updateStatusBarView then moves the base class's toolbar down by the top window inset.
 */
package com.selvalia.timesquare.screens.festival.media

import android.content.Context
import android.graphics.Color
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.WindowInsets
import android.widget.ImageView
import android.widget.TextView

import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.screens.base.BaseScreenView

import nl.selvalia.selvalia_extensions.attrDimen
import nl.selvalia.selvalia_extensions.font
import nl.selvalia.selvalia_extensions.setLineSpacingMult

import org.jetbrains.anko.AnkoContextImpl
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.linkTextColor
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.support.v4.space

class GreenEnvironmentScreenView(context : Context) : BaseScreenView(context) {
    /**
     * All of these are assigned inside the init builder, so they are set once construction
     * returns; reading one earlier would throw.
     */
    lateinit var banner1TextView : TextView
    lateinit var banner2TextView : TextView
    lateinit var textTextView : TextView
    lateinit var titleTextView : TextView
    lateinit var number1TextView: TextView
    lateinit var unit1TextView: TextView
    lateinit var number2TextView: TextView
    lateinit var unit2TextView: TextView
    lateinit var backgroundImageView: ImageView

    init {
        // The false flag keeps the built view from being set as any content view; it is attached
        // only through setupView below.
        val ankoContext = AnkoContextImpl(context, context, false)
        ankoContext.frameLayout {
            // Added first in the frame, so it is drawn beneath the vertical stack; matchParent
            // both ways with CENTER_CROP fills the screen and crops any overflow.
            backgroundImageView = imageView {
                scaleType = ImageView.ScaleType.CENTER_CROP
                setImageResource(R.drawable.green_background)
            }.lparams(matchParent, matchParent)

            verticalLayout {
                // Height comes from the theme's actionBarSize attribute, so it matches a standard
                // action bar.
                toolbar {
                    id = R.id.toolbar
                    backgroundResource = R.color.navigation_bar
                    setTitleTextColor(this.context.getColor(R.color.text))

                    // This later assignment replaces the navigation_bar background, leaving the
                    // toolbar transparent over the image.
                    backgroundResource = R.color.transparent
                }.lparamsMargin(matchParent, this.context.attrDimen(R.attr.actionBarSize))

                banner1TextView = textView {
                    gravity = Gravity.CENTER_HORIZONTAL
                    typeface = context.font(R.font.montserrat_bold)
                    textSize = 17F
                    textColor = Color.WHITE
                }.lparams(matchParent, wrapContent) { topMargin = dip(30) }

                // The row wraps its content and is centred horizontally, so each column is as wide
                // as its wider text and the pair stays centred.
                linearLayout {
                    verticalLayout {
                        number1TextView = textView {
                            gravity = Gravity.CENTER_HORIZONTAL
                            typeface = context.font(R.font.montserrat_bold)
                            textSize = 30F
                            textColor = Color.WHITE

                        }.lparams(matchParent, wrapContent)

                        unit1TextView = textView {
                            gravity = Gravity.CENTER_HORIZONTAL
                            textSize = 14F
                            textColor = Color.WHITE
                        }.lparams(matchParent, wrapContent) { topMargin = dip(4) }
                    }.lparams(wrapContent, wrapContent)

                    // A 50dp-wide, zero-height gap that only separates the two columns.
                    space().lparams(dip(50), 0)

                    verticalLayout {
                        number2TextView = textView {
                            gravity = Gravity.CENTER_HORIZONTAL
                            typeface = context.font(R.font.montserrat_bold)
                            textSize = 30F
                            textColor = Color.WHITE
                        }.lparams(matchParent, wrapContent)

                        unit2TextView = textView {
                            gravity = Gravity.CENTER_HORIZONTAL
                            textSize = 14F
                            textColor = Color.WHITE
                        }.lparams(matchParent, wrapContent) { topMargin = dip(4) }
                    }.lparams(wrapContent, wrapContent)

                }.lparams(wrapContent, wrapContent) { gravity = Gravity.CENTER_HORIZONTAL; topMargin = dip(15)}

                banner2TextView = textView {
                    gravity = Gravity.CENTER_HORIZONTAL
                    typeface = context.font(R.font.montserrat_bold)
                    textSize = 17F
                    textColor = Color.WHITE
                }.lparams(matchParent, wrapContent) {
                    topMargin = dip(15)

                }

                // Only this part scrolls, so long body text moves while the toolbar, banners and
                // numbers stay fixed; it fills the remaining height after a 60dp top margin.
                scrollView {
                    verticalLayout {
                        padding = dip(20)

                        titleTextView = textView {
                            typeface = context.font(R.font.montserrat_bold)
                            textSize = 20F
                            textColor = Color.WHITE
                        }.lparams(matchParent, wrapContent)

                        textTextView = textView {
                            textSize = 17F
                            textColor = Color.WHITE
                            linkTextColor = context.getColor(R.color.festivalYellow)
                            setLineSpacingMult(1.2F)
                            // Lets link spans in the body text respond to taps; they are drawn in
                            // festivalYellow.
                            movementMethod = LinkMovementMethod.getInstance()
                        }.lparams(matchParent, wrapContent) {
                            topMargin = dip(10)
                        }

                    }.lparams(matchParent, wrapContent)
                }.lparams(matchParent, matchParent) { topMargin = dip(60)}

            }.lparams(matchParent, matchParent)
        }.lparamsMargin(width = matchParent, height = matchParent)

        // Called after the whole tree is built, so every lateinit field is already set when the
        // base class receives the view.
        setupView(ankoContext.view)
        setStatusbarTranslucent(true)
        setStatusbarColor(Color.TRANSPARENT)
    }

    override fun updateStatusBarView(windowInsets: WindowInsets?) {
        super.updateStatusBarView(windowInsets)

        // With a translucent status bar the content starts at the top edge, so the inset height
        // becomes the toolbar's top margin to keep it below the bar; null insets give a margin of
        // 0, and a null toolbar skips the change.
        toolbar?.lparamsMargin?.topMargin = windowInsets?.systemWindowInsetTop ?: 0
        // Needed so the new margin takes effect in the next layout pass.
        toolbar?.requestLayout()
    }
}
