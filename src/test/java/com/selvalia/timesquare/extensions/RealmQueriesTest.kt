/*
 * Calls the Realm extension queries and Favorite helpers directly on the default Realm, which
 * AppTest empties before each test, and checks the rows they leave behind. Only the last test
 * launches the app, to see how the dashboard lists stored favourites.
 */
package com.selvalia.timesquare.extensions

import com.selvalia.timesquare.AppTest
import com.selvalia.timesquare.models.realm.Dashboard
import com.selvalia.timesquare.models.realm.Favorite
import com.selvalia.timesquare.models.realm.festival.FestivalMedia
import com.selvalia.timesquare.models.realm.venue.DashboardVenue
import com.selvalia.timesquare.screens.dashboard.DashboardScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The app's Realm queries: removeUnused, the dashboard row, the home app and favourites.
 */
class RealmQueriesTest : AppTest() {

	private val realm = defaultRealm()

	@Test
	fun removeUnusedDeletesTheQueriedRowsWhoseIdIsNotKept() {
		// Rows are inserted and pruned in one transaction, so removeUnused works on rows not yet
		// committed.
		realm.transaction {
			(1L..3L).forEach { realm.insert(DashboardVenue().apply { id = it }) }
			listOf("a" to 1L, "b" to 1L, "c" to 2L).forEach { (mediaId, festival) ->
				realm.insert(FestivalMedia().apply { id = mediaId; festivalId = festival })
			}
			// removeUnused deletes the queried rows whose id is not among the kept ones: venues 1
			// to 3 with 1 and 3 kept leave 1 and 3.
			realm.where(DashboardVenue::class.java).removeUnused(*arrayListOf(1L, 3L).toTypedArray())
			// The query is narrowed to festival 1 first, so "b" is deleted while "c" of festival 2
			// stays although it is not in the kept list.
			realm.where(FestivalMedia::class.java).equalTo("festivalId", 1L).removeUnused(arrayOf("a"))
		}
		assertEquals(listOf(1L, 3L), realm.where(DashboardVenue::class.java).findAll().map { it.id }.sorted())
		assertEquals(listOf("a", "c"), realm.where(FestivalMedia::class.java).findAll().map { it.id }.sorted())

		// An empty kept list deletes every row the query matches.
		realm.transaction { realm.where(DashboardVenue::class.java).removeUnused(arrayOf<Long>()) }
		assertEquals(0L, realm.where(DashboardVenue::class.java).count())
	}

	@Test
	fun obtainDashboardMakesOneRowInsideOrOutsideATransaction() {
		// The first call runs inside an open transaction and creates the row.
		realm.beginTransaction()
		val made = realm.obtainDashboard()
		realm.commitTransaction()
		// Outside a transaction the same object comes back, so no second row is made.
		assertSame(made, realm.obtainDashboard())
		// After the row is deleted, a call outside any transaction must still return a valid row,
		// and only one.
		realm.transaction { realm.where(Dashboard::class.java).findAll().deleteAllFromRealm() }
		assertTrue(realm.obtainDashboard().isValid)
		assertEquals(1L, realm.where(Dashboard::class.java).count())
	}

	@Test
	fun onlyOneFestivalVenueOrArtistIsHome() {
		// Setting a new home clears the others, and -1 means no home: festival 1 then venue 21
		// leaves the festival at -1.
		realm.setFestivalAsHome(1)
		realm.setVenueAsHome(21)
		assertEquals(-1L, realm.getHomeFestivalId())
		assertEquals(21L, realm.getHomeVenueId())
		realm.setArtistAsHome(31)
		assertEquals(listOf(-1L, -1L, 31L), listOf(realm.getHomeFestivalId(), realm.getHomeVenueId(), realm.getHomeArtistId()))
		// Passing false takes the artist off as home and leaves no home at all.
		realm.setArtistAsHome(31, false)
		assertEquals(-1L, realm.getHomeArtistId())
	}

	@Test
	fun changeFavoriteStatusTogglesTheFavoriteOfThatType() {
		// The return value is the new state: true when the favourite is added, with the title
		// stored on the row.
		assertTrue(Favorite.changeFavoriteStatus(realm, Favorite.VENUE, 21, "The Loading Dock"))
		assertTrue(Favorite.isFavorite(realm, Favorite.VENUE, 21))
		// The type is part of the match, so id 21 as an artist is not a favourite.
		assertFalse(Favorite.isFavorite(realm, Favorite.ARTIST, 21))
		assertEquals("The Loading Dock", realm.where(Favorite::class.java).findFirst()!!.title)

		// Inside an open transaction the call works as well, removes the row and returns false.
		realm.beginTransaction()
		assertFalse(Favorite.changeFavoriteStatus(realm, Favorite.VENUE, 21))
		realm.commitTransaction()
		assertFalse(Favorite.isFavorite(realm, Favorite.VENUE, 21))
		assertEquals(0L, realm.where(Favorite::class.java).count())
	}

	@Test
	fun dashboardListsFestivalVenueAndArtistFavoritesByTitle() {
		// Gig and event favourites are stored too, but the dashboard list is expected to show only
		// the festival, venue and artist ones.
		val favorites = listOf(Favorite.FESTIVAL to 2L, Favorite.VENUE to 22L, Favorite.ARTIST to 31L, Favorite.FESTIVAL_GIG to 151L, Favorite.VENUE_EVENT to 2111L)
		val titles = listOf("Winter Beats Weekend", "Club Lumen", "Nova Lights", "A gig", "An event")
		realm.transaction { favorites.forEachIndexed { i, (type, id) -> Favorite.changeFavoriteStatus(realm, type, id, titles[i]) } }
		launch()
		val list = (screen as DashboardScreen).view.favoriteRecyclerView
		waitUntil("the favourites show") { visibleTexts(list).contains("Winter Beats Weekend") }
		// Sorted by title: Club Lumen, Nova Lights, Winter Beats Weekend.
		assertEquals(listOf("Club Lumen", "Nova Lights", "Winter Beats Weekend"), visibleTexts(list).filter { it in titles })
	}
}
