/*
 * Builds the dark mode screen's layout in code with Anko: a vertical column holding a toolbar and
 * a scrollable radio group of three options separated by one-dip dividers. The init block assigns
 * the three lateinit radio button fields while it builds the layout, so they are set once
 * construction finishes, and it hands the root layout to setupView. The status bar is made
 * translucent and transparent, and updateStatusBarView then stretches the toolbar under it using
 * the window's top inset.
 */
package com.selvalia.timesquare.screens.appinfo

import android.content.Context
import android.graphics.Color.TRANSPARENT
import android.view.WindowInsets
import android.widget.RadioButton
import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.screens.base.BaseScreenView
import nl.selvalia.selvalia_extensions.attrDimen
import nl.selvalia.selvalia_extensions.dipf
import nl.selvalia.selvalia_extensions.font
import org.jetbrains.anko.AnkoContextImpl
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.radioButton
import org.jetbrains.anko.radioGroup
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textResource
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view

class DarkModeSettingScreenView(context: Context) : BaseScreenView(context) {

    init {
        backgroundColorResource = R.color.background

        // The root is not attached to an owner here; ui.view, the outer vertical layout, is what
        // setupView receives.
        val ui = AnkoContextImpl(context, context, false)
        with(ui) {
            verticalLayout {

                // The toolbar starts at the theme's action bar height; updateStatusBarView later
                // adds the status bar inset on top of it.
                toolbar {
                    id = R.id.toolbar
                    backgroundResource = R.color.navigation_bar
                    setTitleTextColor( context.getColor(R.color.text))
                    elevation = dipf(8f)
                }.lparamsMargin(matchParent, context.attrDimen(R.attr.actionBarSize))

                scrollView {

                    verticalLayout {
                        // Because all three buttons sit in one RadioGroup, checking one unchecks
                        // the others; the divider views between them are plain children and do not
                        // affect that.
                        radioGroup {
                            radioButtonAutomatic = radioButton {
                                textResource = R.string.dark_mode_automatic
                                typeface = context.font(R.font.montserrat_semibold)
                                textSize = 16f
                                textColorResource = R.color.text
                                horizontalPadding = dip(16)
                            }.lparamsMargin(matchParent, dip(60)) {
                                horizontalMargin = dip(16)
                            }

                            // A 1-dip strip in the divider color that separates two options.
                            view {
                                backgroundColorResource = R.color.yellow_divider
                            }.lparamsMargin(matchParent, dip(1))

                            radioButtonOff = radioButton {
                                textResource = R.string.dark_mode_off
                                typeface = context.font(R.font.montserrat_semibold)
                                textSize = 16f
                                textColorResource = R.color.text
                                horizontalPadding = dip(16)
                            }.lparamsMargin(matchParent, dip(60)) {
                                horizontalMargin = dip(16)
                            }

                            view {
                                backgroundColorResource = R.color.yellow_divider
                            }.lparamsMargin(matchParent, dip(1))

                            radioButtonOn = radioButton {
                                textResource = R.string.dark_mode_on
                                typeface = context.font(R.font.montserrat_semibold)
                                textSize = 16f
                                textColorResource = R.color.text
                                horizontalPadding = dip(16)
                            }.lparamsMargin(matchParent, dip(60)) {
                                horizontalMargin = dip(16)
                            }
                        }
                    }.lparamsMargin(matchParent, matchParent)

                }.lparamsMargin(matchParent, matchParent)

            }.lparamsMargin(matchParent, matchParent)
        }

        setupView(ui.view)

        setStatusbarTranslucent(true)
        setStatusbarColor(TRANSPARENT)
    }

    /**
     * Keeps the toolbar content below the status bar that is drawn over it. The height becomes the
     * action bar size plus the top inset, and the same inset becomes the top padding. For example,
     * a 168px bar with a 72px inset gives a height of 240px and 72px of top padding. A null insets
     * value adds nothing.
     */
    override fun updateStatusBarView(windowInsets: WindowInsets?) {
        super.updateStatusBarView(windowInsets)

        toolbar?.lparamsMargin?.height  = (context.attrDimen(R.attr.actionBarSize)) + (windowInsets?.systemWindowInsetTop ?: 0)
        toolbar?.setPadding(0,windowInsets?.systemWindowInsetTop ?: 0,0,0)
        // This makes the changed height take effect on the next layout pass.
        toolbar?.requestLayout()
    }

    /**
     * These are declared below init, but because they are lateinit with no initializer, they keep
     * the values assigned during init.
     */
    lateinit var radioButtonAutomatic: RadioButton
    lateinit var radioButtonOff: RadioButton
    lateinit var radioButtonOn: RadioButton

}
