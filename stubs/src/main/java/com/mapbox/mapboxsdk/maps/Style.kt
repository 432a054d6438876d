// Stand-in for the Mapbox maps SDK's Style: keeps the images, sources and layers added to it.
package com.mapbox.mapboxsdk.maps

import android.graphics.Bitmap
import com.mapbox.mapboxsdk.style.layers.Layer
import com.mapbox.mapboxsdk.style.sources.Source

class Style internal constructor(val uri: String) {
	fun interface OnStyleLoaded {
		fun onStyleLoaded(style: Style)
	}

	private val images = HashMap<String, Bitmap>()
	private val sources = LinkedHashMap<String, Source>()
	val layers = ArrayList<Layer>()

	fun addImages(images: HashMap<String, Bitmap>) = this.images.putAll(images)
	fun getImage(name: String): Bitmap? = images[name]

	fun addSource(source: Source) {
		// A duplicate id throws IllegalArgumentException in this stub, unlike the Mapbox SDK,
		// which throws CannotAddSourceException.
		require(source.id !in sources) { "Source ${source.id} already exists" }
		sources[source.id] = source
	}

	fun getSource(id: String): Source? = sources[id]

	fun addLayer(layer: Layer) {
		require(layers.none { it.id == layer.id }) { "Layer ${layer.id} already exists" }
		layers.add(layer)
	}

	fun getLayer(id: String): Layer? = layers.firstOrNull { it.id == id }
}
