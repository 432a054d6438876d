/*
 * Walks the venue app's tabs. The checks cover the settings dialog's favourite toggle, the Line-up
 * genre filter and an event favourite, and the media list with a text item and a playlist. They
 * also cover the info list's text, photo, location and recommendation details. openVenue waits for
 * the home content before dismissing the two hints, so each test starts from the venue's home tab.
 * Favourites are read straight from the default Realm after the click.
 */
package com.selvalia.timesquare.screens.venue.tabbar

import android.view.View
import com.github.chrisbanes.photoview.PhotoView
import com.selvalia.timesquare.AppTest
import com.selvalia.timesquare.models.realm.Favorite
import com.selvalia.timesquare.screens.venue.event.VenueEventDetailScreen
import com.selvalia.timesquare.screens.venue.home.VenueSettingItemAdapter.VenueSettingItemViewHolderView
import com.selvalia.timesquare.screens.venue.info.VenueInfoDetailScreen
import com.selvalia.timesquare.screens.venue.media.VenueMediaDetailScreen
import com.selvalia.timesquare.screens.venue.media.VenuePlaylistScreen
import com.selvalia.timesquare.screens.venue.recommendations.VenueRecommendationsListScreen
import io.realm.Realm
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/**
 * The venue app as a user reaches it: the dashboard's "The Loading Dock", against the stub server's venue 21.
 */
class VenueAppTest : AppTest() {

	private fun openVenue() {
		launch()
		clickText("The Loading Dock")
		waitForText("Just announced")
		// The first-time hints: the home button, then the settings button.
		clickText("Got it")
		clickText("Got it")
	}

	@Test
	fun settingsOpenAndTheFavouriteToggleStoresTheVenue() {
		openVenue()
		clickText("Settings")
		assertNotNull(findText("Add to favorites", dialog()))
		clickInDialog("Add to favorites")
		assertTrue(Favorite.isFavorite(Realm.getDefaultInstance(), Favorite.VENUE, 21))
		var row = findText("Add to favorites", dialog())
		// Climbs from the label to its VenueSettingItemViewHolderView so the row's checkbox can be
		// read; if no ancestor is one, row becomes null and the !! fails.
		while (row !is VenueSettingItemViewHolderView) row = row!!.parent as View
		assertTrue(row.checkBox.isChecked)
	}

	@Test
	fun genreFilterHidesOtherEventsAndAnEventCanBeFavourited() {
		openVenue()
		clickText("Line-up")
		waitForText("Nova Lights live")
		clickText("All genres")
		clickInDialog("Techno")
		// The list is checked only after the dialog is dismissed and the looper idles.
		ShadowDialog.getLatestDialog().dismiss()
		idle()
		assertNotNull(findText("Dock Night: Kite Theory"))
		assertNull(findText("Nova Lights live"))
		clickText("Dock Night: Kite Theory")
		assertTrue(screen is VenueEventDetailScreen)
		waitForText("Ticket price: € 17,50")
		clickText("Favorite")
		assertTrue(Favorite.isFavorite(Realm.getDefaultInstance(), Favorite.VENUE_EVENT, 2111))
	}

	@Test
	fun mediaListsItemsOpensATextItemAndThePlaylist() {
		openVenue()
		clickText("Media")
		clickText("New sound system")
		assertTrue(screen is VenueMediaDetailScreen)
		waitForText("The main room has a brand new sound system.")
		back()
		// Harbour Lights lies below the first screenful of the media list, so the list is scrolled
		// first.
		scrollDown()
		clickText("Harbour Lights")
		assertTrue(screen is VenuePlaylistScreen)
		waitForText("Night Shift")
	}

	@Test
	fun infoListOpensEachKindOfDetail() {
		openVenue()
		clickText("Info")
		clickText("Opening hours")
		assertTrue(screen is VenueInfoDetailScreen)
		waitForText("Thursday to Sunday from 20:00.")
		back()
		clickText("Our bar")
		waitForText("Local beers on tap.")
		back()
		clickText("Floor plan")
		// The floor plan's image arrives later than the screen, so the test waits until the
		// PhotoView has a drawable.
		waitUntil("the floor plan shows") { findView<PhotoView>()?.drawable != null }
		back()
		clickText("Find us")
		waitForText("Maashaven 1, Rotterdam")
		assertNotNull(findText("Route"))
		back()
		clickText("Also nearby")
		assertTrue(screen is VenueRecommendationsListScreen)
		waitForText("Club Lumen")
		// The recommendations list includes a festival as well as venues.
		assertNotNull(findText("Summer Dance Forever"))
	}
}
