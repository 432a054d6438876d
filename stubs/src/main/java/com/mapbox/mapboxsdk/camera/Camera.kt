// Stand-in for the Mapbox maps SDK's camera classes: CameraPosition (+ Builder), CameraUpdate and
// CameraUpdateFactory. An update computes the new position from the map's current one.
package com.mapbox.mapboxsdk.camera

import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Projection
import kotlin.math.log2
import kotlin.math.min

class CameraPosition(val target: LatLng?, val zoom: Double, val tilt: Double, val bearing: Double) {
	/** Values not set (null target, NaN) keep those of the map's position when the update is applied. */
	class Builder {
		private var target: LatLng? = null
		private var zoom = Double.NaN
		private var bearing = Double.NaN
		private var tilt = Double.NaN

		fun target(target: LatLng?) = apply { this.target = target }
		fun zoom(zoom: Double) = apply { this.zoom = zoom }
		fun bearing(bearing: Double) = apply { this.bearing = bearing }
		fun tilt(tilt: Double) = apply { this.tilt = tilt }
		fun build() = CameraPosition(target, zoom, tilt, bearing)
	}

	override fun toString() = "CameraPosition(target=$target, zoom=$zoom, tilt=$tilt, bearing=$bearing)"
}

fun interface CameraUpdate {
	fun getCameraPosition(mapboxMap: MapboxMap): CameraPosition
}

object CameraUpdateFactory {
	@JvmStatic
	fun newCameraPosition(position: CameraPosition) = CameraUpdate { map ->
		val now = map.cameraPosition
		fun Double.or(current: Double) = if (isNaN()) current else this
		CameraPosition(position.target ?: now.target, position.zoom.or(now.zoom), position.tilt.or(now.tilt), position.bearing.or(now.bearing))
	}

	@JvmStatic
	fun newLatLng(latLng: LatLng) = CameraUpdate { map -> map.cameraPosition.let { CameraPosition(latLng, it.zoom, it.tilt, it.bearing) } }

	@JvmStatic
	fun zoomTo(zoom: Double) = CameraUpdate { map -> map.cameraPosition.let { CameraPosition(it.target, zoom, it.tilt, it.bearing) } }

	/** Centres the bounds and takes the largest zoom at which they fit the map, less [padding] px on each side, north up. */
	@JvmStatic
	fun newLatLngBounds(bounds: LatLngBounds, padding: Int) = CameraUpdate { map ->
		val (w, h) = map.projection.visibleSize()
		val west = Projection.x(bounds.longitudeWest)
		val east = Projection.x(bounds.longitudeEast)
		val north = Projection.y(bounds.latitudeNorth)
		val south = Projection.y(bounds.latitudeSouth)
		val unit = map.projection.worldSize(0.0)
		val zoom = log2(min((w - 2 * padding).coerceAtLeast(1f) / ((east - west) * unit), (h - 2 * padding).coerceAtLeast(1f) / ((south - north) * unit)))
		val center = LatLng(Projection.lat((north + south) / 2), Projection.lng((west + east) / 2))
		CameraPosition(center, zoom.coerceIn(MapboxMap.MIN_ZOOM, MapboxMap.MAX_ZOOM), 0.0, 0.0)
	}
}
