package com.selvalia.timesquare.models.realm.artist

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import org.json.JSONObject

/**
 * An item of an artist's shop; itemPrice is shown as given (e.g. "15,00"), text is HTML.
 * sortOrder 0 means the server sent none.
 */
open class ArtistShopItem : RealmObject() {
	@PrimaryKey
	var id: Long = 0
	var artistId: Long = 0
	var sortOrder: Int = 0
	var title: String = ""
	var text: String = ""
	var imageUrl: String = ""
	var itemPrice: String = ""

	fun parse(json: JSONObject, artistId: Long) {
		id = json.getLong("id")
		this.artistId = artistId
		sortOrder = json.optInt("sortOrder")
		title = json.optString("title")
		text = json.optString("text")
		imageUrl = json.optString("imageUrl")
		itemPrice = json.optString("itemPrice")
	}
}
