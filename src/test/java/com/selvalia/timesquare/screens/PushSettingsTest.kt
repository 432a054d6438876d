/*
 * Turns push on and then off again for a festival, a venue and an artist. After each click, the
 * test waits until both the stub server's subscription and the Realm settings object show the new
 * state. The festival's Notifications row is clicked on its settings screen. The venue's and
 * artist's rows sit in a settings dialog, so clickInSettingsDialog searches that dialog's window
 * instead.
 */
package com.selvalia.timesquare.screens

import android.view.View
import com.selvalia.timesquare.AppTest
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.models.realm.artist.ArtistSettings
import com.selvalia.timesquare.models.realm.festival.FestivalSettings
import com.selvalia.timesquare.models.realm.venue.VenueSettings
import com.selvalia.timesquare.stubserver.StubServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/**
 * The push switch in the settings of a festival, a venue and an artist.
 */
class PushSettingsTest : AppTest() {

	/** Switches push twice: on, then off again; each time the server and the stored setting follow. */
	private fun switchTwice(kind: String, id: Long, click: () -> Unit, stored: () -> Boolean) {
		// The on-then-off order expects push to start disabled. Each pass waits for the server
		// first and then for the stored flag.
		for (on in listOf(true, false)) {
			click()
			waitUntil("push of $kind $id is $on at the server") { StubServer.start().pushSetting(kind, id) == on }
			waitUntil("push of $kind $id is stored as $on") { stored() == on }
		}
	}

	private fun clickInSettingsDialog(dialog: android.app.Dialog, text: String) {
		var view: View? = findText(text, dialog.window!!.decorView)
		// Climbs from the matched text to the nearest ancestor that holds a click listener,
		// because the text view itself need not hold one.
		while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
		view!!.performClick()
		idle()
	}

	@Test
	fun pushSwitchesSubscribeAtTheServer() {
		val realm = defaultRealm()
		launch()
		clickText("Winter Beats Weekend")
		clickText("Settings")
		switchTwice("festivals", 2, { clickText("Notifications") }) { FestivalSettings.obtain(realm, 2).pushEnable }
		// Two back presses leave the festival's settings and then the festival, returning to where
		// Club Lumen can be clicked.
		activity.onBackPressed()
		activity.onBackPressed()

		clickText("Club Lumen")
		clickText("Settings")
		val venueDialog = ShadowDialog.getLatestDialog()
		switchTwice("venues", 22, { clickInSettingsDialog(venueDialog, "Notifications") }) { VenueSettings.obtain(realm, 22).pushEnable }
		venueDialog.dismiss()
		activity.onBackPressed()

		clickText("Paper Harbour")
		clickText("Settings")
		val artistDialog = ShadowDialog.getLatestDialog()
		switchTwice("artists", 32, { clickInSettingsDialog(artistDialog, "Notifications") }) { ArtistSettings.obtain(realm, 32).pushEnable }
	}
}
