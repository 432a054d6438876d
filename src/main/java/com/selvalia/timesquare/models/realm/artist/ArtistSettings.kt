package com.selvalia.timesquare.models.realm.artist

import com.selvalia.timesquare.models.realm.clearHomescreens
import com.selvalia.timesquare.models.realm.inTransaction
import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * The user's settings for one artist.
 */
open class ArtistSettings : RealmObject() {
	@PrimaryKey
	var artistId: Long = 0
	var pushEnable: Boolean = false
	var homescreenEnabled: Boolean = false

	/**
	 * A row of the artist settings dialog.
	 */
	class ArtistSettingItem(val description: String, val checked: Boolean)

	companion object {
		/**
		 * The stored settings of the artist, created when missing.
		 */
		fun obtain(realm: Realm, artistId: Long): ArtistSettings =
			realm.where(ArtistSettings::class.java).equalTo("artistId", artistId).findFirst()
				?: realm.inTransaction { realm.copyToRealm(ArtistSettings().also { it.artistId = artistId }) }

		/**
		 * The artist set as home, or -1.
		 */
		fun getArtistHomescreenId(realm: Realm): Long =
			realm.where(ArtistSettings::class.java).equalTo("homescreenEnabled", true).findFirst()?.artistId ?: -1

		fun setHomescreenEnabled(realm: Realm, artistId: Long, enabled: Boolean) {
			val settings = obtain(realm, artistId)
			realm.inTransaction {
				if (enabled) clearHomescreens(realm)
				settings.homescreenEnabled = enabled
			}
		}
	}
}
