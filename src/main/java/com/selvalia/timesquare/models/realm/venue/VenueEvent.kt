/*
 * Stores one venue event parsed from JSON and offers helpers for the event screen. parse turns the
 * genres array into a RealmList of ids and keeps the links array as JSON text, which getLinksArray
 * parses into Link objects again on every call. changeFavoriteSetting ties the Favorite toggle to
 * local reminders: favoriting schedules one, and unfavoriting cancels and deletes the stored
 * reminder rows.
 */
package com.selvalia.timesquare.models.realm.venue

import android.content.Context
import com.selvalia.timesquare.models.Link
import com.selvalia.timesquare.models.realm.Favorite
import com.selvalia.timesquare.models.realm.arrayString
import com.selvalia.timesquare.models.realm.inTransaction
import com.selvalia.timesquare.models.realm.longList
import com.selvalia.timesquare.models.realm.parseArray
import com.selvalia.timesquare.notifications.LocalNotificationManager
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import org.json.JSONObject

/**
 * An event of a venue; timestamps in seconds, publishedDateTimestamp 0 = not announced. genres
 * holds VenueEventGenre ids, text is HTML, the links are stored as their JSON array.
 */
open class VenueEvent : RealmObject() {
	@PrimaryKey
	var id: Long = 0
	var venueId: Long = 0
	var title: String = ""
	var imageUrl: String = ""
	var displayDate: String = ""
	var stageTitle: String = ""
	var text: String = ""
	var shareText: String = ""
	var videoUrl: String = ""
	var ticketUrl: String = ""
	var ticketPrice: String = ""
	var doorPrice: String = ""
	var minimumAge: String = ""
	var soldOut: Boolean = false
	var isFree: Boolean = false
	var genres: RealmList<Long> = RealmList()
	var startTimestamp: Long = 0
	var publishedDateTimestamp: Long = 0
	var linksJson: String = "[]"

	/**
	 * Blank strings count as missing, so an event whose prices and age are only whitespace and
	 * which has no genres returns false.
	 */
	fun hasExtraInformation(): Boolean = ticketPrice.isNotBlank() || doorPrice.isNotBlank() || minimumAge.isNotBlank() || genres.isNotEmpty()

	fun getLinksArray(): List<Link> = linksJson.parseArray { Link.parse(it) }

	/**
	 * Toggles the favorite and schedules or cancels its reminder.
	 */
	fun changeFavoriteSetting(context: Context, realm: Realm) {
		// The branch follows the toggle's result: true schedules a reminder for this event, and
		// false removes every reminder row keyed by this event id.
		if (Favorite.changeFavoriteStatus(realm, Favorite.VENUE_EVENT, id)) {
			LocalNotificationManager.scheduleVenueEventNotification(context, this)
		} else {
			val notifications = realm.where(VenueEventNotification::class.java).equalTo("id", id).findAll()
			// Each reminder is cancelled before deleteAllFromRealm, which invalidates these
			// managed objects; the delete runs inside a transaction because Realm allows writes
			// only there.
			notifications.forEach { LocalNotificationManager.cancelVenueEventNotification(context, it) }
			realm.inTransaction { notifications.deleteAllFromRealm() }
		}
	}

	/**
	 * Only id is required; missing strings become empty, booleans become false and timestamps
	 * become 0.
	 */
	fun parse(json: JSONObject, venueId: Long) {
		id = json.getLong("id")
		this.venueId = venueId
		title = json.optString("title")
		imageUrl = json.optString("imageUrl")
		displayDate = json.optString("displayDate")
		stageTitle = json.optString("stageTitle")
		text = json.optString("text")
		shareText = json.optString("shareText")
		videoUrl = json.optString("videoUrl")
		ticketUrl = json.optString("ticketUrl")
		ticketPrice = json.optString("ticketPrice")
		doorPrice = json.optString("doorPrice")
		minimumAge = json.optString("minimumAge")
		soldOut = json.optBoolean("soldOut")
		isFree = json.optBoolean("isFree")
		genres = json.longList("genres")
		startTimestamp = json.optLong("startTimestamp")
		publishedDateTimestamp = json.optLong("publishedDateTimestamp")
		linksJson = json.arrayString("links")
	}
}
