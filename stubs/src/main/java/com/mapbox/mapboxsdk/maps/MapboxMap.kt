// Stand-in for the Mapbox maps SDK's MapboxMap: keeps the camera, padding, style, UI settings, location
// component and click listeners, so a screen's own logic runs; it renders nothing. Camera moves take
// effect at once and report onFinish on the main looper. performClick(LatLng) is not SDK API: it runs
// the click listeners as a tap at that point would (MapView calls it on a tap).
package com.mapbox.mapboxsdk.maps

import android.graphics.PointF
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdate
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.location.LocationComponent
import com.mapbox.mapboxsdk.style.layers.Property
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sinh
import kotlin.math.tan

class MapboxMap internal constructor(internal val mapView: MapView) {
	interface CancelableCallback {
		fun onCancel()
		fun onFinish()
	}

	fun interface OnMapClickListener {
		fun onMapClick(point: LatLng): Boolean
	}

	var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 0.0, 0.0, 0.0)
	var style: Style? = null
		private set
	private val paddingPx = IntArray(4)
	val padding: IntArray get() = paddingPx.copyOf()
	val uiSettings = UiSettings()
	val projection = Projection(this)
	val locationComponent = LocationComponent(this)
	private val clickListeners = ArrayList<OnMapClickListener>()
	private val handler = Handler(Looper.getMainLooper())

	fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
		intArrayOf(left, top, right, bottom).copyInto(paddingPx)
	}

	/** The style loads on the main looper; [uri] is only kept. */
	fun setStyle(uri: String, onStyleLoaded: Style.OnStyleLoaded? = null) {
		val loading = Style(uri)
		handler.post {
			style = loading
			onStyleLoaded?.onStyleLoaded(loading)
		}
	}

	fun moveCamera(update: CameraUpdate, callback: CancelableCallback? = null) = animateCamera(update, callback)

	fun animateCamera(update: CameraUpdate, callback: CancelableCallback? = null) {
		cameraPosition = update.getCameraPosition(this)
		if (callback != null) handler.post { callback.onFinish() }
	}

	fun resetNorth() {
		cameraPosition = cameraPosition.let { CameraPosition(it.target, it.zoom, it.tilt, 0.0) }
	}

	fun addOnMapClickListener(listener: OnMapClickListener) {
		clickListeners.add(listener)
	}

	/** Not SDK API: a tap at [point]; the listeners run in order until one consumes it. */
	fun performClick(point: LatLng): Boolean = clickListeners.toList().any { it.onMapClick(point) }

	/** The features of the layers' GeoJSON sources whose icon (or, without one, a 24 px square) covers [point]; top-most first. */
	fun queryRenderedFeatures(point: PointF, vararg layerIds: String): List<Feature> {
		val style = style ?: return emptyList()
		val density = mapView.resources.displayMetrics.density
		return style.layers.filter { layerIds.isEmpty() || it.id in layerIds }.reversed().flatMap { layer ->
			val source = (layer as? SymbolLayer)?.let { style.getSource(it.sourceId) } as? GeoJsonSource ?: return@flatMap emptyList()
			source.features.filter { feature ->
				val geometry = feature.geometry() as? Point ?: return@filter false
				val at = projection.toScreenLocation(LatLng(geometry.latitude(), geometry.longitude()))
				val icon = layer.iconImage(feature)?.let { style.getImage(it) }
				val w = icon?.width?.toFloat() ?: (24 * density)
				val h = icon?.height?.toFloat() ?: (24 * density)
				val top = if (layer.properties["icon-anchor"] == Property.ICON_ANCHOR_BOTTOM) at.y - h else at.y - h / 2
				RectF(at.x - w / 2, top, at.x + w / 2, top + h).contains(point.x, point.y)
			}.reversed()
		}
	}

	companion object {
		const val MIN_ZOOM = 0.0
		const val MAX_ZOOM = 25.5
	}
}

class UiSettings internal constructor() {
	var compassMarginLeft = 0
		private set
	var compassMarginTop = 0
		private set
	var compassMarginRight = 0
		private set
	var compassMarginBottom = 0
		private set

	fun setCompassMargins(left: Int, top: Int, right: Int, bottom: Int) {
		compassMarginLeft = left
		compassMarginTop = top
		compassMarginRight = right
		compassMarginBottom = bottom
	}
}

/** Web Mercator around the camera target, which sits at the centre of the map view less its padding; bearing and tilt are not drawn. */
class Projection internal constructor(private val map: MapboxMap) {
	fun toScreenLocation(latLng: LatLng): PointF {
		val camera = map.cameraPosition
		val target = camera.target ?: LatLng(0.0, 0.0)
		val size = worldSize(camera.zoom)
		val (cx, cy) = center()
		return PointF((cx + (x(latLng.longitude) - x(target.longitude)) * size).toFloat(), (cy + (y(latLng.latitude) - y(target.latitude)) * size).toFloat())
	}

	fun fromScreenLocation(point: PointF): LatLng {
		val camera = map.cameraPosition
		val target = camera.target ?: LatLng(0.0, 0.0)
		val size = worldSize(camera.zoom)
		val (cx, cy) = center()
		return LatLng(lat(y(target.latitude) + (point.y - cy) / size), lng(x(target.longitude) + (point.x - cx) / size))
	}

	/** The map's width and height in px less its padding. */
	internal fun visibleSize(): Pair<Float, Float> = map.padding.let { p ->
		Pair((map.mapView.width - p[0] - p[2]).toFloat(), (map.mapView.height - p[1] - p[3]).toFloat())
	}

	private fun center(): Pair<Double, Double> = map.padding.let { p ->
		Pair((map.mapView.width + p[0] - p[2]) / 2.0, (map.mapView.height + p[1] - p[3]) / 2.0)
	}

	/** The width of the whole world in px at [zoom] (512 dp tiles). */
	internal fun worldSize(zoom: Double) = 512.0 * 2.0.pow(zoom) * map.mapView.resources.displayMetrics.density

	companion object {
		internal fun x(lng: Double) = (lng + 180) / 360
		internal fun y(lat: Double) = (1 - ln(tan(PI / 4 + Math.toRadians(lat) / 2)) / PI) / 2
		internal fun lng(x: Double) = x * 360 - 180
		internal fun lat(y: Double) = Math.toDegrees(atan(sinh(PI * (1 - 2 * y))))
	}
}
