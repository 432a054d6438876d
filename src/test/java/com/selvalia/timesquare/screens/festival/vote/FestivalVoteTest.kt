/*
 * Runs the festival vote flow. A vote with no artists is refused with a dialog, pick fills one
 * choice row by opening the artist list and choosing an artist, and vote taps the vote button.
 * After voting, the first result shown is compared with results read over HTTP, so the test fixes
 * no vote counts. A second festival that needs vote codes refuses a vote without a code and one
 * with a used code.
 */
package com.selvalia.timesquare.screens.festival.vote

import androidx.recyclerview.widget.RecyclerView
import com.selvalia.timesquare.AppTest
import com.selvalia.timesquare.screens.festival.clickInDialog
import com.selvalia.timesquare.screens.festival.dialogTexts
import com.selvalia.timesquare.screens.festival.openSummerDanceForever
import com.selvalia.timesquare.screens.festival.typeSearch
import org.json.JSONObject
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.URL

class FestivalVoteTest : AppTest() {

	private fun pick(row: Int, artist: String) {
		// pick expects the row tap to open FestivalVoteArtistsScreen and the artist tap to return
		// to FestivalVoteScreen. A row index past the child count gives null and throws.
		findView<FestivalVoteScreenView>()!!.voteChoicesLinearLayout.getChildAt(row).performClick()
		idle()
		assertTrue(screen is FestivalVoteArtistsScreen)
		clickText(artist)
		assertTrue(screen is FestivalVoteScreen)
	}

	private fun vote() {
		findView<FestivalVoteScreenView>()!!.voteButtonTextView.performClick()
		idle()
	}

	@Test
	fun threeChosenArtistsAreVotedAndTheResultsShowTheServersCounts() {
		openSummerDanceForever()
		clickText("Vote now")
		assertTrue(screen is FestivalVoteScreen)
		vote()
		assertTrue("No artists" in dialogTexts())
		clickInDialog("OK")
		pick(0, "Kite Theory")
		pick(1, "Nova Lights")
		pick(2, "DJ Marlow")
		waitForText("Kite Theory")
		vote()
		waitUntil("the results show") { screen is FestivalVoteResultsScreen }
		waitForText("Results")
		// Only the first entry of data is checked. Its artistId is turned into a title through the
		// map below, and the shown text is that title and the vote count on two lines.
		val results = JSONObject(URL("http://127.0.0.1:8765/festivals/1/vote/results").readText()).getJSONArray("data")
		val titles = mapOf(121L to "Nova Lights", 122L to "Paper Harbour", 123L to "Kite Theory", 124L to "DJ Marlow")
		val first = results.getJSONObject(0)
		waitForText("${titles[first.getLong("artistId")]}\n${first.getInt("votes")} votes")
		// Back home, the vote button now opens the results.
		activity.onBackPressed()
		idle()
		clickText("You have voted. See the results")
		assertTrue(screen is FestivalVoteResultsScreen)
	}

	@Test
	fun theChosenArtistIsNotOfferedAgain() {
		openSummerDanceForever()
		clickText("Vote now")
		pick(0, "Kite Theory")
		findView<FestivalVoteScreenView>()!!.voteChoicesLinearLayout.getChildAt(1).performClick()
		idle()
		waitForText("DJ Marlow")
		// Kite Theory is already chosen for row 0, so the list opened for row 1 leaves it out.
		assertNull(findText("Kite Theory"))
		// A tap while the list waits for its next layout does nothing.
		findView<RecyclerView>()!!.apply { adapter!!.notifyDataSetChanged() }.getChildAt(0).performClick()
		idle()
		assertTrue(screen is FestivalVoteArtistsScreen)
	}

	@Test
	fun aFestivalWithVoteCodesAsksForOneAndRefusesAUsedCode() {
		openSummerDanceForever()
		clickText("To Winter Beats Weekend")
		waitForText("Jaarbeurs, Utrecht")
		clickText("Vote now")
		pick(0, "Ada Ferro")
		pick(1, "Kite Theory")
		pick(2, "Mira Sol")
		vote()
		assertTrue("No code" in dialogTexts())
		clickInDialog("OK")
		// wb0001 is a used code, so the vote is refused and the vote screen stays on top.
		typeSearch("wb0001")
		vote()
		waitUntil("the refusal shows") { "Vote not accepted" in dialogTexts() }
		assertTrue(screen is FestivalVoteScreen)
	}
}
