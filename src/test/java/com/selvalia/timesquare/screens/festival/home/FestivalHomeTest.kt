/*
 * Drives the festival home tab of the Summer Dance Forever fixture through the AppTest helpers and
 * checks what each control leaves behind. The checks cover the intents started for tickets, video
 * and share, the Favorite row stored in Realm, and how a partner switch in settings changes the
 * artist detail. startedActivity pops Robolectric's queue of started intents, so each call returns
 * the next intent in start order, and the assertions must follow the order of the clicks.
 */
package com.selvalia.timesquare.screens.festival.home

import android.content.Intent
import com.selvalia.timesquare.AppTest
import com.selvalia.timesquare.models.realm.Favorite
import com.selvalia.timesquare.screens.festival.artists.FestivalArtistDetailScreenView
import com.selvalia.timesquare.screens.festival.clickMenuItem
import com.selvalia.timesquare.screens.festival.openSummerDanceForever
import com.selvalia.timesquare.screens.festival.typeSearch
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class FestivalHomeTest : AppTest() {

	/**
	 * nextStartedActivity removes the intent it returns, so a second call for the same click would
	 * see the following intent or null.
	 */
	private fun startedActivity() = shadowOf(activity).nextStartedActivity

	@Test
	fun ticketsVideoAndShareStartTheirIntents() {
		openSummerDanceForever()
		clickText("Tickets")
		assertEquals("https://tickets.example.com/summer-dance-forever", startedActivity().dataString)
		findView<FestivalHomeScreenView>()!!.festivalHomeView.playImageView.performClick()
		assertEquals("https://video.example.com/summer-dance-forever", startedActivity().dataString)
		clickMenuItem("Share")
		val chooser = startedActivity()
		assertEquals(Intent.ACTION_CHOOSER, chooser.action)
		// The share intent is wrapped in a chooser, so its text is read from the chooser's
		// EXTRA_INTENT and not from the chooser itself.
		val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
		assertEquals("I'm going to Summer Dance Forever!", share.getStringExtra(Intent.EXTRA_TEXT))
	}

	@Test
	fun settingsOpenAndTheFavoriteRowTogglesTheStoredFavorite() {
		openSummerDanceForever()
		clickText("Settings")
		assertTrue(screen is FestivalSettingsScreen)
		// This instance reads the same default Realm the settings row writes to, and the test
		// closes it itself at the end.
		val realm = Realm.getDefaultInstance()
		assertFalse(Favorite.isFavorite(realm, Favorite.FESTIVAL, 1))
		clickText("Favorite")
		assertTrue(Favorite.isFavorite(realm, Favorite.FESTIVAL, 1))
		clickText("Favorite")
		assertFalse(Favorite.isFavorite(realm, Favorite.FESTIVAL, 1))
		realm.close()
	}

	@Test
	fun aPartnerRowTurnedOffHidesThatPartnersLogo() {
		openSummerDanceForever()
		clickText("Settings")
		clickText("Fizz Cola")
		activity.onBackPressed()
		idle()
		clickText("Line-up")
		typeSearch("nova")
		clickText("Nova Lights")
		waitForText("Main Stage")
		// With the partner's row switched off, the artist detail lays out no partner logos at all,
		// hence a child count of zero.
		assertEquals(0, findView<FestivalArtistDetailScreenView>()!!.partnersLayout.childCount)
	}
}
