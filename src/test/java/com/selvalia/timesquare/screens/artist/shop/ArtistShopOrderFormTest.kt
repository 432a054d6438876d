/*
 * Tests the artist shop's order form against the stub server. openOrderForm reaches the poster's
 * form, and fillAll enters every required field and ticks the privacy statement. submitShows
 * presses Place order, waits for a showing dialog that contains the message, and then dismisses
 * it. One test checks that a whitespace-only first name and the email "ada@example" are refused
 * without posting an order. The other opens a form for an item the server refuses and checks that
 * the form stays open.
 */
package com.selvalia.timesquare.screens.artist.shop

import android.view.View
import com.selvalia.timesquare.AppTest
import com.selvalia.timesquare.models.realm.artist.Artist
import com.selvalia.timesquare.screens.artist.shop.ArtistShopPlaceOrderScreenView.FormEditText
import com.selvalia.timesquare.stubserver.StubServer
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/**
 * The order form's checks and its answer when the server refuses the order.
 */
class ArtistShopOrderFormTest : AppTest() {

	private fun openOrderForm() {
		launch()
		clickText("Nova Lights")
		waitForText("Synth pop for long nights")
		clickText("Got it")
		clickText("Got it")
		clickText("Shop")
		clickText("Poster")
		clickText("Order")
		waitForText("Poster € 12,50")
	}

	private fun fill(label: String, value: String) {
		var view = findText(label)
		// Walks up from the label text to the FormEditText that encloses it, whose editText is the
		// input being filled. A missing label or ancestor fails with an exception.
		while (view !is FormEditText) view = view!!.parent as View
		view.editText.setText(value)
	}

	private fun fillAll(firstName: String, email: String) {
		fill("First name *", firstName)
		fill("Surname *", "Lovelace")
		fill("Email address *", email)
		fill("Street and house number *", "Harbour 1")
		fill("Postal code *", "1234 AB")
		fill("Town *", "Rotterdam")
		fill("Country *", "NL")
		clickText("I have read and accept the privacy statement.")
	}

	private fun submitShows(message: String) {
		clickText("Place order")
		// Matches only a dialog that is showing and contains the message, so a dismissed earlier
		// dialog cannot end the wait.
		waitUntil("\"$message\" shows") { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { findText(message, dialog()) } != null }
		ShadowDialog.getLatestDialog().dismiss()
		idle()
	}

	@Test
	fun aBlankNameAndAnInvalidEmailAreRefused() {
		openOrderForm()
		// Counted before submitting, so the final assertion shows that neither refused submit
		// reached the server.
		val orders = StubServer.start().shopOrders().size
		fillAll("   ", "ada@example.com")
		submitShows("Fill in your first name.")
		fill("First name *", "Ada")
		fill("Email address *", "ada@example")
		submitShows("Fill in a valid email address.")
		assertEquals(orders, StubServer.start().shopOrders().size)
	}

	@Test
	fun anOrderTheServerRefusesShowsAnErrorAndKeepsTheForm() {
		openOrderForm()
		val artist = Realm.getDefaultInstance().where(Artist::class.java).equalTo("id", 31L).findFirst()!!
		// Navigates straight to a form for item id 9999, which the test expects the server to
		// refuse. The title and price passed here only drive the header text.
		activity.navigator.navigateTo(ArtistShopPlaceOrderScreen(artist, 9999, "Sold out shirt", "30,00"))
		idle()
		waitForText("Sold out shirt € 30,00")
		fillAll("Ada", "ada@example.com")
		submitShows("Something went wrong")
		assertTrue(screen is ArtistShopPlaceOrderScreen)
	}
}
