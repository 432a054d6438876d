package com.selvalia.timesquare.models

import org.json.JSONObject

/**
 * One search result. objectType is artist, festival, venue, artistEvent, venueEvent or
 * festivalArtist (compared lower-cased); for the last three searchItemDetail.linkedObjectId holds the
 * artist, venue or festival the item belongs to (-1 = none).
 */
class SearchItem {
	var objectId: Long = -1
	var objectType: String = ""
	var title: String = ""
	var subtitle: String = ""
	var imageUrl: String = ""
	var searchItemDetail = SearchItemDetail()

	class SearchItemDetail {
		var linkedObjectId: Long = -1
	}

	fun parse(json: JSONObject) {
		objectId = json.getLong("objectId")
		objectType = json.getString("objectType")
		title = json.optString("title")
		subtitle = json.optString("subtitle")
		imageUrl = json.optString("imageUrl")
		searchItemDetail.linkedObjectId = json.optJSONObject("searchItemDetail")?.optLong("linkedObjectId", -1) ?: -1
	}
}
