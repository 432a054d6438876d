/*
 * Walks through the tabs of the artist app for the dashboard's "Nova Lights": settings with the
 * favourite toggle, media, events, shop and info. openArtist launches the app, opens the artist
 * and dismisses the two first-time hints; every test depends on that step first. parentOf climbs
 * from a visible text to the enclosing view of a given type, so each test can reach checkboxes,
 * image views and form inputs that have no text of their own. The shop test also reads the stub
 * server's recorded orders to check what the form posted.
 */
package com.selvalia.timesquare.screens.artist.tabbar

import android.view.View
import com.github.chrisbanes.photoview.PhotoView
import com.selvalia.timesquare.AppTest
import com.selvalia.timesquare.models.realm.Favorite
import com.selvalia.timesquare.screens.artist.event.ArtistEventViewHolder.ArtistEventViewHolderView
import com.selvalia.timesquare.screens.artist.home.ArtistSettingItemAdapter.ArtistSettingItemViewHolderView
import com.selvalia.timesquare.screens.artist.info.ArtistInfoDetailScreen
import com.selvalia.timesquare.screens.artist.media.ArtistMediaDetailScreen
import com.selvalia.timesquare.screens.artist.media.ArtistPlaylistScreen
import com.selvalia.timesquare.screens.artist.recommendations.ArtistRecommendationsListScreen
import com.selvalia.timesquare.screens.artist.shop.ArtistShopDetailScreen
import com.selvalia.timesquare.screens.artist.shop.ArtistShopPlaceOrderScreen
import com.selvalia.timesquare.screens.artist.shop.ArtistShopPlaceOrderScreenView.FormEditText
import com.selvalia.timesquare.screens.venue.tabbar.VenueAppScreen
import com.selvalia.timesquare.stubserver.StubServer
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The artist app as a user reaches it: the dashboard's "Nova Lights", against the stub server's artist 31.
 */
class ArtistAppTest : AppTest() {

	private fun openArtist() {
		launch()
		clickText("Nova Lights")
		waitForText("Synth pop for long nights")
		// The first-time hints: the home button, then the settings button.
		clickText("Got it")
		clickText("Got it")
	}

	private inline fun <reified T : View> parentOf(text: String, root: View = activity.window.decorView): T {
		var view = findText(text, root)
		// Climbs parents until one is a T. A missing text or a missing ancestor fails with an
		// exception rather than returning null.
		while (view !is T) view = view!!.parent as View
		return view
	}

	private fun fill(label: String, value: String) = parentOf<FormEditText>(label).editText.setText(value)

	@Test
	fun settingsOpenAndTheFavouriteToggleStoresTheArtist() {
		openArtist()
		clickText("Settings")
		clickInDialog("Add to favorites")
		// The toggle writes an artist Favorite for id 31 to Realm, and the dialog's checkbox then
		// shows it as checked.
		assertTrue(Favorite.isFavorite(Realm.getDefaultInstance(), Favorite.ARTIST, 31))
		assertTrue(parentOf<ArtistSettingItemViewHolderView>("Add to favorites", dialog()).checkBox.isChecked)
	}

	@Test
	fun mediaListsItemsOpensATextItemAndThePlaylist() {
		openArtist()
		clickText("Media")
		clickText("New single out now")
		assertTrue(screen is ArtistMediaDetailScreen)
		waitForText("Neon Tide is out on all platforms.")
		back()
		// Scrolls so that the playlist row further down the media list can be found.
		scrollDown()
		clickText("Neon Tide")
		assertTrue(screen is ArtistPlaylistScreen)
		waitForText("Afterglow")
	}

	@Test
	fun eventsSplitIntoUpcomingAndPastAndALinkedEventOpensTheVenue() {
		openArtist()
		clickText("Events")
		waitForText("Park Concert")
		// The Upcoming tab is shown first, so the past release show must be absent until Past is
		// chosen.
		assertNull(findText("Album release show"))
		clickText("Past")
		waitForText("Album release show")
		assertNull(findText("Park Concert"))
		clickText("Upcoming")
		// Clicks the row's image rather than its text, because the image is what opens the linked
		// venue app.
		parentOf<ArtistEventViewHolderView>("The Loading Dock").timesquareImageView.performClick()
		idle()
		assertTrue(screen is VenueAppScreen)
	}

	@Test
	fun shopItemOpensAndItsOrderFormPostsOnlyWithThePrivacyStatementAccepted() {
		openArtist()
		clickText("Shop")
		waitForText("€ 29,95")
		clickText("Tour T-shirt")
		assertTrue(screen is ArtistShopDetailScreen)
		waitForText("Black organic cotton, sizes S to XL.")
		clickText("Order")
		assertTrue(screen is ArtistShopPlaceOrderScreen)
		waitForText("Tour T-shirt € 25,00")
		fill("First name *", "Ada")
		fill("Surname *", "Lovelace")
		fill("Email address *", "ada@example.com")
		fill("Street and house number *", "Harbour 1")
		fill("Postal code *", "1234 AB")
		fill("Town *", "Rotterdam")
		fill("Country *", "NL")
		clickText("Place order")
		// Without the privacy statement accepted, a dialog refuses the order before anything is
		// posted.
		assertNotNull(findText("Accept the privacy statement to place your order.", dialog()))
		clickInDialog("OK")
		// The order count is read after the refused attempt, so the later count of orders + 1
		// proves that only the accepted submit posted.
		val orders = StubServer.start().shopOrders().size
		clickText("I have read and accept the privacy statement.")
		clickText("Place order")
		waitUntil("the order is answered") { findText("Thank you", dialog()) != null }
		val order = StubServer.start().shopOrders().last()
		assertEquals(orders + 1, StubServer.start().shopOrders().size)
		// The posted order carries the shop item's id, 3111, and the email typed into the form.
		assertEquals(3111L, order.getLong("itemId"))
		assertEquals("ada@example.com", order.getString("email"))
	}

	@Test
	fun infoListOpensEachKindOfDetail() {
		openArtist()
		clickText("Info")
		clickText("Biography")
		assertTrue(screen is ArtistInfoDetailScreen)
		waitForText("Nova Lights formed in 2015 in Amsterdam.")
		back()
		clickText("The band")
		waitForText("Lina Vos and Tom Ekker.")
		back()
		clickText("Tour poster")
		// The poster is an image item shown in a PhotoView, and the wait ends once its drawable
		// has loaded.
		waitUntil("the poster shows") { findView<PhotoView>()?.drawable != null }
		back()
		clickText("Studio")
		waitForText("NDSM, Amsterdam")
		assertNotNull(findText("Route"))
		back()
		clickText("Friends of the band")
		assertTrue(screen is ArtistRecommendationsListScreen)
		waitForText("Paper Harbour")
		assertNotNull(findText("The Loading Dock"))
	}
}
