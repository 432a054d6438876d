package com.selvalia.timesquare.models.realm

import com.selvalia.timesquare.models.realm.artist.ArtistSettings
import com.selvalia.timesquare.models.realm.festival.FestivalSettings
import com.selvalia.timesquare.models.realm.venue.VenueSettings
import io.realm.Realm

/**
 * The app starts on one home object at most, so making a festival, venue or artist home clears
 * every other. Must run inside a write transaction.
 */
internal fun clearHomescreens(realm: Realm) {
	realm.where(FestivalSettings::class.java).equalTo("homescreenEnabled", true).findAll().forEach { it.homescreenEnabled = false }
	realm.where(VenueSettings::class.java).equalTo("homescreenEnabled", true).findAll().forEach { it.homescreenEnabled = false }
	realm.where(ArtistSettings::class.java).equalTo("homescreenEnabled", true).findAll().forEach { it.homescreenEnabled = false }
}
