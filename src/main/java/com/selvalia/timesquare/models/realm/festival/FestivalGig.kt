package com.selvalia.timesquare.models.realm.festival

import android.content.Context
import com.selvalia.timesquare.models.realm.Favorite
import com.selvalia.timesquare.models.realm.inTransaction
import com.selvalia.timesquare.notifications.LocalNotificationManager
import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import org.json.JSONObject

/**
 * A performance of an artist on a stage and day of a festival; timestamps in seconds.
 */
open class FestivalGig : RealmObject() {
	@PrimaryKey
	var id: Long = 0
	var festivalId: Long = 0
	var artistId: Long = 0
	var dayId: Long = 0
	var stageId: Long = 0
	var startTimestamp: Long = 0
	var endTimestamp: Long = 0
	var title: String = ""
	var stageTitle: String = ""
	var ticketUrl: String = ""
	@JvmField
	var displayDate: String = ""

	fun getDisplayDate(): String = displayDate

	/**
	 * The stored artist of this gig (managed objects only); every gig's artist is in the same
	 * festival dashboard answer.
	 */
	val festivalArtist: FestivalArtist
		get() = realm.where(FestivalArtist::class.java).equalTo("id", artistId).findFirst()!!

	/**
	 * Toggles the favorite and schedules or cancels its reminder.
	 */
	fun changeFavoriteSetting(context: Context, realm: Realm) {
		if (Favorite.changeFavoriteStatus(realm, Favorite.FESTIVAL_GIG, id)) {
			LocalNotificationManager.scheduleFestivalGigNotification(context, this)
		} else {
			val notifications = realm.where(FestivalGigNotification::class.java).equalTo("id", id).findAll()
			notifications.forEach { LocalNotificationManager.cancelFestivalGigNotification(context, it) }
			realm.inTransaction { notifications.deleteAllFromRealm() }
		}
	}

	fun parse(json: JSONObject, festivalId: Long) {
		id = json.getLong("id")
		this.festivalId = festivalId
		artistId = json.getLong("artistId")
		dayId = json.optLong("dayId")
		stageId = json.optLong("stageId")
		startTimestamp = json.optLong("startTimestamp")
		endTimestamp = json.optLong("endTimestamp")
		title = json.optString("title")
		stageTitle = json.optString("stageTitle")
		ticketUrl = json.optString("ticketUrl")
		displayDate = json.optString("displayDate")
	}
}
