package com.selvalia.timesquare.models.realm.venue

import com.selvalia.timesquare.models.realm.clearHomescreens
import com.selvalia.timesquare.models.realm.inTransaction
import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * The user's settings for one venue.
 */
open class VenueSettings : RealmObject() {
	@PrimaryKey
	var venueId: Long = 0
	@JvmField
	var pushEnable: Boolean = false
	var homescreenEnabled: Boolean = false

	fun setPushEnable(enabled: Boolean) {
		pushEnable = enabled
	}

	/**
	 * A row of the venue settings dialog.
	 */
	class VenueSettingItem(val description: String, val checked: Boolean)

	companion object {
		/**
		 * The stored settings of the venue, created when missing.
		 */
		fun obtain(realm: Realm, venueId: Long): VenueSettings =
			realm.where(VenueSettings::class.java).equalTo("venueId", venueId).findFirst()
				?: realm.inTransaction { realm.copyToRealm(VenueSettings().also { it.venueId = venueId }) }

		/**
		 * The venue set as home, or -1.
		 */
		fun getVenueHomescreenId(realm: Realm): Long =
			realm.where(VenueSettings::class.java).equalTo("homescreenEnabled", true).findFirst()?.venueId ?: -1

		fun setHomescreenEnabled(realm: Realm, venueId: Long, enabled: Boolean) {
			val settings = obtain(realm, venueId)
			realm.inTransaction {
				if (enabled) clearHomescreens(realm)
				settings.homescreenEnabled = enabled
			}
		}
	}
}
