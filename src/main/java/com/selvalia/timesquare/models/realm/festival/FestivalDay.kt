package com.selvalia.timesquare.models.realm.festival

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import org.json.JSONObject

/**
 * A festival day; timestamps in seconds. The short titles label the timetable, title and subtitle
 * the day filter.
 */
open class FestivalDay : RealmObject() {
	@PrimaryKey
	var id: Long = 0
	var festivalId: Long = 0
	var sortOrder: Int = 0
	var startTimestamp: Long = 0
	var endTimestamp: Long = 0
	var title: String = ""
	var subtitle: String = ""
	var titleShort: String = ""
	var subtitleShort: String = ""

	fun parse(json: JSONObject, festivalId: Long) {
		id = json.getLong("id")
		this.festivalId = festivalId
		sortOrder = json.optInt("sortOrder")
		startTimestamp = json.optLong("startTimestamp")
		endTimestamp = json.optLong("endTimestamp")
		title = json.optString("title")
		subtitle = json.optString("subtitle")
		titleShort = json.optString("titleShort")
		subtitleShort = json.optString("subtitleShort")
	}
}
