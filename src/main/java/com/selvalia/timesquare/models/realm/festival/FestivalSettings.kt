package com.selvalia.timesquare.models.realm.festival

import com.selvalia.timesquare.models.realm.clearHomescreens
import com.selvalia.timesquare.models.realm.inTransaction
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * The user's settings for one festival; disabledPartnersIds are partners whose logos are hidden.
 */
open class FestivalSettings : RealmObject() {
	@PrimaryKey
	var festivalId: Long = 0
	var pushEnable: Boolean = false
	var homescreenEnabled: Boolean = false
	var hasVoted: Boolean = false
	var disabledPartnersIds: RealmList<Long> = RealmList()

	companion object {
		/**
		 * The stored settings of the festival, created when missing.
		 */
		fun obtain(realm: Realm, festivalId: Long): FestivalSettings =
			realm.where(FestivalSettings::class.java).equalTo("festivalId", festivalId).findFirst()
				?: realm.inTransaction { realm.copyToRealm(FestivalSettings().also { it.festivalId = festivalId }) }

		/**
		 * The festival set as home, or -1.
		 */
		fun getFestivalHomescreenId(realm: Realm): Long =
			realm.where(FestivalSettings::class.java).equalTo("homescreenEnabled", true).findFirst()?.festivalId ?: -1

		fun setHomescreenEnabled(realm: Realm, festivalId: Long, enabled: Boolean) {
			val settings = obtain(realm, festivalId)
			realm.inTransaction {
				if (enabled) clearHomescreens(realm)
				settings.homescreenEnabled = enabled
			}
		}
	}
}
