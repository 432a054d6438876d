/*
 * Stores a festival row of the dashboard in Realm, keyed by its id.
 */
package com.selvalia.timesquare.models.realm.festival

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import org.json.JSONObject

/**
 * A festival row of the dashboard; endTimestamp in seconds.
 */
open class DashboardFestival : RealmObject() {
	@PrimaryKey
	var id: Long = 0
	var title: String = ""
	var subtitle: String = ""
	var imageUrl: String = ""
	var sortOrder: Int = 0
	var endTimestamp: Long = 0

	fun parse(json: JSONObject) {
		id = json.getLong("id")
		title = json.optString("title")
		subtitle = json.optString("subtitle")
		imageUrl = json.optString("imageUrl")
		sortOrder = json.optInt("sortOrder")
		// Becomes 0 when "endTimestamp" is missing.
		endTimestamp = json.optLong("endTimestamp")
	}
}
