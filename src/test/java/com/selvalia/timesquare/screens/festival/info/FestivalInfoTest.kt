/*
 * Walks the festival Info list through four kinds of detail, then the entry for the map. The kinds
 * are plain text, text with a video, a fullscreen photo and a location. open clicks a title,
 * asserts that a FestivalInfoDetailScreen is on top and returns its view. back() between steps
 * returns to the list so the next title can be found.
 */
package com.selvalia.timesquare.screens.festival.info

import android.view.View
import com.selvalia.timesquare.AppTest
import com.selvalia.timesquare.screens.festival.map.FestivalMapScreen
import com.selvalia.timesquare.screens.festival.openSummerDanceForever
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class FestivalInfoTest : AppTest() {

	private fun open(title: String): FestivalInfoDetailScreenView {
		clickText(title)
		assertTrue(screen is FestivalInfoDetailScreen)
		return findView<FestivalInfoDetailScreenView>()!!
	}

	@Test
	fun theInfoListOpensEachTypeOfDetail() {
		openSummerDanceForever()
		clickText("Info")
		open("House rules")
		waitForText("No glass on the beach. Re-entry is allowed until 20:00.")
		back()
		val textImage = open("Camping")
		waitForText("The campsite opens the day before the festival.")
		textImage.playImageView.performClick()
		assertEquals("https://video.example.com/camping", shadowOf(activity).nextStartedActivity.dataString)
		back()
		val fullscreen = open("Site map")
		// A fullscreen-photo detail shows the photo view and hides the text view.
		assertEquals(View.VISIBLE, fullscreen.fullscreenPhotoView.visibility)
		assertEquals(View.GONE, fullscreen.textTextView.visibility)
		back()
		val location = open("Getting there")
		waitForText("Strandpark, Zandvoort")
		// The route button starts an activity whose data string carries the place's latitude and
		// longitude.
		location.routeTSImageButton.performClick()
		assertEquals("http://www.google.com/maps/place/52.3745,4.5289", shadowOf(activity).nextStartedActivity.dataString)
		back()
		clickText("Festival map")
		assertTrue(screen is FestivalMapScreen)
	}
}
