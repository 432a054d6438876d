// Stand-in for nl.kevinvanmierlo.viewnavigation.whenMeasured (view-navigation library), written
// from the app's callers: runs the block once the view has a size.
package nl.kevinvanmierlo.viewnavigation

import android.view.View

fun View.whenMeasured(block: () -> Unit) {
	if (width > 0 && height > 0) {
		block()
		return
	}
	addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
		override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int,
		                            oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
			if (v.width > 0 && v.height > 0) {
				v.removeOnLayoutChangeListener(this)
				block()
			}
		}
	})
}
