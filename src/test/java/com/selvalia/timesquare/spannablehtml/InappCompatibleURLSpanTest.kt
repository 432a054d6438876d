/*
 * Checks the in-app link span on a news text: clicking its link opens the festival artist detail
 * screen, while links whose festival or venue id is not a number leave the current screen in
 * place.
 */
package com.selvalia.timesquare.spannablehtml

import android.text.Spanned
import android.widget.TextView
import com.selvalia.timesquare.AppTest
import com.selvalia.timesquare.screens.festival.artists.FestivalArtistDetailScreen
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class InappCompatibleURLSpanTest : AppTest() {

	@Test
	fun linkInANewsTextOpensTheFestivalArtist() {
		launch()
		clickText("Summer Dance Forever")
		clickText("Media")
		clickText("Nova Lights close the festival")
		waitForText("Nova Lights play two sets.")
		val text = findText("Nova Lights play two sets.") as TextView
		(text.text as Spanned).getSpans(0, 11, InappCompatibleURLSpan::class.java).single().onClick(text)
		idle()
		assertTrue(screen is FestivalArtistDetailScreen)
		waitForText("Synth pop from Amsterdam. On the bill with Paper Harbour.")
	}

	@Test
	fun linkWithAnIdThatIsNoNumberOpensNothing() {
		launch()
		// Kept to compare by identity, so any navigation at all makes the test fail.
		val before = screen
		InappCompatibleURLSpan("tmsqr://open?festival=&festivalArtist=42", activity.navigator).onClick(activity.window.decorView)
		InappCompatibleURLSpan("tmsqr://open?venue=abc&venueEvent=7", activity.navigator).onClick(activity.window.decorView)
		idle()
		assertSame(before, screen)
	}
}
