package com.selvalia.timesquare.models.realm.artist

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import org.json.JSONObject

/**
 * A performance of an artist; startTimestamp in seconds. When it takes place at a festival or venue
 * with an app, linkedAppType ("festival" or "venue") and linkedAppId name that app.
 */
open class ArtistEvent : RealmObject() {
	@PrimaryKey
	var id: Long = 0
	var artistId: Long = 0
	var title: String = ""
	var displayDate: String = ""
	var stageTitle: String = ""
	var startTimestamp: Long = 0
	var ticketUrl: String = ""
	var isFree: Boolean = false
	var linkedAppType: String = ""
	var linkedAppId: Long = -1

	fun hasTicketUrl() = ticketUrl.isNotBlank()
	fun hasLinkedApp() = linkedAppId > 0 && (isLinkedAppTypeFestival() || isLinkedAppTypeVenue())
	fun isLinkedAppTypeFestival() = linkedAppType.equals("festival", true)
	fun isLinkedAppTypeVenue() = linkedAppType.equals("venue", true)

	fun parse(json: JSONObject, artistId: Long) {
		id = json.getLong("id")
		this.artistId = artistId
		title = json.optString("title")
		displayDate = json.optString("displayDate")
		stageTitle = json.optString("stageTitle")
		startTimestamp = json.optLong("startTimestamp")
		ticketUrl = json.optString("ticketUrl")
		isFree = json.optBoolean("isFree")
		linkedAppType = json.optString("linkedAppType")
		linkedAppId = json.optLong("linkedAppId", -1)
	}
}
