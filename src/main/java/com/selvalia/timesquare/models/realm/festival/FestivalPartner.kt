package com.selvalia.timesquare.models.realm.festival

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import org.json.JSONObject

/**
 * A partner of a festival, shown as a logo (imageUrl) next to the artists it sponsors; the user
 * can hide a partner in the festival settings.
 */
open class FestivalPartner : RealmObject() {
	@PrimaryKey
	var id: Long = 0
	var festivalId: Long = 0
	var title: String = ""
	var imageUrl: String = ""

	fun parse(json: JSONObject, festivalId: Long) {
		id = json.getLong("id")
		this.festivalId = festivalId
		title = json.optString("title")
		imageUrl = json.optString("imageUrl")
	}
}
