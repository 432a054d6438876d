package com.selvalia.timesquare.screens.dashboard

import com.selvalia.timesquare.AppTest
import com.selvalia.timesquare.screens.artist.tabbar.ArtistAppScreen
import com.selvalia.timesquare.screens.festival.tabbar.FestivalAppScreen
import com.selvalia.timesquare.screens.venue.tabbar.VenueAppScreen
import org.junit.Assert.assertNull
import org.junit.Test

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
}
