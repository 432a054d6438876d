package com.selvalia.timesquare.models.artist

import android.content.Context
import android.graphics.drawable.Drawable
import com.selvalia.timesquare.models.AppRecommendation
import com.selvalia.timesquare.models.AudioPlayerTrack
import com.selvalia.timesquare.models.linkIcon
import com.selvalia.timesquare.models.realm.mapObjects
import com.selvalia.timesquare.utils.AudioPlayerPlaylist
import org.json.JSONObject

// The content of an artist media item, by its type.

open class ArtistMediaContent

open class ArtistMediaTextContent(json: JSONObject) : ArtistMediaContent() {
	val displayDate: String = json.optString("displayDate")
	val text: String = json.optString("text")
}

class ArtistMediaTextImageContent(json: JSONObject) : ArtistMediaTextContent(json) {
	val imageUrl: String = json.optString("imageUrl")
	val videoUrl: String = json.optString("videoUrl")
}

/**
 * A link to a social network page; type names the network (see models.linkIconRes).
 */
class ArtistMediaSocialContent(json: JSONObject) : ArtistMediaContent() {
	val type: String = json.optString("type")
	val url: String = json.optString("url")

	fun getImageForType(context: Context): Drawable? = linkIcon(context, type)
}

/**
 * A link to the artist on a music service (e.g. "spotify").
 */
class ArtistMediaMusicServiceContent(json: JSONObject) : ArtistMediaContent() {
	val type: String = json.optString("type")
	val url: String = json.optString("url")

	fun getImageForType(context: Context): Drawable? = linkIcon(context, type)
}

class ArtistMediaWebsiteContent(json: JSONObject) : ArtistMediaContent() {
	val url: String = json.optString("url")

	fun getImageForType(context: Context): Drawable? = linkIcon(context, "website")
}

class ArtistMediaRecommendationsContent(json: JSONObject) : ArtistMediaContent() {
	@get:JvmName("appRecommendationsValue")
	val appRecommendations: List<AppRecommendation> = json.optJSONArray("appRecommendations").mapObjects { AppRecommendation().parse(it) }

	fun getAppRecommendations() = appRecommendations
}

/**
 * A playlist; its id is "artist_" and the media item's id.
 */
class ArtistMediaAudioPlayerContent(override val audioPlayerPlaylistId: String, json: JSONObject) : ArtistMediaContent(), AudioPlayerPlaylist {
	override val audioPlayerTracks: List<AudioPlayerTrack> = json.optJSONArray("tracks").mapObjects { AudioPlayerTrack.parse(it) }
		.onEach { it.playlist = this }
}
