/*
 * Stores the dashboard's lists of festivals, venues, artists and app info pages in one Realm row,
 * together with a showVenues flag.
 */
package com.selvalia.timesquare.models.realm

import com.selvalia.timesquare.models.realm.artist.DashboardArtist
import com.selvalia.timesquare.models.realm.festival.DashboardFestival
import com.selvalia.timesquare.models.realm.venue.DashboardVenue
import io.realm.RealmList
import io.realm.RealmObject

/**
 * The one stored dashboard row (see obtainDashboard); DashboardRequest fills it in place.
 */
open class Dashboard : RealmObject() {
	var showVenues: Boolean = false
	var dashboardFestivalsArray: RealmList<DashboardFestival> = RealmList()
	var venuesArray: RealmList<DashboardVenue> = RealmList()
	var artistsArray: RealmList<DashboardArtist> = RealmList()
	var appInfoPages: RealmList<AppInfoPage> = RealmList()

	/**
	 * True as soon as any of the four lists has an entry; showVenues is ignored, so a row with
	 * showVenues true and every list empty still reports no data.
	 */
	fun hasData(): Boolean = dashboardFestivalsArray.isNotEmpty() || venuesArray.isNotEmpty()
			|| artistsArray.isNotEmpty() || appInfoPages.isNotEmpty()
}
