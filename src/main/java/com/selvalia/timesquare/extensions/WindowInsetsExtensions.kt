/*
 * Lets callers replace only some system window insets while keeping the rest.
 */
package com.selvalia.timesquare.extensions

import android.view.WindowInsets

/**
 * Each default is the current inset; the inner call binds to the platform member, not this
 * extension.
 */
fun WindowInsets.replaceSystemWindowInsets(left: Int = systemWindowInsetLeft, top: Int = systemWindowInsetTop, right: Int = systemWindowInsetRight, bottom: Int = systemWindowInsetBottom): WindowInsets {
    return this.replaceSystemWindowInsets(left, top, right, bottom)
}
