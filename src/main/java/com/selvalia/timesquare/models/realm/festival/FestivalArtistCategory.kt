/*
 * Stores a line-up category of a festival in Realm: a title, a sort position and the ids of its
 * artists.
 */
package com.selvalia.timesquare.models.realm.festival

import com.selvalia.timesquare.models.realm.longList
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import org.json.JSONObject

open class FestivalArtistCategory : RealmObject() {
	@PrimaryKey
	var id: Long = 0
	var festivalId: Long = 0
	var title: String = ""
	var sortOrder: Int = 0
	var artistsIds: RealmList<Long> = RealmList()

	fun parse(json: JSONObject, festivalId: Long) {
		id = json.getLong("id")
		this.festivalId = festivalId
		title = json.optString("title")
		sortOrder = json.optInt("sortOrder")
		// A missing "artistsIds" array gives an empty list; the caller supplies festivalId.
		artistsIds = json.longList("artistsIds")
	}
}
