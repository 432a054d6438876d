package com.selvalia.timesquare.models.realm.festival

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import org.json.JSONObject

/**
 * The festival's sustainability page: labelTitle is the badge on the media tab, the rest fills the
 * green environment screen (two banners, two number/unit pairs, title, HTML text, image).
 */
open class FestivalGreenEnvironment : RealmObject() {
	@PrimaryKey
	var id: Long = 0
	var festivalId: Long = 0
	var labelTitle: String = ""
	var banner1: String = ""
	var banner2: String = ""
	var number1: String = ""
	var unit1: String = ""
	var number2: String = ""
	var unit2: String = ""
	var title: String = ""
	var text: String = ""
	var imageUrl: String = ""

	fun parse(festivalId: Long, json: JSONObject) {
		id = json.getLong("id")
		this.festivalId = festivalId
		labelTitle = json.optString("labelTitle")
		banner1 = json.optString("banner1")
		banner2 = json.optString("banner2")
		number1 = json.optString("number1")
		unit1 = json.optString("unit1")
		number2 = json.optString("number2")
		unit2 = json.optString("unit2")
		title = json.optString("title")
		text = json.optString("text")
		imageUrl = json.optString("imageUrl")
	}
}
