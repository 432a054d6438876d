/*
 * Checks the festival timetable tab: block mode by stage and half-hour row, list mode by time and
 * by stage, the day filter sheet, favourite restyling, and opening an artist from a gig.
 * openTimetableTab reaches the tab from the dashboard. clickMenuItem finds toolbar actions by
 * content description and clicks the first one that is shown. clickIn climbs from a text to its
 * nearest clickable ancestor inside a given root, such as the filter sheet. dayTitle reads a day's
 * title from Realm, so the filter is clicked by whatever title the fixture gives that day.
 */
package com.selvalia.timesquare.screens.festival.timetable

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.selvalia.timesquare.AppTest
import com.selvalia.timesquare.models.realm.Favorite
import com.selvalia.timesquare.models.realm.festival.FestivalDay
import com.selvalia.timesquare.screens.festival.artists.FestivalArtistDetailScreen
import com.selvalia.timesquare.screens.festival.tabbar.FestivalAppScreen
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class FestivalTimetableScreenTest : AppTest() {

	private fun openTimetableTab() {
		launch()
		clickText("Summer Dance Forever")
		waitUntil("the festival app opens") { screen is FestivalAppScreen }
		clickText("Timetable")
		waitForText("Main Stage")
	}

	/** Taps the toolbar action shown with [title] (its content description). */
	private fun clickMenuItem(title: String) {
		val views = ArrayList<View>()
		// Only a shown match is clicked, since views with the same description may sit in hidden
		// layouts.
		activity.window.decorView.findViewsWithText(views, title, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
		views.first { it.isShown }.performClick()
		idle()
	}

	private fun clickIn(root: View, text: String) {
		var view = findText(text, root)
		// Walks up the parents until one has a click listener; if none has one, view becomes null
		// and the !! below fails the test.
		while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
		view!!.performClick()
		idle()
	}

	private fun dayTitle(id: Long): String = Realm.getDefaultInstance().use { it.where(FestivalDay::class.java).equalTo("id", id).findFirst()!!.title }

	@Test
	fun blockModeShowsStagesAndTheGigsOfTheDay() {
		openTimetableTab()
		waitForText("The Tent")
		for (gig in listOf("Velvet Echo", "Kite Theory", "Paper Harbour", "Nova Lights")) waitForText(gig)
		assertNull(findText("DJ Marlow"))
	}

	@Test
	fun blocksArePlacedByStageAndTimeInTheDaysHalfHourRange() {
		openTimetableTab()
		// Day 101 runs 12:00 - 01:00: the rows run from half an hour before to half an hour after.
		waitForText("11:30")
		assertNull(findText("11:00"))
		waitForText("01:00")
		assertNull(findText("01:30"))
		// The test takes one half-hour row as 50 dp, so the block positions below are measured in
		// these units.
		val halfHour = activity.resources.displayMetrics.density * 50
		// Paper Harbour, Main Stage (first column) 19:00 - 20:30: 15 half hours down, 3 high.
		val block = findText("Paper Harbour")!!
		// 11:30 to 19:00 is 7.5 hours, or 15 half hours down from the first row; 19:00 to 20:30 is
		// 3 half hours high. Rounding of up to 1 px is allowed.
		assertEquals(15 * halfHour, block.top.toFloat(), 1f)
		assertEquals(3 * halfHour, block.height.toFloat(), 1f)
		// Velvet Echo, The Tent (second column) 14:00 - 15:00.
		val tentBlock = findText("Velvet Echo")!!
		// 14:00 is 5 half hours after 11:30, and the one-hour set is 2 rows high.
		assertEquals(5 * halfHour, tentBlock.top.toFloat(), 1f)
		assertEquals(2 * halfHour, tentBlock.height.toFloat(), 1f)
		// The Tent's column lies to the right of Main Stage's, so the two blocks do not overlap.
		assertTrue(tentBlock.left > block.right)
	}

	@Test
	fun listModeShowsTheGigsByTimeAndByStage() {
		openTimetableTab()
		clickMenuItem("Mode")
		waitForText("14:00")
		waitForText("Velvet Echo")
		clickText("STAGES")
		waitForText("19:00 - 20:30")
	}

	@Test
	fun dayFilterSwitchesTheDay() {
		openTimetableTab()
		clickMenuItem("Filter")
		val sheet = ShadowDialog.getLatestDialog().window!!.decorView
		clickIn(sheet, dayTitle(102))
		clickIn(sheet, "Apply")
		waitForText("DJ Marlow")
		assertNull(findText("Velvet Echo"))
	}

	@Test
	fun aGigMadeFavouriteIsRestyledWithTheDesignsFavouriteColour() {
		openTimetableTab()
		// Waiting for white text first makes sure the design is applied, so the later colour
		// change can only come from the favourite.
		waitUntil("the design is applied") { (findText("Paper Harbour") as TextView).currentTextColor == Color.WHITE }
		Realm.getDefaultInstance().use { realm ->
			Favorite.changeFavoriteStatus(realm, Favorite.FESTIVAL_GIG, 153)
		}
		waitUntil("the favourite is restyled") { (findText("Paper Harbour") as TextView).currentTextColor == Color.parseColor("#1B1035") }
		// Only the favourite gig is restyled; Nova Lights keeps the design's white.
		assertEquals(Color.WHITE, (findText("Nova Lights") as TextView).currentTextColor)
	}

	@Test
	fun tappingAGigOpensItsArtist() {
		openTimetableTab()
		clickText("Paper Harbour")
		waitUntil("the artist detail opens") { screen is FestivalArtistDetailScreen }
		waitForText("Indie folk with a brass section.")
	}
}
