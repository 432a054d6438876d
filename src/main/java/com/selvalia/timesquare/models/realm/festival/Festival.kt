/*
 * Stores a festival in Realm and provides the defaults and the favorite and deeplink behaviour
 * built on it. Title getters fall back to string resources when the server value is blank.
 * Favorites go through Favorite with this festival's id, and setupDeeplinkSettings combines a
 * favorite with push in the festival settings. partners and setupDeeplinkSettings use the object's
 * own realm, so they need a managed festival.
 */
package com.selvalia.timesquare.models.realm.festival

import android.content.Context
import com.selvalia.timesquare.R
import com.selvalia.timesquare.models.realm.Favorite
import com.selvalia.timesquare.models.realm.inTransaction
import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import org.json.JSONObject

/**
 * A festival, from the "data" object of the festival dashboard. timeZone is a TimeZone id;
 * defaultView "list" opens the timetable as a list.
 */
open class Festival : RealmObject() {
	@PrimaryKey
	var id: Long = 0
	var title: String = ""
	var displayDate: String = ""
	var headlines: String = ""
	var locationTitle: String = ""
	var imageUrl: String = ""
	var videoUrl: String = ""
	var ticketUrl: String = ""
	var shareText: String = ""
	var twitterUrl: String = ""
	/**
	 * -1 means no linked festival; hasLinkedFestival accepts only ids above 0.
	 */
	var linkedFestivalId: Long = -1
	var linkedFestivalButtonText: String = ""
	var enableVote: Boolean = false
	var enableVoteCode: Boolean = false
	/**
	 * Both view flags default to true, both here and in parse, so a festival without them keeps
	 * the timetable and list view.
	 */
	var enableTimetable: Boolean = true
	var enableListView: Boolean = true
	var defaultView: String = ""
	var timeZone: String = ""
	var lineUpTitle: String = ""
	var artistMembersTitle: String = ""

	/**
	 * The partners stored for this festival (managed objects only).
	 */
	val partners: List<FestivalPartner>
		get() = realm.where(FestivalPartner::class.java).equalTo("festivalId", id).findAll()

	/**
	 * A blank or whitespace-only lineUpTitle falls back to the resource string.
	 */
	fun getLineUpTitleOrDefault(context: Context): String = lineUpTitle.ifBlank { context.getString(R.string.festival_tab_line_up) }

	fun getArtistMembersTitleOrDefault(context: Context): String =
		artistMembersTitle.ifBlank { context.getString(R.string.festival_artist_members_default_title) }

	fun hasLinkedFestival(): Boolean = linkedFestivalId > 0

	/**
	 * The favorite's subtitle is the festival's displayDate.
	 */
	fun changeFavoriteSetting(realm: Realm) = Favorite.changeFavoriteStatus(realm, Favorite.FESTIVAL, id, title, displayDate, imageUrl)

	/**
	 * A festival opened from a deeplink becomes a favorite with push enabled (the caller subscribes
	 * to push right after). Opens its own transaction when needed.
	 */
	fun setupDeeplinkSettings() {
		// changeFavoriteStatus toggles, so it is called only when the festival is not yet a
		// favorite; calling it always would remove an existing favorite.
		if (!Favorite.isFavorite(realm, this)) changeFavoriteSetting(realm)
		// Push is switched on whether or not the favorite was just added.
		realm.inTransaction { FestivalSettings.obtain(realm, id).pushEnable = true }
	}

	fun parse(json: JSONObject) {
		// getLong throws when "id" is missing, so the festival is not parsed.
		id = json.getLong("id")
		title = json.optString("title")
		displayDate = json.optString("displayDate")
		headlines = json.optString("headlines")
		locationTitle = json.optString("locationTitle")
		imageUrl = json.optString("imageUrl")
		videoUrl = json.optString("videoUrl")
		ticketUrl = json.optString("ticketUrl")
		shareText = json.optString("shareText")
		twitterUrl = json.optString("twitterUrl")
		// A missing value keeps -1, the no-link value.
		linkedFestivalId = json.optLong("linkedFestivalId", -1)
		linkedFestivalButtonText = json.optString("linkedFestivalButtonText")
		enableVote = json.optBoolean("enableVote")
		enableVoteCode = json.optBoolean("enableVoteCode")
		enableTimetable = json.optBoolean("enableTimetable", true)
		enableListView = json.optBoolean("enableListView", true)
		defaultView = json.optString("defaultView")
		timeZone = json.optString("timeZone")
		lineUpTitle = json.optString("lineUpTitle")
		artistMembersTitle = json.optString("artistMembersTitle")
	}
}
