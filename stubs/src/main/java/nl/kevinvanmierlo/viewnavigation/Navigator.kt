// Stand-in for nl.kevinvanmierlo.viewnavigation.Navigator (view-navigation library), written from
// the app's callers. Keeps a back stack of screens; only the top screen's view is in the container.
// A shown screen gets createView, its view added to the container, viewCreated, then onStart and
// onResume while the activity is started/resumed; a covered or removed screen gets onPause and
// onStop, and onDestroy once it leaves the stack. The activity forwards its own lifecycle through
// onStart/onResume/onPause/onStop/onDestroy, onSaveInstanceState, onLowMemory and
// onRequestPermissionsResult.
package nl.kevinvanmierlo.viewnavigation

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup

import nl.kevinvanmierlo.viewnavigation.transitions.Transition

class Navigator(val activity: Activity, val container: ViewGroup) {

	private val stack = ArrayList<Screen<*>>()
	private val started = HashSet<Screen<*>>()
	private val resumed = HashSet<Screen<*>>()
	private var activityStarted = false
	private var activityResumed = false
	private var pendingTransition: Transition? = null

	fun currentScreen(): Screen<*>? = stack.lastOrNull()

	fun atRoot(): Boolean = stack.size <= 1

	/** The next navigation uses [transition]. */
	fun overrideTransition(transition: Transition): Navigator {
		pendingTransition = transition
		return this
	}

	fun navigateTo(screen: Screen<*>) {
		val from = currentScreen()
		from?.let { deactivate(it) }
		stack.add(screen)
		show(screen, from, Direction.FORWARD)
	}

	fun replaceCurrentScreen(screen: Screen<*>) {
		val from = currentScreen()
		from?.let {
			deactivate(it)
			stack.remove(it)
		}
		stack.add(screen)
		show(screen, from, Direction.FORWARD)
		from?.onDestroy()
	}

	fun navigateToNewRoot(screen: Screen<*>, direction: Direction) {
		val from = currentScreen()
		from?.let { deactivate(it) }
		val old = ArrayList(stack)
		stack.clear()
		stack.add(screen)
		show(screen, from, direction)
		old.asReversed().forEach { it.onDestroy() }
	}

	/** Removes the current screen and shows the one below it; does nothing at the root. */
	fun goBack() {
		if (atRoot()) return
		val from = stack.removeAt(stack.size - 1)
		deactivate(from)
		show(stack.last(), from, Direction.BACKWARD)
		from.onDestroy()
	}

	/** The back key or up button: false at the root (the activity handles it), else goes back. */
	fun handleBack(): Boolean {
		if (atRoot()) return false
		goBack()
		return true
	}

	private fun show(screen: Screen<*>, from: Screen<*>?, direction: Direction) {
		val transition = pendingTransition ?: Transition()
		pendingTransition = null
		screen.setNavigator(this)
		screen.setActivity(activity)
		val isNew = !screen.hasNavigatorView
		if (isNew) screen.createNavigatorView()
		transition.swap(container, from?.view, screen.view, direction)
		// The window insets again, for a screen that was covered when they last came
		screen.view.requestApplyInsets()
		if (isNew) screen.viewCreated()
		// viewCreated may already have navigated further
		if (currentScreen() === screen) activate(screen)
	}

	private fun activate(screen: Screen<*>) {
		if (activityStarted && started.add(screen)) screen.onStart()
		if (activityResumed && resumed.add(screen)) screen.onResume()
	}

	private fun deactivate(screen: Screen<*>) {
		if (resumed.remove(screen)) screen.onPause()
		if (started.remove(screen)) screen.onStop()
	}

	// Forwarded from the activity

	fun onStart() {
		activityStarted = true
		currentScreen()?.let { activate(it) }
	}

	fun onResume() {
		activityResumed = true
		currentScreen()?.let { activate(it) }
	}

	fun onPause() {
		activityResumed = false
		currentScreen()?.let { if (resumed.remove(it)) it.onPause() }
	}

	fun onStop() {
		activityStarted = false
		currentScreen()?.let { deactivate(it) }
	}

	/** Destroys every screen on the stack, top first. */
	fun onDestroy() {
		currentScreen()?.let {
			deactivate(it)
			container.removeView(it.view)
		}
		val old = ArrayList(stack)
		stack.clear()
		old.asReversed().forEach { it.onDestroy() }
	}

	fun onSaveInstanceState(outState: Bundle?) {
		currentScreen()?.onSaveInstanceState(outState)
	}

	fun onLowMemory() {
		currentScreen()?.onLowMemory()
	}

	fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
		currentScreen()?.onRequestPermissionsResult(requestCode, permissions, grantResults)
	}
}
