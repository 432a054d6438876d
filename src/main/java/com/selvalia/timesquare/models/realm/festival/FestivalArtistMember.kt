package com.selvalia.timesquare.models.realm.festival

import com.selvalia.timesquare.models.realm.longList
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import org.json.JSONObject

/**
 * A person playing in one or more of the festival's artists (artistsIds); text is HTML.
 */
open class FestivalArtistMember : RealmObject() {
	@PrimaryKey
	var id: Long = 0
	var festivalId: Long = 0
	var title: String = ""
	var text: String = ""
	var imageUrl: String = ""
	var artistsIds: RealmList<Long> = RealmList()

	fun parse(json: JSONObject, festivalId: Long) {
		id = json.getLong("id")
		this.festivalId = festivalId
		title = json.optString("title")
		text = json.optString("text")
		imageUrl = json.optString("imageUrl")
		artistsIds = json.longList("artistsIds")
	}
}
