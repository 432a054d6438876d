// Stand-in for the Mapbox maps SDK's MapView: a plain View that draws no tiles. It takes the lifecycle
// calls, hands out its MapboxMap (posted, as the real one does once ready) and turns a tap on it into a
// map click at the tapped point.
package com.mapbox.mapboxsdk.maps

import android.content.Context
import android.graphics.PointF
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View

class MapView(context: Context) : View(context) {
	private val map = MapboxMap(this)
	private var destroyed = false

	fun onCreate(savedInstanceState: Bundle?) {}
	fun onStart() {}
	fun onResume() {}
	fun onPause() {}
	fun onStop() {}
	fun onSaveInstanceState(outState: Bundle) {}
	fun onLowMemory() {}
	fun onDestroy() {
		destroyed = true
	}

	fun getMapAsync(callback: OnMapReadyCallback) {
		Handler(Looper.getMainLooper()).post { if (!destroyed) callback.onMapReady(map) }
	}

	override fun onTouchEvent(event: MotionEvent): Boolean {
		if (event.action == MotionEvent.ACTION_UP) map.performClick(map.projection.fromScreenLocation(PointF(event.x, event.y)))
		return true
	}
}

fun interface OnMapReadyCallback {
	fun onMapReady(mapboxMap: MapboxMap)
}
