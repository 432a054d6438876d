// Stand-in for the Mapbox maps SDK's sources: a GeoJsonSource keeps a copy of the features last given to
// it (as the map does, which serialises them), so later edits of the caller's features don't show until
// setGeoJson is called again.
package com.mapbox.mapboxsdk.style.sources

import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection

abstract class Source(val id: String)

class GeoJsonSource(id: String, featureCollection: FeatureCollection? = null) : Source(id) {
	var features: List<Feature> = emptyList()
		private set

	init {
		if (featureCollection != null) setGeoJson(featureCollection)
	}

	fun setGeoJson(featureCollection: FeatureCollection) {
		features = FeatureCollection.fromJson(featureCollection.toJson()).features().orEmpty()
	}
}
