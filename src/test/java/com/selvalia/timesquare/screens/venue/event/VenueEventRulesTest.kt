/*
 * Drives the venue's event list and detail through the dashboard's The Loading Dock entry.
 * openVenue waits for the home content and dismisses two first-time hints so the later clicks
 * reach the screen. Favourites are seeded in the default Realm before launch and checked in it
 * after the venue has loaded. The unknown event is opened through the navigator directly, and the
 * error dialog is looked for inside the latest dialog.
 */
package com.selvalia.timesquare.screens.venue.event

import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo
import com.selvalia.timesquare.AppTest
import com.selvalia.timesquare.models.realm.Favorite
import com.selvalia.timesquare.models.realm.venue.VenueEvent
import com.selvalia.timesquare.screens.venue.tabbar.VenueAppScreen
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/**
 * The rules the venue's events rest on: the genre filter's selection, the search, the favourites of
 * events the server dropped, and an event the server doesn't know.
 */
class VenueEventRulesTest : AppTest() {

	private fun openVenue() {
		launch()
		clickText("The Loading Dock")
		waitForText("Just announced")
		// The hints show one after another, so Got it is clicked twice.
		clickText("Got it")
		clickText("Got it")
	}

	@Test
	fun genresAddUpAndDeselectingTheLastShowsAllAgain() {
		openVenue()
		clickText("Line-up")
		clickText("All genres")
		clickInDialog("Techno")
		clickInDialog("House")
		ShadowDialog.getLatestDialog().dismiss()
		// The filter label lists the chosen genres in the order picked; clicking it reopens the
		// dialog so the same two genres can be deselected.
		clickText("Techno, House")
		assertNotNull(findText("Sunday Listening Session"))
		assertNull(findText("Nova Lights live"))
		clickInDialog("Techno")
		clickInDialog("House")
		ShadowDialog.getLatestDialog().dismiss()
		idle()
		// With no genre left, the label returns to All genres and every event shows again, not
		// none.
		assertNotNull(findText("All genres"))
		assertNotNull(findText("Nova Lights live"))
	}

	@Test
	fun theSearchTakesTextAndATapOnARowItJustHidIsIgnored() {
		openVenue()
		clickText("Line-up")
		val search = findView<VenueEventScreenView>()!!.searchbarEditText
		val editorInfo = EditorInfo().also { search.onCreateInputConnection(it) }
		// Only the input class is compared; the mask drops the variation and flag bits.
		assertEquals(InputType.TYPE_CLASS_TEXT, editorInfo.inputType and InputType.TYPE_MASK_CLASS)
		waitForText("Nova Lights live")
		var row = findText("Nova Lights live")!!
		// The clickable row is found before the search text changes, while it is still laid out.
		while (!row.hasOnClickListeners()) row = row.parent as View
		search.setText("Kite")
		// Tapped before the list is laid out again.
		row.performClick()
		idle()
		assertTrue(screen is VenueAppScreen)
		assertNull(findText("Nova Lights live"))
		assertNotNull(findText("Dock Night: Kite Theory"))
	}

	@Test
	fun theFavouriteOfAnEventTheServerDroppedIsRemoved() {
		val realm = Realm.getDefaultInstance()
		realm.beginTransaction()
		// Event 2199 exists only locally, while 2111 is an event the venue's load returns. After
		// loading, only the favourite of 2111 is kept.
		realm.insert(VenueEvent().apply { id = 2199; venueId = 21; title = "Cancelled night" })
		realm.commitTransaction()
		Favorite.changeFavoriteStatus(realm, Favorite.VENUE_EVENT, 2199)
		Favorite.changeFavoriteStatus(realm, Favorite.VENUE_EVENT, 2111)
		openVenue()
		assertFalse(Favorite.isFavorite(realm, Favorite.VENUE_EVENT, 2199))
		assertTrue(Favorite.isFavorite(realm, Favorite.VENUE_EVENT, 2111))
	}

	@Test
	fun anEventTheServerDoesntKnowOffersRetryOrCancelBack() {
		openVenue()
		// Venue 21 has no event 9999, so the detail shows an error dialog whose Cancel returns to
		// the venue app.
		activity.navigator.navigateTo(VenueEventDetailScreen(9999, 21))
		waitUntil("the error shows") { ShadowDialog.getLatestDialog()?.let { findText("Something went wrong", dialog()) } != null }
		clickInDialog("Cancel")
		assertTrue(screen is VenueAppScreen)
	}
}
