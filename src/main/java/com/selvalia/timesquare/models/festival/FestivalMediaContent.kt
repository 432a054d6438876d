package com.selvalia.timesquare.models.festival

import android.content.Context
import android.graphics.drawable.Drawable
import com.selvalia.timesquare.models.AppRecommendation
import com.selvalia.timesquare.models.AudioPlayerTrack
import com.selvalia.timesquare.models.linkIcon
import com.selvalia.timesquare.models.realm.mapObjects
import com.selvalia.timesquare.utils.AudioPlayerPlaylist
import org.json.JSONObject

// The content of a festival or venue media item, by its type (the venue classes are aliases).

open class FestivalMediaTextContent(json: JSONObject) {
	val displayDate: String = json.optString("displayDate")
	val text: String = json.optString("text")
}

class FestivalMediaTextImageContent(json: JSONObject) : FestivalMediaTextContent(json) {
	val imageUrl: String = json.optString("imageUrl")
	val videoUrl: String = json.optString("videoUrl")
}

class FestivalMediaInstagramContent(json: JSONObject) {
	val displayDate: String = json.optString("displayDate")
	val text: String = json.optString("text")
	val imageUrl: String = json.optString("imageUrl")
	val linkUrl: String = json.optString("linkUrl")
	val likeCount: Int = json.optInt("likeCount")
}

/**
 * A link to a social network page; type names the network (see models.linkIconRes).
 */
class FestivalMediaSocialContent(json: JSONObject) {
	val type: String = json.optString("type")
	val url: String = json.optString("url")

	fun getImageForType(context: Context): Drawable? = linkIcon(context, type)
}

/**
 * A playlist; its id is "festival_" or "venue_" and the media item's id.
 */
class FestivalMediaAudioPlayerContent(override val audioPlayerPlaylistId: String, json: JSONObject) : AudioPlayerPlaylist {
	override val audioPlayerTracks: List<AudioPlayerTrack> = json.optJSONArray("tracks").mapObjects { AudioPlayerTrack.parse(it) }
		.onEach { it.playlist = this }
}

class FestivalMediaRecommendationsContent(json: JSONObject) {
	val appRecommendations: List<AppRecommendation> =
		json.optJSONArray("appRecommendations").mapObjects { AppRecommendation().parse(it) }
}

/**
 * The content object of a media item of the given type, or null for an unknown type.
 */
fun parseMediaContent(type: String, contentJson: String, playlistId: String): Any? {
	val json = try { JSONObject(contentJson) } catch (e: Exception) { JSONObject() }
	return when (type.lowercase()) {
		"text" -> FestivalMediaTextContent(json)
		"textimage" -> FestivalMediaTextImageContent(json)
		"instagram" -> FestivalMediaInstagramContent(json)
		"social" -> FestivalMediaSocialContent(json)
		"audioplayer" -> FestivalMediaAudioPlayerContent(playlistId, json)
		"recommendations" -> FestivalMediaRecommendationsContent(json)
		else -> null
	}
}
