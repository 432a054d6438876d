// Stand-in for nl.kevinvanmierlo.viewnavigation.Screen (view-navigation library), written from the
// app's callers. A screen builds its view in createView; a Navigator (or a tab host, by hand) sets
// its navigator and activity and drives the lifecycle calls.
package nl.kevinvanmierlo.viewnavigation

import android.app.Activity
import android.content.Context
import android.os.Bundle

abstract class Screen<V : ScreenView> {

	private var screenActivity: Activity? = null
	private var screenNavigator: Navigator? = null
	private var screenView: V? = null

	val activity: Activity
		get() = screenActivity ?: throw IllegalStateException("Screen has no activity yet")

	val context: Context
		get() = activity

	val navigator: Navigator
		get() = screenNavigator ?: throw IllegalStateException("Screen has no navigator yet")

	val view: V
		get() = screenView ?: throw IllegalStateException("Screen has no view yet")

	fun setActivity(activity: Activity) {
		screenActivity = activity
	}

	fun setNavigator(navigator: Navigator) {
		screenNavigator = navigator
	}

	abstract fun createView(): V

	/** Builds a fresh view with createView, then calls viewCreated. */
	fun recreateView() {
		createNavigatorView()
		viewCreated()
	}

	internal fun createNavigatorView() {
		screenView = createView()
	}

	internal val hasNavigatorView: Boolean
		get() = screenView != null

	open fun viewCreated() {}

	open fun onStart() {}

	open fun onResume() {}

	open fun onPause() {}

	open fun onStop() {}

	open fun onDestroy() {}

	open fun onSaveInstanceState(outState: Bundle?) {}

	open fun onLowMemory() {}

	open fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {}
}
