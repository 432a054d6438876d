package com.selvalia.timesquare.models.realm.venue

import com.selvalia.timesquare.models.realm.Favorite
import com.selvalia.timesquare.models.realm.inTransaction
import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import org.json.JSONObject

/**
 * A venue, from the "data" object of the venue dashboard.
 */
open class Venue : RealmObject() {
	@PrimaryKey
	var id: Long = 0
	var title: String = ""
	var locationTitle: String = ""
	var imageUrl: String = ""
	var backgroundImageUrl: String = ""
	var videoUrl: String = ""
	var shareText: String = ""
	var twitterUrl: String = ""

	fun changeFavoriteSetting(realm: Realm) = Favorite.changeFavoriteStatus(realm, Favorite.VENUE, id, title, locationTitle, imageUrl)

	/**
	 * A venue opened from a deeplink becomes a favorite with push enabled (the caller subscribes to
	 * push right after). Opens its own transaction when needed.
	 */
	fun setupDeeplinkSettings() {
		if (!Favorite.isFavorite(realm, this)) changeFavoriteSetting(realm)
		realm.inTransaction { VenueSettings.obtain(realm, id).pushEnable = true }
	}

	fun parse(json: JSONObject) {
		id = json.getLong("id")
		title = json.optString("title")
		locationTitle = json.optString("locationTitle")
		imageUrl = json.optString("imageUrl")
		backgroundImageUrl = json.optString("backgroundImageUrl")
		videoUrl = json.optString("videoUrl")
		shareText = json.optString("shareText")
		twitterUrl = json.optString("twitterUrl")
	}
}
