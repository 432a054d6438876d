/*
 * Holds an artist media item in Realm, with its typed content kept as a raw JSON object string.
 * getContent rebuilds the matching ArtistMediaContent subtype on each call, based on the type
 * tests. JvmName annotations let the properties and the functions that share a name coexist on the
 * JVM, so callers can use either form.
 */
package com.selvalia.timesquare.models.realm.artist

import com.selvalia.timesquare.models.artist.ArtistMediaAudioPlayerContent
import com.selvalia.timesquare.models.artist.ArtistMediaContent
import com.selvalia.timesquare.models.artist.ArtistMediaMusicServiceContent
import com.selvalia.timesquare.models.artist.ArtistMediaRecommendationsContent
import com.selvalia.timesquare.models.artist.ArtistMediaSocialContent
import com.selvalia.timesquare.models.artist.ArtistMediaTextContent
import com.selvalia.timesquare.models.artist.ArtistMediaTextImageContent
import com.selvalia.timesquare.models.artist.ArtistMediaWebsiteContent
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import org.json.JSONObject

/**
 * A media item of an artist. type is text, textImage, social, music, website, recommendations or
 * audioplayer; its "content" object is stored as JSON and read back as an ArtistMediaContent.
 * Callers use both the property and the call form of content and the type tests.
 */
open class ArtistMedia : RealmObject() {
	@PrimaryKey
	var id: String = ""
	/**
	 * parse does not set this; the caller assigns it.
	 */
	var artistId: Long = 0
	var type: String = ""
	var title: String = ""
	var sortOrder: Int = 0
	var contentJson: String = "{}"

	/**
	 * Without the rename, this getter would compile to getContent() and clash with the function
	 * below.
	 */
	@get:JvmName("contentValue")
	val content: ArtistMediaContent? get() = getContent()

	fun getContent(): ArtistMediaContent? {
		// Unreadable JSON becomes an empty object, so the content classes read their defaults
		// instead of failing.
		val json = try { JSONObject(contentJson) } catch (e: Exception) { JSONObject() }
		return when {
			isTypeText() -> ArtistMediaTextContent(json)
			isTypeTextImage() -> ArtistMediaTextImageContent(json)
			isTypeSocial() -> ArtistMediaSocialContent(json)
			isTypeMusic() -> ArtistMediaMusicServiceContent(json)
			isTypeWebsite() -> ArtistMediaWebsiteContent(json)
			isTypeRecommendations() -> ArtistMediaRecommendationsContent(json)
			// The playlist id is "artist_" followed by the media id, for example "artist_abc".
			isTypeAudioPlayer() -> ArtistMediaAudioPlayerContent("artist_$id", json)
			else -> null
		}
	}

	/**
	 * A Boolean property named isTypeText gets the JVM getter isTypeText(), which would clash with
	 * the function of the same name. The same applies to the other three renamed properties.
	 */
	@get:JvmName("isTypeTextValue")
	val isTypeText: Boolean get() = isTypeText(type)
	@get:JvmName("isTypeTextImageValue")
	val isTypeTextImage: Boolean get() = isTypeTextImage(type)
	@get:JvmName("isTypeSocialValue")
	val isTypeSocial: Boolean get() = type.equals("social", true)
	@get:JvmName("isTypeMusicValue")
	val isTypeMusic: Boolean get() = type.equals("music", true)

	fun isTypeText() = isTypeText
	fun isTypeTextImage() = isTypeTextImage
	fun isTypeSocial() = isTypeSocial
	fun isTypeMusic() = isTypeMusic
	fun isTypeWebsite() = type.equals("website", true)
	/**
	 * Matched exactly, so "Recommendations" or "audioPlayer" fail these two tests, while the other
	 * types ignore case.
	 */
	fun isTypeRecommendations() = type == "recommendations"
	fun isTypeAudioPlayer() = type == "audioplayer"
	fun isLegitType() = isTypeText || isTypeTextImage || isTypeSocial || isTypeMusic || isTypeWebsite() || isTypeRecommendations() || isTypeAudioPlayer()

	fun parse(json: JSONObject) {
		id = json.getString("id")
		// Both id and type use getString, so a missing one throws and the item is not parsed.
		type = json.getString("type")
		title = json.optString("title")
		sortOrder = json.optInt("sortOrder")
		// A missing or non-object "content" is stored as "{}".
		contentJson = (json.optJSONObject("content") ?: JSONObject()).toString()
	}

	companion object {
		fun isTypeText(type: String) = type.equals("text", true)
		fun isTypeTextImage(type: String) = type.equals("textImage", true)
	}
}
