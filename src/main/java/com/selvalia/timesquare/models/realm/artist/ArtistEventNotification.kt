package com.selvalia.timesquare.models.realm.artist

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * A scheduled reminder of a favorite artist event; id is the event id. Written by
 * LocalNotificationManager when it schedules one.
 */
open class ArtistEventNotification : RealmObject() {
	@PrimaryKey
	var id: Long = 0
	var artistId: Long = 0
}
