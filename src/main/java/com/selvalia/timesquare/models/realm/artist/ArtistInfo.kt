/*
 * Holds an artist info page stored in Realm. The type tests decide which screen shows it, and
 * hasValidScreenType accepts exactly the five listed types. App recommendations are stored as a
 * JSON array string and are parsed again on each read.
 */
package com.selvalia.timesquare.models.realm.artist

import com.selvalia.timesquare.models.AppRecommendation
import com.selvalia.timesquare.models.realm.arrayString
import com.selvalia.timesquare.models.realm.parseArray
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import org.json.JSONObject

/**
 * An info page of an artist. type is text, textImage, fullscreen (a zoomable image), location
 * (lat/lng with locationTitle) or recommendations (a list of apps); text is HTML.
 */
open class ArtistInfo : RealmObject() {
	@PrimaryKey
	var id: Long = 0
	/**
	 * parse does not set this; the caller assigns it.
	 */
	var artistId: Long = 0
	var type: String = ""
	var title: String = ""
	var text: String = ""
	var imageUrl: String = ""
	var videoUrl: String = ""
	var locationTitle: String = ""
	var lat: Double = 0.0
	var lng: Double = 0.0
	var sortOrder: Int = 0
	var appRecommendationsJson: String = "[]"

	/**
	 * Parsed again on every access. Items that fail to parse are dropped, and an unreadable string
	 * yields an empty list.
	 */
	val appRecommendations: List<AppRecommendation> get() = appRecommendationsJson.parseArray { AppRecommendation().parse(it) }

	fun typeIsText() = typeIsText(type)
	fun typeIsTextImage() = typeIsTextImage(type)
	fun typeIsFullscreen() = typeIsFullscreen(type)
	fun typeIsLocation() = typeIsLocation(type)
	/**
	 * Has no companion counterpart, unlike the other four tests.
	 */
	fun typeIsRecommendations() = type.equals("recommendations", true)
	fun hasValidScreenType() = typeIsText() || typeIsTextImage() || typeIsFullscreen() || typeIsLocation() || typeIsRecommendations()

	fun parse(json: JSONObject) {
		// getLong throws when "id" is missing, so the page is not parsed.
		id = json.getLong("id")
		type = json.optString("type")
		title = json.optString("title")
		text = json.optString("text")
		imageUrl = json.optString("imageUrl")
		videoUrl = json.optString("videoUrl")
		locationTitle = json.optString("locationTitle")
		// A missing lat or lng becomes 0.0.
		lat = json.optDouble("lat", 0.0)
		lng = json.optDouble("lng", 0.0)
		sortOrder = json.optInt("sortOrder")
		// Stores "[]" when the key is missing, so the getter always has an array to parse.
		appRecommendationsJson = json.arrayString("appRecommendations")
	}

	companion object {
		fun typeIsText(type: String) = type.equals("text", true)
		fun typeIsTextImage(type: String) = type.equals("textImage", true)
		fun typeIsFullscreen(type: String) = type.equals("fullscreen", true)
		fun typeIsLocation(type: String) = type.equals("location", true)
	}
}
