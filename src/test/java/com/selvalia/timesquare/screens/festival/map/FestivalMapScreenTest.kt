package com.selvalia.timesquare.screens.festival.map

import android.graphics.PointF
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.selvalia.timesquare.AppTest
import com.selvalia.timesquare.screens.festival.tabbar.FestivalAppScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class FestivalMapScreenTest : AppTest() {

	private val mapView get() = (screen as FestivalMapScreen).view

	/** Opens the map from the timetable's Main Stage header; returns the map once its markers are drawn. */
	private fun openMainStageMap(): MapboxMap {
		launch()
		clickText("Summer Dance Forever")
		waitUntil("the festival app opens") { screen is FestivalAppScreen }
		clickText("Timetable")
		clickText("Main Stage")
		waitUntil("the map opens") { screen is FestivalMapScreen }
		var map: MapboxMap? = null
		mapView.mapView.getMapAsync { map = it }
		waitUntil("the map is ready") { map?.style != null }
		return map!!
	}

	/** Taps the middle of the marker standing on [latLng] (markers stand above their point). */
	private fun MapboxMap.tapMarker(latLng: LatLng) {
		val point = projection.toScreenLocation(latLng)
		performClick(projection.fromScreenLocation(PointF(point.x, point.y - 12 * activity.resources.displayMetrics.density)))
		idle()
	}

	@Test
	fun stageMarkerShowsTheStagesNextGigs() {
		// Without the location permission the map centres on the stage it was opened for.
		val map = openMainStageMap()
		// The stage the map was opened for is chosen; DJ Marlow (tomorrow) is on The Tent only.
		waitForText("Secret Guest")
		assertNull(findText("DJ Marlow"))
		mapView.recentreImageView.performClick()
		idle()
		map.tapMarker(LatLng(52.3731, 4.5302))
		waitForText("The Tent")
		waitForText("DJ Marlow")
	}

	@Test
	fun otherMarkersShowNoGigsAndAnEmptyTapHidesTheSheet() {
		val map = openMainStageMap()
		waitForText("Secret Guest")
		mapView.recentreImageView.performClick()
		idle()
		map.tapMarker(LatLng(52.3739, 4.5276))
		waitForText("Beach Bar")
		assertNull(findText("Secret Guest"))
		map.tapMarker(LatLng(52.3760, 4.5200))
		assertEquals(BottomSheetBehavior.STATE_HIDDEN, mapView.bottomSheetBehavior.state)
	}
}
