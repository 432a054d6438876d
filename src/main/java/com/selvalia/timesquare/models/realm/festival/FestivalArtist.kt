/*
 * Stores a line-up artist of a festival in Realm. Member and partner ids are kept as Realm lists
 * of longs, and links as a JSON array string. partners resolves the ids against the stored
 * FestivalPartner rows through the artist's own realm, and getLinksArray parses the links on each
 * call.
 */
package com.selvalia.timesquare.models.realm.festival

import com.selvalia.timesquare.models.Link
import com.selvalia.timesquare.models.realm.arrayString
import com.selvalia.timesquare.models.realm.longList
import com.selvalia.timesquare.models.realm.parseArray
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.kotlin.oneOf
import org.json.JSONObject

/**
 * An artist of a festival's line-up. text is HTML; the links are stored as their JSON array.
 */
open class FestivalArtist : RealmObject() {
	@PrimaryKey
	var id: Long = 0
	/**
	 * parse does not read this from JSON; the caller passes it in.
	 */
	var festivalId: Long = 0
	var title: String = ""
	var text: String = ""
	var imageUrl: String = ""
	var iconUrl: String = ""
	var videoUrl: String = ""
	var shareText: String = ""
	var canBeVotedOn: Boolean = false
	var membersIds: RealmList<Long> = RealmList()
	var partnersIds: RealmList<Long> = RealmList()
	var linksJson: String = "[]"

	/**
	 * The stored partners of this artist (managed objects only).
	 */
	val partners: List<FestivalPartner>
		get() = if (partnersIds.isEmpty()) listOf() else realm.where(FestivalPartner::class.java)
			.oneOf("id", partnersIds.toTypedArray()).findAll()

	/**
	 * Parsed on every call. Links that fail to parse are skipped, and unreadable JSON yields an
	 * empty list.
	 */
	fun getLinksArray(): List<Link> = linksJson.parseArray { Link.parse(it) }

	fun parse(json: JSONObject, festivalId: Long) {
		id = json.getLong("id")
		this.festivalId = festivalId
		title = json.optString("title")
		text = json.optString("text")
		imageUrl = json.optString("imageUrl")
		iconUrl = json.optString("iconUrl")
		videoUrl = json.optString("videoUrl")
		shareText = json.optString("shareText")
		canBeVotedOn = json.optBoolean("canBeVotedOn")
		// A missing "membersIds" or "partnersIds" array gives an empty list.
		membersIds = json.longList("membersIds")
		partnersIds = json.longList("partnersIds")
		linksJson = json.arrayString("links")
	}
}
