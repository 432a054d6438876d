/*
 * Covers the dashboard on launch: the server's sections, stored favourites, taps during a rebuild,
 * and load failures. Two tests write Favorite rows to Realm before launch, so the dashboard starts
 * with them. The failure test stops the stub server, uses pause and resume to trigger reloads, and
 * compares dialog identity. This shows that a retry dialog appears while nothing is stored, and
 * that no new dialog appears once data exists.
 */
package com.selvalia.timesquare.screens.dashboard

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.selvalia.timesquare.AppTest
import com.selvalia.timesquare.models.realm.Favorite
import com.selvalia.timesquare.screens.festival.tabbar.FestivalAppScreen
import com.selvalia.timesquare.screens.venue.tabbar.VenueAppScreen
import com.selvalia.timesquare.stubserver.StubServer
import io.realm.Realm
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class DashboardTest : AppTest() {

	@Test
	fun dashboardListsTheServersFestivalsAndOpensOne() {
		launch()
		assertTrue(screen is DashboardScreen)
		waitForText("Summer Dance Forever")
		waitForText("The Loading Dock")
		waitForText("Nova Lights")
		clickText("Summer Dance Forever")
		waitUntil("the festival app opens") { screen is FestivalAppScreen }
	}

	@Test
	fun favouritesRowShowsStoredFavouritesWithTheServersTitles() {
		Realm.getDefaultInstance().apply {
			beginTransaction()
			insert(Favorite(Favorite.VENUE, 22))
			// Only the venue's name and town are expected in the row below. The gig favourite,
			// despite its stored title, adds no visible text.
			insert(Favorite(Favorite.FESTIVAL_GIG, 151).apply { title = "Velvet Echo" })
			commitTransaction()
		}
		launch()
		val row = (screen as DashboardScreen).view.favoriteRecyclerView
		waitUntil("the favourite shows its title") { visibleTexts(row) == listOf("Club Lumen", "Utrecht") }
		var item: View? = findText("Club Lumen", row)
		// Climbs to the nearest ancestor with a click listener, which is the favourite's row.
		while (!item!!.hasOnClickListeners()) item = item.parent as View
		item.performClick()
		waitUntil("the venue app opens") { screen is VenueAppScreen }
	}

	@Test
	fun aRowTappedWhileItsListIsRebuiltOpensNothing() {
		Realm.getDefaultInstance().apply {
			beginTransaction()
			insert(Favorite(Favorite.VENUE, 22))
			commitTransaction()
		}
		launch()
		val dashboard = screen as DashboardScreen
		val lists = with(dashboard.view) { listOf(favoriteRecyclerView, venueRecyclerView, artistRecyclerView) }
		waitUntil("each list shows a row") { lists.all { it.childCount > 0 } }
		// A reload rebinds every row (updateItems); a tap before the next layout finds no position.
		lists.forEach {
			it.adapter!!.notifyDataSetChanged()
			// The click comes right after the notify, before any layout pass has run.
			it.getChildAt(0).performClick()
		}
		idle()
		// The same dashboard screen is still on top, so none of the taps navigated.
		assertSame(dashboard, screen)
	}

	@Test
	fun aFailedLoadOffersRetryOnlyWhileNothingIsStored() {
		StubServer.start().stop()
		launch()
		// Robolectric delivers the first failure before it attaches the window, so the dashboard asks
		// again when the app comes back to the foreground.
		controller.pause().resume()
		waitUntil("the error dialog shows") { ShadowDialog.getLatestDialog()?.isShowing == true }
		repeat(20) { idle(); Thread.sleep(25) }
		val dialog = ShadowDialog.getLatestDialog() as AlertDialog
		StubServer.start()
		// The server is back before Retry is pressed, so the retried load succeeds and the
		// festivals appear.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
		waitForText("Summer Dance Forever")

		StubServer.start().stop()
		controller.pause().resume()
		repeat(40) { idle(); Thread.sleep(25) }
		// With data stored, the second failure creates no new dialog: the latest one is still the
		// dismissed first dialog, and the festivals stay on screen.
		assertSame(dialog, ShadowDialog.getLatestDialog())
		assertTrue(findText("Summer Dance Forever") != null)
	}
}
