/*
 * A genre name of one venue, keyed by the id that VenueEvent.genres lists; parse requires id and
 * takes venueId from the caller.
 */
package com.selvalia.timesquare.models.realm.venue

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import org.json.JSONObject

open class VenueEventGenre : RealmObject() {
	@PrimaryKey
	var id: Long = 0
	var venueId: Long = 0
	var title: String = ""

	fun parse(json: JSONObject, venueId: Long) {
		id = json.getLong("id")
		this.venueId = venueId
		title = json.optString("title")
	}
}
