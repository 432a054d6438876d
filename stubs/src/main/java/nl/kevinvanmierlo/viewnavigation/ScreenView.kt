// Stand-in for nl.kevinvanmierlo.viewnavigation.ScreenView (view-navigation library), written from
// the app's callers: the root view of a Screen, a plain FrameLayout.
package nl.kevinvanmierlo.viewnavigation

import android.content.Context
import android.widget.FrameLayout

open class ScreenView(context: Context) : FrameLayout(context)
