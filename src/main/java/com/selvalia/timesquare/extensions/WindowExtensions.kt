/*
 * Two window helpers: one switches the light status bar flag on or off, and the other toggles the
 * soft keyboard.
 */
package com.selvalia.timesquare.extensions

import android.content.Context
import android.os.Build
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager

/**
 * Dark status bar icons (for a light background) when enabled; from API 23 on.
 */
fun Window.setEnableLightStatusBar(enable: Boolean) {
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		val flags = decorView.systemUiVisibility
		decorView.systemUiVisibility = if (enable) {
			flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
		} else {
			// Clearing only this bit keeps every other flag already set on the decor view.
			flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
		}
	}
}

fun openKeyboard(context: Context) {
	val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
	// toggleSoftInput hides the keyboard when it is shown, so calling this twice closes it again.
	inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
}
