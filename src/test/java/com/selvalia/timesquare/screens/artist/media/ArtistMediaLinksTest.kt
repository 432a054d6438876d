package com.selvalia.timesquare.screens.artist.media

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.selvalia.timesquare.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The artist's media rows that lead out of the app open their own address in the browser.
 * A tall screen shows all of the media list at once.
 */
@Config(qualifiers = "h1400dp")
class ArtistMediaLinksTest : AppTest() {

	/** The row of the last shown text [text] (a section title may carry the same text above it). */
	private fun clickRow(text: String) {
		val found = ArrayList<View>()
		fun walk(view: View) {
			if (!view.isShown) return
			if (view is TextView && view.text.toString() == text) found.add(view)
			if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
		}
		walk(activity.window.decorView)
		var view: View? = found.last()
		while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
		view!!.performClick()
		idle()
	}

	private fun openedAddress() = shadowOf(activity).nextStartedActivity.let { assertEquals(Intent.ACTION_VIEW, it.action); it.dataString }

	@Test
	fun socialMusicAndWebsiteRowsOpenTheirAddress() {
		launch()
		clickText("Nova Lights")
		waitForText("Synth pop for long nights")
		clickText("Got it")
		clickText("Got it")
		clickText("Media")
		waitForText("Website")
		clickRow("Website")
		assertEquals("https://novalights.example.com", openedAddress())
		clickRow("Spotify")
		assertEquals("https://open.spotify.com/artist/novalights", openedAddress())
		clickRow("Instagram")
		assertEquals("https://instagram.com/novalights", openedAddress())
	}
}
