package com.selvalia.timesquare.models.realm.artist

import com.selvalia.timesquare.models.realm.Favorite
import com.selvalia.timesquare.models.realm.inTransaction
import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import org.json.JSONObject

/**
 * An artist, from the "data" object of the artist dashboard.
 */
open class Artist : RealmObject() {
	@PrimaryKey
	var id: Long = 0
	var title: String = ""
	var tagLine: String = ""
	var city: String = ""
	var country: String = ""
	var imageUrl: String = ""
	var backgroundImageUrl: String = ""
	var videoUrl: String = ""
	var shareText: String = ""

	fun changeFavoriteSetting(realm: Realm) = Favorite.changeFavoriteStatus(realm, Favorite.ARTIST, id, title, city, imageUrl)

	/**
	 * An artist opened from a deeplink becomes a favorite with push enabled (the caller subscribes
	 * to push right after). Opens its own transaction when needed.
	 */
	fun setupDeeplinkSettings() {
		if (!Favorite.isFavorite(realm, this)) changeFavoriteSetting(realm)
		realm.inTransaction { ArtistSettings.obtain(realm, id).pushEnable = true }
	}

	fun parse(json: JSONObject) {
		id = json.getLong("id")
		title = json.optString("title")
		tagLine = json.optString("tagLine")
		city = json.optString("city")
		country = json.optString("country")
		imageUrl = json.optString("imageUrl")
		backgroundImageUrl = json.optString("backgroundImageUrl")
		videoUrl = json.optString("videoUrl")
		shareText = json.optString("shareText")
	}
}
