// Stand-in for the Mapbox maps SDK's geometry classes: LatLng and LatLngBounds (built from included points).
package com.mapbox.mapboxsdk.geometry

data class LatLng(val latitude: Double, val longitude: Double)

class LatLngBounds internal constructor(val latitudeNorth: Double, val longitudeEast: Double, val latitudeSouth: Double, val longitudeWest: Double) {
	class Builder {
		private val points = ArrayList<LatLng>()

		fun include(latLng: LatLng) = apply { points.add(latLng) }

		fun build(): LatLngBounds {
			require(points.isNotEmpty()) { "Cannot create a LatLngBounds without points" }
			return LatLngBounds(points.maxOf { it.latitude }, points.maxOf { it.longitude }, points.minOf { it.latitude }, points.minOf { it.longitude })
		}
	}
}
