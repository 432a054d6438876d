package com.selvalia.timesquare.models.realm.festival

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * A scheduled reminder of a favorite gig; id is the gig id. Written by LocalNotificationManager
 * when it schedules one.
 */
open class FestivalGigNotification : RealmObject() {
	@PrimaryKey
	var id: Long = 0
	var festivalId: Long = 0
}
