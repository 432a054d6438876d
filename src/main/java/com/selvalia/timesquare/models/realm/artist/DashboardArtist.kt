/*
 * Stores an artist row of the dashboard and artist list in Realm, keyed by its id.
 */
package com.selvalia.timesquare.models.realm.artist

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import org.json.JSONObject

/**
 * An artist row of the dashboard and the artist list.
 */
open class DashboardArtist : RealmObject() {
	@PrimaryKey
	var id: Long = 0
	var title: String = ""
	var subtitle: String = ""
	var imageUrl: String = ""
	var sortOrder: Int = 0

	fun parse(json: JSONObject) {
		// getLong throws when "id" is missing; the other fields fall back to an empty string or 0.
		id = json.getLong("id")
		title = json.optString("title")
		subtitle = json.optString("subtitle")
		imageUrl = json.optString("imageUrl")
		sortOrder = json.optInt("sortOrder")
	}
}
