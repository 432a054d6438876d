/*
 * Exercises the festival Media tab: every item type is listed, and the tab opens its text-image,
 * playlist, recommendation and green screens. It also checks the rules for stale items and for
 * detail answers that are unknown or arrive late. openMediaTab reaches the tab from the dashboard
 * and waits for a known first item. scrollTo walks the RecyclerView one position at a time so that
 * rows off screen get bound before findText searches for them. Tests that touch Realm directly
 * either seed it before launch or read the festival after the tab has loaded it.
 */
package com.selvalia.timesquare.screens.festival.media

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.selvalia.timesquare.AppTest
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.models.realm.festival.FestivalMedia
import com.selvalia.timesquare.screens.festival.openSummerDanceForever
import com.selvalia.timesquare.screens.festival.recommendations.FestivalRecommendationsListScreen
import com.selvalia.timesquare.screens.festival.tabbar.FestivalAppScreen
import com.selvalia.timesquare.screens.venue.tabbar.VenueAppScreen
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

class FestivalMediaScreenTest : AppTest() {

	private fun openMediaTab() {
		launch()
		clickText("Summer Dance Forever")
		waitUntil("the festival app opens") { screen is FestivalAppScreen }
		clickText("Media")
		waitForText("Doors open at noon")
	}

	/** Scrolls the media list down row by row until [text] shows, as a user would. */
	private fun scrollTo(text: String) {
		val recyclerView = findView<RecyclerView>()!!
		var position = 0
		// The loop ends when the text is found or after the last adapter position is scrolled to;
		// waitForText then fails the test if the text never appeared.
		while (findText(text) == null && position < recyclerView.adapter!!.itemCount) {
			recyclerView.scrollToPosition(position++)
			idle()
		}
		waitForText(text)
	}

	@Test
	fun mediaTabListsItemsOfEveryType() {
		openMediaTab()
		scrollTo("Nova Lights close the festival")
		scrollTo("Golden hour #sdf")
		scrollTo("Follow us on Instagram")
		scrollTo("Neon Tide")
		scrollTo("The Loading Dock")
	}

	@Test
	fun textImageItemOpensTheMediaDetail() {
		openMediaTab()
		clickText("Nova Lights close the festival")
		waitUntil("the media detail opens") { screen is FestivalMediaDetailScreen }
		waitForText("Nova Lights play two sets.")
	}

	@Test
	fun audioPlayerRowOpensThePlaylist() {
		openMediaTab()
		scrollTo("Neon Tide")
		clickText("Neon Tide")
		waitUntil("the playlist opens") { screen is FestivalPlaylistScreen }
		waitForText("Updraft")
	}

	@Test
	fun recommendationOpensItsAppAndSeeAllOpensTheList() {
		openMediaTab()
		scrollTo("See all")
		clickText("See all")
		waitUntil("the recommendations list opens") { screen is FestivalRecommendationsListScreen }
		waitForText("Winter Beats Weekend")
		activity.onBackPressed()
		idle()
		scrollTo("The Loading Dock")
		clickText("The Loading Dock")
		waitUntil("the venue opens") { screen is VenueAppScreen }
		assertEquals(21L, (screen as VenueAppScreen).venueId)
	}

	@Test
	fun greenButtonOpensTheGreenEnvironment() {
		openMediaTab()
		clickText("Green")
		waitUntil("the green environment opens") { screen is GreenEnvironmentScreen }
		waitForText("Our green festival")
		waitForText("kg waste recycled")
	}

	@Test
	fun aReloadDropsItemsTheServerNoLongerLists() {
		// The stale item is stored for festival 1 before launch, so the wait below only succeeds
		// if opening the tab deletes it.
		Realm.getDefaultInstance().use { realm ->
			realm.beginTransaction()
			realm.insertOrUpdate(FestivalMedia().apply {
				id = "f1-old"; festivalId = 1; type = "text"; title = "Old news"
				contentJson = """{"displayDate":"Last year","text":"Old"}"""
			})
			realm.commitTransaction()
		}
		openMediaTab()
		waitUntil("the old item is gone") { findText("Old news") == null }
	}

	@Test
	fun anItemTheServerDoesNotKnowShowsAnErrorAndCancelGoesBack() {
		openMediaTab()
		val realm = Realm.getDefaultInstance()
		val festival = realm.where(Festival::class.java).equalTo("id", 1L).findFirst()!!
		// The detail is opened for an id the server does not list; the resulting AlertDialog's
		// negative button leaves the detail and returns to the festival app.
		activity.navigator.navigateTo(FestivalMediaDetailScreen("f1-removed", festival))
		waitUntil("the error shows") { ShadowDialog.getLatestDialog()?.isShowing == true }
		(ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
		idle()
		waitUntil("back on the media tab") { screen is FestivalAppScreen }
		realm.close()
	}

	@Test
	fun anAnswerAfterTheMediaDetailWasLeftIsDropped() {
		// Opened before the media tab loaded its items (as an in-app link opens it) and left at once:
		// the late answer logs no visit.
		openSummerDanceForever()
		val realm = Realm.getDefaultInstance()
		val festival = realm.where(Festival::class.java).equalTo("id", 1L).findFirst()!!
		activity.navigator.navigateTo(FestivalMediaDetailScreen("f1-news-1", festival))
		back()
		// Forty idle passes with 25 ms sleeps give a late answer about 1000 ms to arrive and be
		// delivered on the main looper before the log is read.
		repeat(40) { idle(); Thread.sleep(25) }
		// Any Analytics log line naming this media id would mean that the answer was still handled
		// after the screen was left.
		assertEquals(listOf<String>(), ShadowLog.getLogsForTag("Analytics").map { it.msg }.filter { "mediaId=f1-news-1" in it })
		realm.close()
	}
}
