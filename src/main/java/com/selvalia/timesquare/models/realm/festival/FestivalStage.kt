/*
 * A stage of one festival, stored under its JSON id; parse requires id, takes festivalId from the
 * caller rather than from the JSON, and defaults sortOrder to 0 and both titles to empty strings.
 */
package com.selvalia.timesquare.models.realm.festival

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import org.json.JSONObject

open class FestivalStage : RealmObject() {
	@PrimaryKey
	var id: Long = 0
	var festivalId: Long = 0
	var sortOrder: Int = 0
	var title: String = ""
	var subtitle: String = ""

	fun parse(json: JSONObject, festivalId: Long) {
		id = json.getLong("id")
		this.festivalId = festivalId
		sortOrder = json.optInt("sortOrder")
		title = json.optString("title")
		subtitle = json.optString("subtitle")
	}
}
