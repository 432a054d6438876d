package com.selvalia.timesquare.models.realm.venue

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * A scheduled reminder of a favorite venue event; id is the event id. Written by
 * LocalNotificationManager when it schedules one.
 */
open class VenueEventNotification : RealmObject() {
	@PrimaryKey
	var id: Long = 0
	var venueId: Long = 0
}
