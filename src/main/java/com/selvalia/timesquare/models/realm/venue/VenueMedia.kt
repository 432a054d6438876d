/*
 * Parses one venue media JSON object into a Realm row and decodes its content only when asked.
 * parse requires both id and type and throws JSONException without either. content is stored as
 * JSON text, with "{}" when absent, and on each read the content property passes it to
 * parseMediaContent together with the type and a "venue_"-prefixed id.
 */
package com.selvalia.timesquare.models.realm.venue

import com.selvalia.timesquare.models.festival.parseMediaContent
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import org.json.JSONObject

/**
 * A media item of a venue, as FestivalMedia: type text, textImage, instagram, social, audioplayer
 * or recommendations, with its "content" object stored as JSON.
 */
open class VenueMedia : RealmObject() {
	@PrimaryKey
	var id: String = ""
	var venueId: Long = 0
	var type: String = ""
	var title: String = ""
	var sortOrder: Int = 0
	var contentJson: String = "{}"

	val content: Any? get() = parseMediaContent(type, contentJson, "venue_$id")

	val isTypeText: Boolean get() = isTypeText(type)
	val isTypeTextImage: Boolean get() = isTypeTextImage(type)
	val isTypeInstagram: Boolean get() = type.equals("instagram", true)
	val isTypeSocial: Boolean get() = type.equals("social", true)
	/**
	 * text, textImage, instagram and social ignore case, but audioplayer and recommendations must
	 * match exactly, so "AudioPlayer" fails isLegitType.
	 */
	val isTypeAudioPlayer: Boolean get() = type == "audioplayer"
	val isTypeRecommendations: Boolean get() = type == "recommendations"
	val isLegitType: Boolean get() = isTypeText || isTypeTextImage || isTypeInstagram || isTypeSocial || isTypeAudioPlayer || isTypeRecommendations

	fun parse(json: JSONObject) {
		id = json.getString("id")
		type = json.getString("type")
		title = json.optString("title")
		sortOrder = json.optInt("sortOrder")
		contentJson = (json.optJSONObject("content") ?: JSONObject()).toString()
	}

	companion object {
		fun isTypeText(type: String) = type.equals("text", true)
		fun isTypeTextImage(type: String) = type.equals("textImage", true)
	}
}
