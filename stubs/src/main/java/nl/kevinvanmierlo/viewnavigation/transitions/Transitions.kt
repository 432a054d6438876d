// Stand-in for the transitions of nl.kevinvanmierlo.viewnavigation (view-navigation library),
// written from the app's callers. Every transition simply swaps the views, without animation.
package nl.kevinvanmierlo.viewnavigation.transitions

import android.graphics.Point
import android.view.View
import android.view.ViewGroup

import nl.kevinvanmierlo.viewnavigation.Direction

open class Transition {
	/** Shows [to] in [container] in place of [from]. */
	open fun swap(container: ViewGroup, from: View?, to: View, direction: Direction) {
		container.addView(to)
		if (from != null) container.removeView(from)
	}
}

class CircularRevealTransition(val center: Point) : Transition()

class ModalTransition : Transition()
