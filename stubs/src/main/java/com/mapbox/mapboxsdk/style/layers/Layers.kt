// Stand-in for the Mapbox maps SDK's style layers: a SymbolLayer keeps its source id and its layout
// properties (PropertyFactory values), which queryRenderedFeatures reads.
package com.mapbox.mapboxsdk.style.layers

import com.mapbox.geojson.Feature

abstract class Layer(val id: String) {
	val properties = HashMap<String, Any?>()
}

class SymbolLayer(id: String, val sourceId: String) : Layer(id) {
	fun withProperties(vararg values: PropertyValue<*>) = apply { values.forEach { properties[it.name] = it.value } }

	/** The icon image name for [feature]: "{key}" tokens are replaced by the feature's string properties. */
	internal fun iconImage(feature: Feature): String? = (properties["icon-image"] as String?)?.let { image ->
		Regex("\\{([^}]*)\\}").replace(image) { feature.getStringProperty(it.groupValues[1]) ?: "" }
	}
}

class PropertyValue<T>(val name: String, val value: T)

object PropertyFactory {
	@JvmStatic fun iconAllowOverlap(value: Boolean) = PropertyValue("icon-allow-overlap", value)
	@JvmStatic fun iconImage(value: String) = PropertyValue("icon-image", value)
	@JvmStatic fun iconAnchor(value: String) = PropertyValue("icon-anchor", value)
}

object Property {
	const val ICON_ANCHOR_BOTTOM = "bottom"
	const val ICON_ANCHOR_CENTER = "center"
}
