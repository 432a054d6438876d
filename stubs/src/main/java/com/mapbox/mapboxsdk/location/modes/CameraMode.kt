// Stand-in for the Mapbox maps SDK's camera modes of the location component.
package com.mapbox.mapboxsdk.location.modes

object CameraMode {
	const val NONE = 0
	const val TRACKING = 1
}
