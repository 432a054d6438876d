/*
 * Writes usage events to the Android log. Each public function builds an event name and its
 * key–value pairs, and the private log helper formats them into one info line. Events come in
 * festival, venue and artist groups. Within each group, some take a bare id and some take model
 * objects whose ids are read. Nullable owners log the value null. Nothing is stored or sent
 * elsewhere, and no call order is needed.
 */
package com.selvalia.timesquare.utils

import android.app.Activity
import android.content.Context
import android.util.Log

import com.selvalia.timesquare.models.realm.artist.Artist
import com.selvalia.timesquare.models.realm.artist.ArtistInfo
import com.selvalia.timesquare.models.realm.artist.ArtistMedia
import com.selvalia.timesquare.models.realm.artist.ArtistShopItem
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.models.realm.festival.FestivalArtist
import com.selvalia.timesquare.models.realm.festival.FestivalGig
import com.selvalia.timesquare.models.realm.festival.FestivalGreenEnvironment
import com.selvalia.timesquare.models.realm.festival.FestivalMedia
import com.selvalia.timesquare.models.realm.venue.Venue
import com.selvalia.timesquare.models.realm.venue.VenueEvent
import com.selvalia.timesquare.models.realm.venue.VenueInfo
import com.selvalia.timesquare.models.realm.venue.VenueMedia

import nl.kevinvanmierlo.viewnavigation.Screen

/**
 * Usage events. There is no analytics service: each event goes to the log (tag "Analytics") as its
 * name and parameters.
 */
object Analytics {

	/**
	 * Every event line is written under this log tag, at info level.
	 */
	private const val TAG = "Analytics"

	/**
	 * For example, "festival_push_pressed" with festivalId 7 and enabled true gives
	 * "festival_push_pressed festivalId=7, enabled=true". A null value prints as null, and an
	 * event with no parameters keeps a trailing space.
	 */
	private fun log(event: String, vararg parameters: Pair<String, Any?>) {
		Log.i(TAG, "$event ${parameters.joinToString(", ") { "${it.first}=${it.second}" }}")
	}

	/**
	 * Only the screen's simple class name is logged. An anonymous screen class has an empty simple
	 * name, which gives "screen name=".
	 */
	fun setCurrentScreen(context: Context, activity: Activity, screen: Screen<*>) = log("screen", "name" to screen.javaClass.simpleName)

	// Festival
	fun logFestivalDeeplinkVisited(context: Context, festivalId: Long) = log("festival_deeplink_visited", "festivalId" to festivalId)
	/**
	 * Takes the id itself, so it can be logged before any Festival object is loaded.
	 */
	fun logFestivalVisited(context: Context, festivalId: Long) = log("festival_visited", "festivalId" to festivalId)
	/**
	 * This function and the next six read festival.id from a loaded Festival and log it as the
	 * only parameter.
	 */
	fun logFestivalHomeScreenVisited(context: Context, festival: Festival) = log("festival_home_visited", "festivalId" to festival.id)
	fun logFestivalMediaScreenVisited(context: Context, festival: Festival) = log("festival_media_visited", "festivalId" to festival.id)
	fun logFestivalTimetableScreenVisited(context: Context, festival: Festival) = log("festival_timetable_visited", "festivalId" to festival.id)
	fun logFestivalLineupScreenVisited(context: Context, festival: Festival) = log("festival_lineup_visited", "festivalId" to festival.id)
	fun logFestivalInfoScreenVisited(context: Context, festival: Festival) = log("festival_info_visited", "festivalId" to festival.id)
	fun logFestivalTicketLinkPressed(context: Context, festival: Festival) = log("festival_ticket_link_pressed", "festivalId" to festival.id)
	fun logFestivalTrailerPressed(context: Context, festival: Festival) = log("festival_trailer_pressed", "festivalId" to festival.id)
	/**
	 * This function and the next two log the enabled flag exactly as passed, true or false, next
	 * to the festival id.
	 */
	fun logFestivalPushPressed(context: Context, festival: Festival, enabled: Boolean) = log("festival_push_pressed", "festivalId" to festival.id, "enabled" to enabled)
	fun logFestivalHomescreenPressed(context: Context, festival: Festival, enabled: Boolean) = log("festival_homescreen_pressed", "festivalId" to festival.id, "enabled" to enabled)
	fun logFestivalFavoritePressed(context: Context, festival: Festival, enabled: Boolean) = log("festival_favorite_pressed", "festivalId" to festival.id, "enabled" to enabled)
	/**
	 * festival may be null, in which case the line reads festivalId=null while artistId is always
	 * read from the artist.
	 */
	fun logFestivalArtistVisited(context: Context, artist: FestivalArtist, festival: Festival?) = log("festival_artist_visited", "festivalId" to festival?.id, "artistId" to artist.id)
	fun logFestivalArtistTBAFavoritePressed(context: Context, artist: FestivalArtist, festival: Festival, enabled: Boolean) = log("festival_artist_tba_favorite_pressed", "festivalId" to festival.id, "artistId" to artist.id, "enabled" to enabled)
	/**
	 * Identifies the gig by its own id, with the festival id logged beside it.
	 */
	fun logFestivalGigFavoritePressed(context: Context, gig: FestivalGig, festival: Festival, enabled: Boolean) = log("festival_gig_favorite_pressed", "festivalId" to festival.id, "gigId" to gig.id, "enabled" to enabled)
	fun logFestivalGigTicketLinkPressed(context: Context, gig: FestivalGig, festival: Festival) = log("festival_gig_ticket_link_pressed", "festivalId" to festival.id, "gigId" to gig.id)
	fun logFestivalMediaItemVisited(context: Context, festivalMedia: FestivalMedia, festival: Festival?) = log("festival_media_item_visited", "festivalId" to festival?.id, "mediaId" to festivalMedia.id)
	/**
	 * The festival id comes from the green environment object itself, not from a Festival.
	 */
	fun logGreenEnvironmentButtonPressed(context: Context, greenEnvironment: FestivalGreenEnvironment) = log("green_environment_pressed", "festivalId" to greenEnvironment.festivalId)

	// Venue
	fun logVenueDeeplinkVisited(context: Context, venueId: Long) = log("venue_deeplink_visited", "venueId" to venueId)
	/**
	 * Like logFestivalVisited, this takes a bare venue id, so no Venue object is needed.
	 */
	fun logVenueVisited(context: Context, venueId: Long) = log("venue_visited", "venueId" to venueId)
	/**
	 * This function and the next four read venue.id from a loaded Venue as their only parameter.
	 */
	fun logVenueHomeScreenVisited(context: Context, venue: Venue) = log("venue_home_visited", "venueId" to venue.id)
	fun logVenueMediaScreenVisited(context: Context, venue: Venue) = log("venue_media_visited", "venueId" to venue.id)
	fun logVenueLineupScreenVisited(context: Context, venue: Venue) = log("venue_lineup_visited", "venueId" to venue.id)
	fun logVenueInfoScreenVisited(context: Context, venue: Venue) = log("venue_info_visited", "venueId" to venue.id)
	fun logVenueTrailerPressed(context: Context, venue: Venue) = log("venue_trailer_pressed", "venueId" to venue.id)
	/**
	 * This function and the next two log the enabled flag as passed, after the venue id.
	 */
	fun logVenuePushPressed(context: Context, venue: Venue, enabled: Boolean) = log("venue_push_pressed", "venueId" to venue.id, "enabled" to enabled)
	fun logVenueHomescreenPressed(context: Context, venue: Venue, enabled: Boolean) = log("venue_homescreen_pressed", "venueId" to venue.id, "enabled" to enabled)
	fun logVenueFavoritePressed(context: Context, venue: Venue, enabled: Boolean) = log("venue_favorite_pressed", "venueId" to venue.id, "enabled" to enabled)
	/**
	 * venueId is read from the event's own venueId, so this line logs an id even when venue is
	 * null.
	 */
	fun logVenueEventVisited(context: Context, event: VenueEvent, venue: Venue?) = log("venue_event_visited", "venueId" to event.venueId, "eventId" to event.id)
	/**
	 * Here, and in the ticket event below, the id comes from the venue argument rather than from
	 * the event.
	 */
	fun logVenueEventFavoritePressed(context: Context, event: VenueEvent, venue: Venue, enabled: Boolean) = log("venue_event_favorite_pressed", "venueId" to venue.id, "eventId" to event.id, "enabled" to enabled)
	fun logVenueEventTicketPressed(context: Context, event: VenueEvent, venue: Venue) = log("venue_event_ticket_pressed", "venueId" to venue.id, "eventId" to event.id)
	/**
	 * venue may be null, giving venueId=null, while the media or info id is always logged.
	 */
	fun logVenueMediaItemVisited(context: Context, media: VenueMedia, venue: Venue?) = log("venue_media_item_visited", "venueId" to venue?.id, "mediaId" to media.id)
	fun logVenueInfoItemVisited(context: Context, info: VenueInfo, venue: Venue?) = log("venue_info_item_visited", "venueId" to venue?.id, "infoId" to info.id)

	// Artist
	fun logArtistDeeplinkVisited(context: Context, artistId: Long) = log("artist_deeplink_visited", "artistId" to artistId)
	/**
	 * Like the other visited events, this takes a bare artist id rather than an Artist.
	 */
	fun logArtistVisited(context: Context, artistId: Long) = log("artist_visited", "artistId" to artistId)
	/**
	 * This function and the next five read artist.id from a loaded Artist as their only parameter.
	 */
	fun logArtistHomeScreenVisited(context: Context, artist: Artist) = log("artist_home_visited", "artistId" to artist.id)
	fun logArtistMediaScreenVisited(context: Context, artist: Artist) = log("artist_media_visited", "artistId" to artist.id)
	fun logArtistLineupScreenVisited(context: Context, artist: Artist) = log("artist_lineup_visited", "artistId" to artist.id)
	fun logArtistShopScreenVisited(context: Context, artist: Artist) = log("artist_shop_visited", "artistId" to artist.id)
	fun logArtistInfoScreenVisited(context: Context, artist: Artist) = log("artist_info_visited", "artistId" to artist.id)
	fun logArtistTrailerPressed(context: Context, artist: Artist) = log("artist_trailer_pressed", "artistId" to artist.id)
	/**
	 * This function and the next two log the enabled flag as passed, after the artist id.
	 */
	fun logArtistPushPressed(context: Context, artist: Artist, enabled: Boolean) = log("artist_push_pressed", "artistId" to artist.id, "enabled" to enabled)
	fun logArtistHomescreenPressed(context: Context, artist: Artist, enabled: Boolean) = log("artist_homescreen_pressed", "artistId" to artist.id, "enabled" to enabled)
	fun logArtistFavoritePressed(context: Context, artist: Artist, enabled: Boolean) = log("artist_favorite_pressed", "artistId" to artist.id, "enabled" to enabled)
	/**
	 * artist may be null, giving artistId=null, while the item's own id is always logged.
	 */
	fun logArtistMediaItemVisited(context: Context, media: ArtistMedia, artist: Artist?) = log("artist_media_item_visited", "artistId" to artist?.id, "mediaId" to media.id)
	fun logArtistShopItemVisited(context: Context, item: ArtistShopItem, artist: Artist?) = log("artist_shop_item_visited", "artistId" to artist?.id, "itemId" to item.id)
	/**
	 * Uses the key infoId, the same key as the venue info event, so the two differ only by event
	 * name and owner key.
	 */
	fun logArtistInfoItemVisited(context: Context, info: ArtistInfo, artist: Artist?) = log("artist_info_item_visited", "artistId" to artist?.id, "infoId" to info.id)
}
