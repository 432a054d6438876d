package com.selvalia.timesquare.models.realm.festival

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import org.json.JSONObject

/**
 * A marker on the festival map. type "festivalStage" marks a stage, whose id is objectId; icon
 * names the marker image (e.g. "bar", "toilet").
 */
open class FestivalMapItem : RealmObject() {
	@PrimaryKey
	var id: Long = 0
	var festivalId: Long = 0
	var type: String = ""
	var objectId: Long = 0
	var icon: String = ""
	var title: String = ""
	var lat: Double = 0.0
	var lng: Double = 0.0

	fun typeIsFestivalStage(): Boolean = type == "festivalStage"

	fun parse(json: JSONObject) {
		id = json.getLong("id")
		type = json.optString("type")
		objectId = json.optLong("objectId")
		icon = json.optString("icon")
		title = json.optString("title")
		lat = json.getDouble("lat")
		lng = json.getDouble("lng")
	}
}
