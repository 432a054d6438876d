/*
 * Builds the string keys under which Modified rows keep the last Last-Modified value per request.
 * List keys are a prefix plus the owner id. Detail keys append "_" and the item id to their list
 * key, so a list refresh can match its details by substring.
 */
package com.selvalia.timesquare.models.realm

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * The Last-Modified value last received for a request key. A detail key is its list key, "_" and
 * the item id, so a list refresh can drop its items' keys with contains("<list key>_").
 */
open class Modified : RealmObject() {
	@PrimaryKey
	var key: String = ""
	/**
	 * Null until a Last-Modified value has been received for the key.
	 */
	var modified: String? = null

	companion object {
		/**
		 * For example, FESTIVAL_ARTIST(12) gives "festivalArtist_12" and
		 * FESTIVAL_ARTIST_DETAIL(12, 5) gives "festivalArtist_12_5". The substring
		 * "festivalArtist_1_" does not occur in "festivalArtist_12_5", so the trailing "_" keeps
		 * festival 1 apart from festival 12.
		 */
		fun FESTIVAL(festivalId: Long) = "festival_$festivalId"
		fun FESTIVAL_DESIGN(festivalId: Long) = "festivalDesign_$festivalId"
		fun FESTIVAL_ARTIST(festivalId: Long) = "festivalArtist_$festivalId"
		fun FESTIVAL_ARTIST_DETAIL(festivalId: Long, artistId: Long) = "${FESTIVAL_ARTIST(festivalId)}_$artistId"
		fun FESTIVAL_MEDIA(festivalId: Long) = "festivalMedia_$festivalId"
		/**
		 * Media ids are strings, so the detail key takes the id as given.
		 */
		fun FESTIVAL_MEDIA_DETAIL(festivalId: Long, mediaId: String) = "${FESTIVAL_MEDIA(festivalId)}_$mediaId"
		fun FESTIVAL_INFO(festivalId: Long) = "festivalInfo_$festivalId"
		fun FESTIVAL_INFO_DETAIL(festivalId: Long, infoId: Long) = "${FESTIVAL_INFO(festivalId)}_$infoId"

		fun VENUE(venueId: Long) = "venue_$venueId"
		fun VENUE_EVENT(venueId: Long) = "venueEvent_$venueId"
		fun VENUE_EVENT_DETAIL(venueId: Long, eventId: Long) = "${VENUE_EVENT(venueId)}_$eventId"
		fun VENUE_INFO(venueId: Long) = "venueInfo_$venueId"
		fun VENUE_INFO_DETAIL(venueId: Long, infoId: Long) = "${VENUE_INFO(venueId)}_$infoId"
		fun VENUE_MEDIA(venueId: Long) = "venueMedia_$venueId"
		fun VENUE_MEDIA_DETAIL(venueId: Long, mediaId: String) = "${VENUE_MEDIA(venueId)}_$mediaId"

		fun ARTIST(artistId: Long) = "artist_$artistId"
		fun ARTIST_EVENT(artistId: Long) = "artistEvent_$artistId"
		fun ARTIST_SHOP(artistId: Long) = "artistShop_$artistId"
		fun ARTIST_SHOP_DETAIL(artistId: Long, shopItemId: Long) = "${ARTIST_SHOP(artistId)}_$shopItemId"
		fun ARTIST_MEDIA(artistId: Long) = "artistMedia_$artistId"
		fun ARTIST_MEDIA_DETAIL(artistId: Long, mediaId: String) = "${ARTIST_MEDIA(artistId)}_$mediaId"
		fun ARTIST_INFO(artistId: Long) = "artistInfo_$artistId"
		fun ARTIST_INFO_DETAIL(artistId: Long, infoId: Long) = "${ARTIST_INFO(artistId)}_$infoId"
	}
}
