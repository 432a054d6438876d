/*
 * Base for screens whose views extend BaseScreenView: it fills in the optional toolbar and keeps
 * the view's status bar area in step with the window insets. Insets are pulled once when the view
 * is created and then pushed through a listener that is registered on the container only between
 * onStart and onStop. Each resume also reports the screen to Analytics.
 */
package com.selvalia.timesquare.screens.base

import android.view.WindowInsets

import androidx.annotation.StringRes

import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.InsetsScreenContainer
import com.selvalia.timesquare.utils.Analytics

import nl.kevinvanmierlo.viewnavigation.Screen
import nl.selvalia.selvalia_extensions.drawable

abstract class BaseScreen<V : BaseScreenView> : Screen<V>(), InsetsScreenContainer.WindowInsetsListener {

    protected fun setupToolbar(enableBackButton: Boolean, @StringRes titleRes: Int) {
        setupToolbar(enableBackButton, context.getString(titleRes))
    }

    /**
     * The title is always set; the back icon and handler are added only when the flag is true.
     */
    protected fun setupToolbar(showHomeButton: Boolean, title: CharSequence) {
        if (showHomeButton) {
            setToolbarBackButton()
        }
        setToolbarTitle(title)
    }

    private fun setToolbarTitle(title: CharSequence) {
        // Screens whose layout has no toolbar leave the title untouched.
        view.toolbar?.let {
            it.title = title
        }
    }

    /**
     * Open so subclasses can change the icon or the back behaviour; clicks go to
     * navigator.handleBack.
     */
    protected open fun setToolbarBackButton() {
        view.toolbar?.let {
            it.navigationIcon = context.drawable(R.drawable.ic_back)
        }

        view.toolbar?.setNavigationOnClickListener {
            navigator.handleBack()
        }
    }

    override fun viewCreated() {
        super.viewCreated()

        // When the container is not an InsetsScreenContainer, null is passed and the view keeps
        // its current status bar height.
        view.updateStatusBarView((navigator.container as? InsetsScreenContainer)?.windowInsets)
    }

    override fun onStart() {
        super.onStart()

        (navigator.container as? InsetsScreenContainer)?.addWindowInsetsListener(this)
    }

    override fun onResume() {
        super.onResume()

        Analytics.setCurrentScreen(context, activity, this)
    }

    override fun onStop() {
        (navigator.container as? InsetsScreenContainer)?.removeWindowInsetsListener(this)

        super.onStop()
    }

    override fun onWindowInsetsChanged(windowInsets: WindowInsets): WindowInsets {
        view.updateStatusBarView(windowInsets)

        // The insets are returned unchanged, so other listeners still receive them.
        return windowInsets
    }
}
