/*
 * Opens each of the dashboard's three "See all" lists from its section header and opens one entry
 * from each. The festival list is switched between its Upcoming and Past tabs to check which
 * festival lands where. The last test stops the stub server during a refresh and leaves the list
 * before the failure arrives; it then checks that no error dialog ever appears.
 */
package com.selvalia.timesquare.screens.dashboard

import com.selvalia.timesquare.AppTest
import com.selvalia.timesquare.screens.artist.tabbar.ArtistAppScreen
import com.selvalia.timesquare.screens.festival.tabbar.FestivalAppScreen
import com.selvalia.timesquare.screens.venue.tabbar.VenueAppScreen
import com.selvalia.timesquare.stubserver.StubServer
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** The three "See all" lists of the dashboard. */
class DashboardListsTest : AppTest() {

	@Test
	fun festivalListShowsUpcomingAndPastFestivalsAndOpensOne() {
		launch()
		waitForText("Summer Dance Forever")
		// A festival that ended before yesterday 10:00 is not upcoming.
		assertNull(findText("Spring Thaw"))
		clickText("Upcoming")
		waitUntil("the festival list opens") { screen is FestivalListScreen }
		waitForText("Winter Beats Weekend")
		// The full upcoming list leaves out the past festival as well, until Past is chosen.
		assertNull(findText("Spring Thaw"))
		clickText("Past")
		waitForText("Spring Thaw")
		assertNull(findText("Winter Beats Weekend"))
		clickText("Upcoming")
		clickText("Winter Beats Weekend")
		waitUntil("the festival app opens") { screen is FestivalAppScreen }
	}

	@Test
	fun venueListShowsTheServersVenuesAndOpensOne() {
		launch()
		clickText("Venues")
		waitUntil("the venue list opens") { screen is VenueListScreen }
		waitForText("The Loading Dock")
		clickText("Club Lumen")
		waitUntil("the venue app opens") { screen is VenueAppScreen }
	}

	@Test
	fun artistListShowsTheServersArtistsAndOpensOne() {
		launch()
		clickText("Artists")
		waitUntil("the artist list opens") { screen is ArtistListScreen }
		waitForText("Nova Lights")
		clickText("Paper Harbour")
		waitUntil("the artist app opens") { screen is ArtistAppScreen }
	}

	@Test
	fun leavingTheArtistListWhileItRefreshesShowsNoErrorAfterwards() {
		launch()
		clickText("Artists")
		waitForText("Nova Lights")
		// Lets the first load settle with forty 25 ms pauses, about a second in all, before the
		// server is stopped.
		repeat(40) { idle(); Thread.sleep(25) }
		StubServer.start().stop()
		// The user pulls to refresh and goes back before the answer (a failure) comes.
		val list = screen as ArtistListScreen
		// Sets the refreshing state by hand, as a pull would, and then starts the request that the
		// pull triggers.
		list.view.swipeRefreshLayout.isRefreshing = true
		list.requestArtistsList()
		back()
		repeat(40) { idle(); Thread.sleep(25) }
		// No dialog was ever created, so the failure that arrived after leaving the list showed
		// nothing.
		assertNull(ShadowDialog.getLatestDialog())
	}
}
