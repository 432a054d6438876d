/*
 * Checks the global search opened from the dashboard toolbar. Two characters show the
 * minimum-length hint, and the full query then runs once the main looper is advanced past the
 * delay. Results open either a festival artist or a venue event of its venue.
 */
package com.selvalia.timesquare.screens.search

import android.os.Looper
import com.selvalia.timesquare.AppTest
import com.selvalia.timesquare.screens.base.BaseScreenView
import com.selvalia.timesquare.screens.festival.artists.FestivalArtistDetailScreen
import com.selvalia.timesquare.screens.venue.event.VenueEventDetailScreen
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class SearchTest : AppTest() {

	/** Opens search from the dashboard's toolbar and types [query]; the search runs 500 ms after typing stops. */
	private fun search(query: String) {
		launch()
		waitForText("Summer Dance Forever")
		val menu = (screen.view as BaseScreenView).toolbar!!.menu
		// The search action is taken as the toolbar menu's first item and triggered by its id, as
		// it has no text to click.
		menu.performIdentifierAction(menu.getItem(0).itemId, 0)
		waitUntil("search opens") { screen is SearchScreen }
		val input = (screen.view as SearchScreenView).searchbarEditText
		// Two characters are below the three-character minimum, so the hint must show before the
		// full query is typed.
		input.setText(query.take(2))
		waitForText("Type at least 3 characters to search")
		input.setText(query)
		// idleFor moves the main looper's clock 500 ms forward, so the delayed search fires
		// without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
	}

	@Test
	fun searchShowsTheFoundItemsAndOpensAFestivalArtist() {
		search("kite")
		waitForText("3 found")
		assertNull(findText("Type at least 3 characters to search"))
		clickText("Kite Theory")
		waitUntil("the festival artist opens") { screen is FestivalArtistDetailScreen }
	}

	@Test
	fun aVenueEventResultOpensTheEventOfItsVenue() {
		search("dock night")
		waitForText("1 found")
		clickText("Dock Night: Kite Theory")
		waitUntil("the venue event opens") { screen is VenueEventDetailScreen }
		waitForText("Dock Night: Kite Theory")
	}
}
