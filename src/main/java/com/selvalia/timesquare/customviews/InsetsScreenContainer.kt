package com.selvalia.timesquare.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.WindowInsets
import android.widget.FrameLayout

/**
 * The navigator's screen container. It keeps the last window insets it was given, so screens added
 * later can apply them, and hands every new set to its listeners in the order they were added,
 * each listener receiving what the previous one returned.
 */
class InsetsScreenContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

	interface WindowInsetsListener {
		fun onWindowInsetsChanged(windowInsets: WindowInsets): WindowInsets
	}

	var windowInsets: WindowInsets? = null
		private set

	private val windowInsetsListeners = ArrayList<WindowInsetsListener>()

	fun addWindowInsetsListener(listener: WindowInsetsListener) {
		if (!windowInsetsListeners.contains(listener)) {
			windowInsetsListeners.add(listener)
		}
	}

	fun removeWindowInsetsListener(listener: WindowInsetsListener) {
		windowInsetsListeners.remove(listener)
	}

	override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
		windowInsets = insets
		var result = insets
		// A copy, since a listener may add or remove listeners while it runs.
		for (listener in ArrayList(windowInsetsListeners)) {
			result = listener.onWindowInsetsChanged(result)
		}
		return super.onApplyWindowInsets(result)
	}
}
