package com.selvalia.timesquare.models.realm.festival

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import org.json.JSONObject

/**
 * A font that design values name by key; it is downloaded from downloadUrl to
 * filesDir/fonts/fileSystemFileName.
 */
open class FestivalDesignFont : RealmObject() {
	@PrimaryKey
	var key: String = ""
	var fileSystemFileName: String = ""
	var downloadUrl: String = ""

	fun parse(json: JSONObject) {
		key = json.getString("key")
		fileSystemFileName = json.getString("fileSystemFileName")
		downloadUrl = json.optString("downloadUrl")
	}
}
