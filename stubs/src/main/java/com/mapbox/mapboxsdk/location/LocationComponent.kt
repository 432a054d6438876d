// Stand-in for the Mapbox maps SDK's location component: keeps its activation, enabled state and camera
// mode. The last known location is the one last forced, else the system's last GPS/network fix (once
// activated and enabled, with the permission). TRACKING moves the camera to that location. As in the
// SDK, reading the last location or forcing one before activation throws.
package com.mapbox.mapboxsdk.location

import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.location.modes.CameraMode
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style

class LocationComponent internal constructor(private val map: MapboxMap) {
	private var context: Context? = null
	private var forced: Location? = null

	var isLocationComponentActivated = false
		private set

	var isLocationComponentEnabled = false

	var cameraMode = CameraMode.NONE
		set(value) {
			field = value
			follow()
		}

	val lastKnownLocation: Location?
		get() = forced.also { checkActivated() } ?: context?.takeIf { isLocationComponentEnabled }?.let { ctx ->
			val manager = ctx.getSystemService(Context.LOCATION_SERVICE) as LocationManager
			try {
				manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) ?: manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
			} catch (e: SecurityException) {
				null
			}
		}

	fun activateLocationComponent(options: LocationComponentActivationOptions) {
		context = options.context
		isLocationComponentActivated = true
	}

	fun forceLocationUpdate(location: Location?) {
		checkActivated()
		if (location != null) forced = location
		follow()
	}

	private fun checkActivated() = check(isLocationComponentActivated) { "The location component is not activated" }

	private fun follow() {
		if (cameraMode == CameraMode.TRACKING) lastKnownLocation?.let { map.moveCamera(CameraUpdateFactory.newLatLng(LatLng(it.latitude, it.longitude))) }
	}
}

class LocationComponentActivationOptions private constructor(val context: Context, val style: Style) {
	class Builder internal constructor(private val context: Context, private val style: Style) {
		fun build() = LocationComponentActivationOptions(context, style)
	}

	companion object {
		@JvmStatic
		fun builder(context: Context, style: Style) = Builder(context, style)
	}
}
