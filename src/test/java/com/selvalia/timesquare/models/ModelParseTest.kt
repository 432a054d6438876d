/*
 * Feeds hand-written JSON into the model parsers and into a list request's success handler, then
 * checks what lands in Realm or on the model: which items are skipped, how ids and timestamps are
 * read, how Modified builds its keys and which content class a media type gets. No request goes
 * over the network; RequestManager is set up only where a request needs its api.
 */
package com.selvalia.timesquare.models

import com.selvalia.timesquare.AppTest
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.models.artist.ArtistMediaMusicServiceContent
import com.selvalia.timesquare.models.festival.FestivalMediaTextImageContent
import com.selvalia.timesquare.models.realm.Modified
import com.selvalia.timesquare.models.realm.artist.ArtistMedia
import com.selvalia.timesquare.models.realm.festival.FestivalMedia
import com.selvalia.timesquare.models.realm.venue.DashboardVenue
import com.selvalia.timesquare.models.realm.venue.VenueEvent
import com.selvalia.timesquare.models.realm.venue.VenueMedia
import com.selvalia.timesquare.models.venue.VenueMediaAudioPlayerContent
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.screens.dashboard.VenueListRequest
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import retrofit2.Response

/**
 * The parse rules of the models that the requests and screens rest on.
 */
class ModelParseTest : AppTest() {

	@Test
	fun listRequestSkipsItemsThatDoNotParse() {
		// Needed before the request is built, because VenueListRequest takes
		// RequestManager.instance and its api.
		RequestManager.init(RuntimeEnvironment.getApplication())
		val answers = ArrayList<Boolean>()
		val request = VenueListRequest(RequestManager.instance)
		request.callback = object : VenueListRequest.Callback {
			override fun onSuccess(isModified: Boolean) { answers += isModified }
			override fun onFailure() { answers += false }
		}
		// Of the five entries only id 21 and the string id "22" are expected to be stored; the
		// entry without an id, the non-numeric id and the bare string are skipped.
		val data = JSONArray("""[{"id":21,"title":"The Loading Dock","sortOrder":2},{"title":"no id"},{"id":"x"},"not an item",{"id":"22"}]""")
		// handleSuccess is called directly with the call the request would make and a made-up
		// success whose body holds the array under "data". One skipped item does not fail the
		// batch: the callback gets a single success with isModified true.
		request.handleSuccess(RequestManager.instance.api.getVenues(null), Response.success(JSONObject().put("data", data)))

		val stored = defaultRealm().where(DashboardVenue::class.java).findAll().sortedBy { it.id }
		assertEquals(listOf(21L, 22L), stored.map { it.id })
		assertEquals("The Loading Dock" to 2, stored[0].title to stored[0].sortOrder)
		assertEquals(listOf(true), answers)
	}

	@Test
	fun venueEventKeepsSecondsAndIdsAndSkipsIncompleteLinks() {
		val event = VenueEvent()
		// The venue id comes from the second argument, not the JSON; the string id "2111" is read
		// as 2111, and both timestamps stay in seconds as given.
		event.parse(JSONObject("""{"id":"2111","startTimestamp":4102444800,"publishedDateTimestamp":1700000000,"genres":[2101,2102],
			"links":[{"type":"timesquare","value":"31"},{"type":"website"}]}"""), 21)
		// Genres arrive as a plain array of ids and are kept in order.
		assertEquals(listOf(2111L, 21L, 4102444800L, 1700000000L), listOf(event.id, event.venueId, event.startTimestamp, event.publishedDateTimestamp))
		assertEquals(listOf(2101L, 2102L), event.genres.toList())
		// The link without a value is dropped, leaving one link whose "timesquare" type sets
		// isTypeTimeSquare.
		assertEquals(listOf("31"), event.getLinksArray().map { it.value })
		assertTrue(event.getLinksArray()[0].isTypeTimeSquare)
	}

	@Test
	fun detailKeyIsTheListKeyAnUnderscoreAndTheItemId() {
		// Each detail key is its list key, an underscore and the item id, with the media ids as
		// strings: FESTIVAL_ARTIST(1) plus "_121".
		assertEquals(Modified.FESTIVAL_ARTIST(1) + "_121", Modified.FESTIVAL_ARTIST_DETAIL(1, 121))
		assertEquals(Modified.FESTIVAL_MEDIA(1) + "_f1-news-1", Modified.FESTIVAL_MEDIA_DETAIL(1, "f1-news-1"))
		assertEquals(Modified.FESTIVAL_INFO(1) + "_191", Modified.FESTIVAL_INFO_DETAIL(1, 191))
		assertEquals(Modified.VENUE_EVENT(21) + "_2111", Modified.VENUE_EVENT_DETAIL(21, 2111))
		assertEquals(Modified.VENUE_INFO(21) + "_2121", Modified.VENUE_INFO_DETAIL(21, 2121))
		assertEquals(Modified.VENUE_MEDIA(21) + "_v21-news-1", Modified.VENUE_MEDIA_DETAIL(21, "v21-news-1"))
		assertEquals(Modified.ARTIST_SHOP(31) + "_3111", Modified.ARTIST_SHOP_DETAIL(31, 3111))
		assertEquals(Modified.ARTIST_MEDIA(31) + "_a31-news-1", Modified.ARTIST_MEDIA_DETAIL(31, "a31-news-1"))
		assertEquals(Modified.ARTIST_INFO(31) + "_3121", Modified.ARTIST_INFO_DETAIL(31, 3121))
	}

	@Test
	fun mediaContentFollowsTheType() {
		// The type chooses the content class; "TextImage" gives text-and-image content with its
		// imageUrl.
		val textImage = FestivalMedia().apply { parse(JSONObject("""{"id":"n","type":"TextImage","content":{"imageUrl":"i.png"}}""")) }
		assertTrue(textImage.isLegitType())
		assertEquals("i.png", (textImage.content as FestivalMediaTextImageContent).imageUrl)

		val playlist = VenueMedia().apply {
			// The lowercase "audioplayer" type gives playlist content; the track without an id is
			// dropped.
			parse(JSONObject("""{"id":"p","type":"audioplayer","content":{"tracks":[{"id":"t1","duration":200},{"title":"no id"}]}}"""))
		}.content as VenueMediaAudioPlayerContent
		// The venue model prefixes the media id: "p" becomes "venue_p".
		assertEquals("venue_p", playlist.audioPlayerPlaylistId)
		assertEquals(listOf("t1" to 200), playlist.audioPlayerTracks.map { it.id to it.duration })
		// Each kept track points back to the very playlist object that holds it.
		assertSame(playlist, playlist.audioPlayerTracks[0].playlist)

		// An unknown type is not legit and leaves content null.
		val unknown = FestivalMedia().apply { parse(JSONObject("""{"id":"v","type":"video"}""")) }
		assertFalse(unknown.isLegitType())
		assertNull(unknown.content)
		// An artist's "Music" item with a "spotify" content type becomes music service content.
		assertTrue(ArtistMedia().apply { parse(JSONObject("""{"id":"m","type":"Music","content":{"type":"spotify"}}""")) }.content is ArtistMediaMusicServiceContent)
	}
}
