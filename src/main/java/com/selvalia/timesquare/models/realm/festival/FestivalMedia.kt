package com.selvalia.timesquare.models.realm.festival

import com.selvalia.timesquare.models.festival.parseMediaContent
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import org.json.JSONObject

/**
 * A media (news) item of a festival. type is text, textImage, instagram, social, audioplayer or
 * recommendations; its "content" object is stored as JSON and read back as one of the
 * models.festival content classes.
 */
open class FestivalMedia : RealmObject() {
	@PrimaryKey
	var id: String = ""
	var festivalId: Long = 0
	var type: String = ""
	var title: String = ""
	var sortOrder: Int = 0
	var contentJson: String = "{}"

	val content: Any? get() = parseMediaContent(type, contentJson, "festival_$id")

	val isTypeText: Boolean get() = isTypeText(type)
	val isTypeTextImage: Boolean get() = isTypeTextImage(type)
	val isTypeInstagram: Boolean get() = type.equals("instagram", true)
	val isTypeSocial: Boolean get() = type.equals("social", true)
	val isTypeAudioPlayer: Boolean get() = type == "audioplayer"
	val isTypeRecommendations: Boolean get() = type == "recommendations"

	fun isLegitType(): Boolean = isTypeText || isTypeTextImage || isTypeInstagram || isTypeSocial || isTypeAudioPlayer || isTypeRecommendations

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
