/*
 * Screen view that puts a separate colored view over the status bar area and pushes the content
 * down to its bottom edge, unless in overlay mode. setupView must run first, because it assigns
 * the lateinit content and status bar views that every other member reads. Inset updates change
 * the status bar view's height, and the resulting layout change moves the content margin.
 */
package com.selvalia.timesquare.screens.base

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.WindowInsets

import androidx.appcompat.widget.Toolbar

import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.bindOptionalView
import com.selvalia.timesquare.extensions.lparamsMargin

import nl.kevinvanmierlo.viewnavigation.ScreenView

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.view

open class BaseScreenView(context: Context) : ScreenView(context) {

    /**
     * Nullable; BaseScreen only reaches it through safe calls.
     */
    val toolbar: Toolbar? by bindOptionalView(R.id.toolbar)

    lateinit var baseScreenView: View
    lateinit var statusBarView: View

    /**
     * The setter calls updateStatusbarSize, so setting it before setupView throws because
     * baseScreenView is still uninitialized.
     */
    var isOverlay = false
        set(value) {
            field = value

            updateStatusbarSize()
        }

    init {
        backgroundResource = R.color.white
    }

    /**
     * Subclasses call this with their content; the status bar view is added after it, so it draws
     * on top of the content.
     */
    open fun setupView(view: View) {
        baseScreenView = view
        addView(view)

        // Separate view covering the status bar area
        statusBarView = view {
            backgroundResource = R.color.navigation_bar
        }

        // Update the content's top margin whenever the status bar view is laid out again
        statusBarView.addOnLayoutChangeListener { statusBar, _, _, _, _, _, _, _, _ ->
            updateStatusbarSize()
        }
    }

    fun updateStatusbarSize() {
        // With the status bar view at the top and 63 px high, its bottom is 63, so the content
        // gets a 63 px top margin; overlay mode puts the content under the bar.
        baseScreenView.lparamsMargin.topMargin = if (isOverlay) 0 else statusBarView.bottom
        // Changing the margin alone does not trigger a new layout.
        baseScreenView.requestLayout()
    }

    fun setStatusbarTranslucent(translucent: Boolean) {
        isOverlay = translucent
        statusBarView.backgroundColorResource = if (translucent) R.color.statusbar_translucent else R.color.navigation_bar
    }

    fun setStatusbarColor(color: Int) {
        statusBarView.backgroundColor = color
    }

    // Property forms of the two setters above
    var statusbarTranslucent: Boolean
        get() = isOverlay
        /**
         * The JvmName avoids a JVM signature clash with the setStatusbarTranslucent function.
         */
        @JvmName("assignStatusbarTranslucent") set(value) = setStatusbarTranslucent(value)

    var statusbarColor: Int
        get() = (statusBarView.background as? ColorDrawable)?.color ?: 0
        @JvmName("assignStatusbarColor") set(value) = setStatusbarColor(value)

    open fun updateStatusBarView(windowInsets: WindowInsets? = null) {
        if (windowInsets != null) {
            // Null insets leave the height as it is; a new height relays out the view, and the
            // layout listener then updates the content margin.
            statusBarView.layoutParams.height = windowInsets.systemWindowInsetTop
            statusBarView.requestLayout()
        }
    }
}
