/*
 * Copies one venue JSON object into a Realm row keyed by id; getLong makes id mandatory and throws
 * JSONException without it, while title, subtitle and imageUrl default to empty strings and
 * sortOrder defaults to 0.
 */
package com.selvalia.timesquare.models.realm.venue

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import org.json.JSONObject

/**
 * A venue row of the dashboard and the venue list.
 */
open class DashboardVenue : RealmObject() {
	@PrimaryKey
	var id: Long = 0
	var title: String = ""
	var subtitle: String = ""
	var imageUrl: String = ""
	var sortOrder: Int = 0

	fun parse(json: JSONObject) {
		id = json.getLong("id")
		title = json.optString("title")
		subtitle = json.optString("subtitle")
		imageUrl = json.optString("imageUrl")
		sortOrder = json.optInt("sortOrder")
	}
}
