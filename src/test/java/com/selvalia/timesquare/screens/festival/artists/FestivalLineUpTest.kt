/*
 * Tests the festival line-up through openSummerDanceForever and the shared dialog helpers. It
 * covers searching and filtering by day and category, with the filter kept after the tab rebuilds,
 * and the members tab. It also covers an artist's detail screen, with its gigs, favourite button
 * and link rows. The last test launches with festival and artist ids in the intent extras, for an
 * artist the server cannot supply, and checks that Cancel on the error dialog leads back to the
 * festival app.
 */
package com.selvalia.timesquare.screens.festival.artists

import android.content.Intent
import com.selvalia.timesquare.AppTest
import com.selvalia.timesquare.models.realm.Favorite
import com.selvalia.timesquare.models.realm.festival.FestivalDay
import com.selvalia.timesquare.screens.artist.tabbar.ArtistAppScreen
import com.selvalia.timesquare.screens.festival.clickInDialog
import com.selvalia.timesquare.screens.festival.clickMenuItem
import com.selvalia.timesquare.screens.festival.dialogTexts
import com.selvalia.timesquare.screens.festival.openSummerDanceForever
import com.selvalia.timesquare.screens.festival.tabbar.FestivalAppScreen
import com.selvalia.timesquare.screens.festival.typeSearch
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class FestivalLineUpTest : AppTest() {

	private fun openLineUp() {
		openSummerDanceForever()
		clickText("Line-up")
		waitForText("Kite Theory")
	}

	@Test
	fun theArtistsListSearchesAndFiltersByDayAndCategory() {
		openLineUp()
		typeSearch("kite")
		// The name search leaves out DJ Marlow while only Kite Theory matches.
		assertNull(findText("DJ Marlow"))
		waitForText("Kite Theory")
		typeSearch("")
		waitForText("DJ Marlow")
		// The filter dialog lists days by their stored title, so the title of day 101 is read from
		// Realm rather than written here.
		val firstDay = Realm.getDefaultInstance().use { it.where(FestivalDay::class.java).equalTo("id", 101L).findFirst()!!.title }
		clickMenuItem("Filter")
		clickInDialog(firstDay)
		clickInDialog("Category")
		waitUntil("the categories show") { "Dance" in dialogTexts() }
		clickInDialog("Dance")
		clickInDialog("Apply")
		// Dance holds Kite Theory (plays both days) and DJ Marlow (the second day only); Nova Lights
		// plays the first day but isn't Dance.
		waitForText("$firstDay, Dance")
		waitForText("Kite Theory")
		assertNull(findText("DJ Marlow"))
		assertNull(findText("Nova Lights"))
		// The tab's view is built again on return; the filter stays.
		clickText("Info")
		clickText("Line-up")
		// The filter summary and the filtered rows are still there after the tab's view is built
		// again.
		waitForText("$firstDay, Dance")
		assertNull(findText("Nova Lights"))
	}

	@Test
	fun theMembersTabOpensAMemberAndItsArtist() {
		openLineUp()
		clickText("Band members")
		clickText("Lina Vos")
		assertTrue(screen is FestivalArtistMemberDetailScreen)
		waitForText("Vocals and synths.")
		clickText("Nova Lights")
		assertTrue(screen is FestivalArtistDetailScreen)
		waitForText("Synth pop from Amsterdam. On the bill with Paper Harbour.")
	}

	@Test
	fun anArtistShowsItsGigsFavoritesOneAndOpensItsLinks() {
		openLineUp()
		typeSearch("nova")
		clickText("Nova Lights")
		waitForText("Main Stage")
		assertEquals(1, findView<FestivalArtistDetailScreenView>()!!.partnersLayout.childCount)
		assertNull(findText("The Tent"))
		// Only one of the artist's two performances shows until the list is expanded.
		clickText("Show all 2 performances")
		waitForText("The Tent")
		waitForText("Show less")
		clickText("Favorite")
		Realm.getDefaultInstance().use { realm ->
			assertEquals(listOf(154L), realm.where(Favorite::class.java).equalTo("objectType", Favorite.FESTIVAL_GIG).findAll().map { it.objectId })
		}
		val links = findView<FestivalArtistDetailScreenView>()!!.linksLinearLayout
		assertEquals(3, links.childCount)
		// The link rows are checked by position: row 1 opens a web address in another app, and row
		// 0 opens the artist app.
		links.getChildAt(1).performClick()
		assertEquals("https://instagram.com/novalights", shadowOf(activity).nextStartedActivity.dataString)
		links.getChildAt(0).performClick()
		idle()
		assertTrue(screen is ArtistAppScreen)
	}

	@Test
	fun anArtistThatCannotBeLoadedOffersCancelBackToTheFestival() {
		// Extras ask for festival 1 and, within it, artist 999, which the test expects the server
		// not to supply.
		launch(Intent().putExtra("type", "festival").putExtra("id", "1")
				.putExtra("secondaryType", "artist").putExtra("secondaryId", "999"))
		waitUntil("the error dialog shows") { "Something went wrong" in dialogTexts() }
		// The artist detail screen stays under the error dialog until Cancel is pressed.
		assertTrue(screen is FestivalArtistDetailScreen)
		clickInDialog("Cancel")
		waitUntil("the festival shows") { screen is FestivalAppScreen }
	}
}
