package com.selvalia.timesquare.models

import org.json.JSONObject

/**
 * A festival, venue or artist app suggested in media rows and info pages. type is "festival",
 * "venue" or "artist"; id is that app's id.
 */
class AppRecommendation {
	var id: Long = -1
	var type: String = ""
	var title: String = ""
	var subtitle: String = ""
	var iconUrl: String = ""

	val isTypeFestival: Boolean get() = type.equals("festival", true)
	val isTypeVenue: Boolean get() = type.equals("venue", true)
	val isTypeArtist: Boolean get() = type.equals("artist", true)

	fun parse(json: JSONObject): AppRecommendation {
		id = json.getLong("id")
		type = json.optString("type")
		title = json.optString("title")
		subtitle = json.optString("subtitle")
		iconUrl = json.optString("iconUrl")
		return this
	}
}
