/*
 * Keeps the user's favorites as Realm rows keyed by the pair of objectType and objectId. Each
 * isFavorite overload maps its model to a type constant and its id, then counts the matching rows.
 * changeFavoriteStatus toggles that pair: it inserts a row when none exists and deletes every
 * match otherwise. The title, subtitle and imageUrl copies are what the dashboard shows.
 */
package com.selvalia.timesquare.models.realm

import com.selvalia.timesquare.models.realm.artist.Artist
import com.selvalia.timesquare.models.realm.artist.ArtistEvent
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.models.realm.festival.FestivalArtist
import com.selvalia.timesquare.models.realm.festival.FestivalGig
import com.selvalia.timesquare.models.realm.venue.Venue
import com.selvalia.timesquare.models.realm.venue.VenueEvent
import io.realm.Realm
import io.realm.RealmObject

/**
 * A favorite object of a type below. Festival, venue and artist favorites are listed on the
 * dashboard with title, subtitle and imageUrl.
 */
open class Favorite() : RealmObject() {
	var objectType: Int = 0
	var objectId: Long = 0
	var title: String = ""
	var subtitle: String = ""
	var imageUrl: String = ""

	constructor(objectType: Int, objectId: Long) : this() {
		this.objectType = objectType
		this.objectId = objectId
	}

	/**
	 * Only the type and id are set here, so a gig favorite made this way has empty title, subtitle
	 * and imageUrl.
	 */
	constructor(gig: FestivalGig) : this(FESTIVAL_GIG, gig.id)

	companion object {
		// These numbers are stored in objectType, so changing one would detach favorites that are
		// already saved from their type.
		const val FESTIVAL = 1
		const val FESTIVAL_GIG = 2
		const val FESTIVAL_ARTIST = 3
		const val VENUE = 4
		const val VENUE_EVENT = 5
		const val ARTIST = 6
		const val ARTIST_EVENT = 7

		// Uses count() > 0, so duplicate rows for the same pair still read as a single favorite.
		fun isFavorite(realm: Realm, objectType: Int, objectId: Long): Boolean = realm.where(Favorite::class.java)
			.equalTo("objectType", objectType).equalTo("objectId", objectId).count() > 0

		fun isFavorite(realm: Realm, favorite: Favorite) = isFavorite(realm, favorite.objectType, favorite.objectId)
		fun isFavorite(realm: Realm, festival: Festival) = isFavorite(realm, FESTIVAL, festival.id)
		fun isFavorite(realm: Realm, gig: FestivalGig) = isFavorite(realm, FESTIVAL_GIG, gig.id)
		fun isFavorite(realm: Realm, artist: FestivalArtist) = isFavorite(realm, FESTIVAL_ARTIST, artist.id)
		fun isFavorite(realm: Realm, venue: Venue) = isFavorite(realm, VENUE, venue.id)
		fun isFavorite(realm: Realm, event: VenueEvent) = isFavorite(realm, VENUE_EVENT, event.id)
		fun isFavorite(realm: Realm, artist: Artist) = isFavorite(realm, ARTIST, artist.id)
		fun isFavorite(realm: Realm, event: ArtistEvent) = isFavorite(realm, ARTIST_EVENT, event.id)

		/**
		 * Adds the favorite, or removes it when it exists; returns whether it is a favorite now.
		 * Opens a transaction only when the caller has none.
		 */
		fun changeFavoriteStatus(realm: Realm, objectType: Int, objectId: Long, title: String = "", subtitle: String = "", imageUrl: String = ""): Boolean {
			val favorites = realm.where(Favorite::class.java).equalTo("objectType", objectType).equalTo("objectId", objectId).findAll()
			// True means the pair has no row yet and will be added. It is read before the
			// transaction and becomes the return value.
			val isFavorite = favorites.isEmpty()
			realm.inTransaction {
				if (isFavorite) {
					realm.insert(Favorite(objectType, objectId).also {
						it.title = title
						it.subtitle = subtitle
						it.imageUrl = imageUrl
					})
				} else {
					// Removes every row of the pair, duplicates included, so one toggle always
					// leaves the pair unfavorited.
					favorites.deleteAllFromRealm()
				}
			}
			return isFavorite
		}
	}
}
