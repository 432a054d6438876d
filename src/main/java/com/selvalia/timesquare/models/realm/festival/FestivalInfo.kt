/*
 * Copies one info-page JSON object into a stored Realm row and tells callers which screen the row
 * needs. parse requires id, because getLong throws JSONException when it is absent or not a
 * number, while every other field falls back to an empty string, 0 or 0.0. hasValidScreenType lets
 * callers drop pages whose type matches none of the five known names.
 */
package com.selvalia.timesquare.models.realm.festival

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import org.json.JSONObject

/**
 * An info page of a festival. type is text, textImage, fullscreen (a zoomable image), location
 * (lat/lng with locationTitle) or map (opens the festival map); text is HTML.
 */
open class FestivalInfo : RealmObject() {
	@PrimaryKey
	var id: Long = 0
	var festivalId: Long = 0
	var type: String = ""
	var title: String = ""
	var text: String = ""
	var imageUrl: String = ""
	var videoUrl: String = ""
	var locationTitle: String = ""
	var lat: Double = 0.0
	var lng: Double = 0.0
	var sortOrder: Int = 0

	fun typeIsText() = typeIsText(type)
	fun typeIsTextImage() = typeIsTextImage(type)
	fun typeIsFullscreen() = typeIsFullscreen(type)
	fun typeIsLocation() = typeIsLocation(type)
	fun typeIsMap() = typeIsMap(type)
	/**
	 * False for an empty or unknown type: both "" and "video" fail all five checks.
	 */
	fun hasValidScreenType() = typeIsText() || typeIsTextImage() || typeIsFullscreen() || typeIsLocation() || typeIsMap()

	fun parse(json: JSONObject) {
		id = json.getLong("id")
		type = json.optString("type")
		title = json.optString("title")
		text = json.optString("text")
		imageUrl = json.optString("imageUrl")
		videoUrl = json.optString("videoUrl")
		locationTitle = json.optString("locationTitle")
		lat = json.optDouble("lat", 0.0)
		lng = json.optDouble("lng", 0.0)
		sortOrder = json.optInt("sortOrder")
	}

	/**
	 * All comparisons ignore case, so "TEXTIMAGE" counts as textImage; the static forms test a
	 * type string without a stored row.
	 */
	companion object {
		fun typeIsText(type: String) = type.equals("text", true)
		fun typeIsTextImage(type: String) = type.equals("textImage", true)
		fun typeIsFullscreen(type: String) = type.equals("fullscreen", true)
		fun typeIsLocation(type: String) = type.equals("location", true)
		fun typeIsMap(type: String) = type.equals("map", true)
	}
}
