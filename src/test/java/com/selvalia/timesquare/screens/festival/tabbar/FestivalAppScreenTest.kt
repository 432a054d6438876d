/*
 * Checks the festival app's tab bar and the ways into it. These are a plain launch, the festival
 * set as home, a local reminder intent, deep links with a valid and an unknown id, and a push
 * message pointing at an artist. shownTab looks up each tab's screen view and returns a tab's name
 * only when exactly one of them is in the hierarchy. The toolbar's home button is found as its
 * first ImageButton child, since it has no text to click.
 */
package com.selvalia.timesquare.screens.festival.tabbar

import android.content.Intent
import android.net.Uri
import android.widget.ImageButton
import com.selvalia.timesquare.AppTest
import com.selvalia.timesquare.extensions.setFestivalAsHome
import com.selvalia.timesquare.screens.dashboard.DashboardScreen
import com.selvalia.timesquare.screens.festival.artists.FestivalArtistDetailScreen
import com.selvalia.timesquare.screens.festival.artists.FestivalArtistsScreenView
import com.selvalia.timesquare.screens.festival.clickInDialog
import com.selvalia.timesquare.screens.festival.dialogTexts
import com.selvalia.timesquare.screens.festival.home.FestivalHomeScreenView
import com.selvalia.timesquare.screens.festival.info.FestivalInfoScreenView
import com.selvalia.timesquare.screens.festival.media.FestivalMediaScreenView
import com.selvalia.timesquare.screens.festival.openSummerDanceForever
import com.selvalia.timesquare.screens.festival.timetable.FestivalTimetableScreenView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import io.realm.Realm
import org.junit.Test

class FestivalAppScreenTest : AppTest() {

	/**
	 * singleOrNull gives null both when no tab view is found and when several are, so the welcome
	 * screen shown over the tabs yields null.
	 */
	private fun shownTab(): String? = mapOf(
			"Home" to findView<FestivalHomeScreenView>(), "Media" to findView<FestivalMediaScreenView>(),
			"Timetable" to findView<FestivalTimetableScreenView>(), "Line-up" to findView<FestivalArtistsScreenView>(),
			"Info" to findView<FestivalInfoScreenView>()).filterValues { it != null }.keys.singleOrNull()

	@Test
	fun tabsSwitchTheContentAndTheHomeButtonGoesBackToTheDashboard() {
		openSummerDanceForever()
		assertEquals("Home", shownTab())
		for (tab in listOf("Media", "Timetable", "Line-up", "Info", "Home")) {
			clickText(tab)
			assertEquals(tab, shownTab())
		}
		val toolbar = findView<FestivalHomeScreenView>()!!.toolbar!!
		(0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
		waitUntil("the dashboard shows") { screen is DashboardScreen }
	}

	@Test
	fun asTheHomeFestivalTheHomeButtonOpensTheDashboardAsNewRoot() {
		// With festival 1 marked as home, launch opens straight into the festival. The home button
		// must then make the dashboard the new root, which atRoot confirms.
		Realm.getDefaultInstance().use { it.setFestivalAsHome(1) }
		launch()
		waitUntil("the home tab shows") { shownTab() == "Home" }
		val toolbar = findView<FestivalHomeScreenView>()!!.toolbar!!
		(0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
		waitUntil("the dashboard shows") { screen is DashboardScreen }
		assertTrue(activity.navigator.atRoot())
	}

	@Test
	fun aReminderOpensTheTimetableTab() {
		// isLocalNotification marks the intent as a reminder, which selects the Timetable tab
		// instead of Home.
		launch(Intent().putExtra("type", "festival").putExtra("id", "1").putExtra("isLocalNotification", true))
		waitUntil("the timetable tab shows") { shownTab() == "Timetable" }
	}

	@Test
	fun aFestivalThatCannotBeLoadedOffersCancelBackToTheDashboard() {
		// Festival 999 cannot be loaded, so the error dialog shows, and Cancel falls back to the
		// dashboard.
		launch(Intent(Intent.ACTION_VIEW, Uri.parse("tmsqr://open?festival=999")))
		waitUntil("the error dialog shows") { "Something went wrong" in dialogTexts() }
		clickInDialog("Cancel")
		waitUntil("the dashboard shows") { screen is DashboardScreen }
	}

	@Test
	fun aDeeplinkWelcomesFirstAndItsButtonOpensHome() {
		launch(Intent(Intent.ACTION_VIEW, Uri.parse("tmsqr://open?festival=1")))
		waitForText("Welcome!")
		assertNull(shownTab())
		clickText("Got it")
		waitUntil("the home tab shows") { shownTab() == "Home" }
		assertNull(findText("Welcome!"))
	}

	@Test
	fun aPushMessageOpensItsArtistOverTheFestival() {
		// secondaryType and secondaryId put the artist detail on top of the festival, so going
		// back lands on the Home tab.
		launch(Intent().putExtra("type", "festival").putExtra("id", "1")
				.putExtra("secondaryType", "artist").putExtra("secondaryId", "123"))
		waitUntil("the artist opens") { screen is FestivalArtistDetailScreen }
		waitForText("Deep house all night long.")
		activity.onBackPressed()
		idle()
		assertEquals("Home", shownTab())
	}
}
