/*
 * Starts MainActivity from push extras, tmsqr links, the home screen chosen in the settings and
 * the separate-app preference, and checks which screen is on top and where back or the toolbar's
 * home button leads. Each test runs after AppTest's setup: stub server running, Realm and
 * preferences emptied, player fields reset. Several tests launch more than once, and each launch
 * replaces the controller that the activity and screen helpers read from.
 */
package com.selvalia.timesquare.activities

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import com.selvalia.timesquare.AppTest
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.models.realm.Favorite
import com.selvalia.timesquare.models.realm.festival.FestivalSettings
import com.selvalia.timesquare.screens.artist.tabbar.ArtistAppScreen
import com.selvalia.timesquare.screens.dashboard.DashboardScreen
import com.selvalia.timesquare.screens.festival.tabbar.FestivalAppScreen
import com.selvalia.timesquare.screens.venue.tabbar.VenueAppScreen
import com.selvalia.timesquare.stubserver.StubServer
import nl.selvalia.selvalia_extensions.sharedPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class MainActivityTest : AppTest() {

	/**
	 * Builds the intent a push message opens the app with: type and id go in MainActivity's
	 * extras, and callers add the secondary extras for the detail below the target. The casing of
	 * the type varies ("Artist", "venue"), and both are expected to open their target.
	 */
	private fun push(type: String, id: String) = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
		.putExtra(MainActivity.EXTRA_TYPE, type).putExtra(MainActivity.EXTRA_ID, id)

	/**
	 * A view intent for a deep link; the later test expects only the tmsqr scheme to be followed,
	 * so an https link with the same query lands on the dashboard.
	 */
	private fun link(uri: String) = Intent(Intent.ACTION_VIEW, Uri.parse(uri))

	/** The navigation button of the toolbar on screen, if any. */
	private fun homeButton(view: View = activity.window.decorView): View? {
		// Hidden subtrees are skipped, so the toolbar of a screen behind the current one is not
		// found.
		if (!view.isShown) return null
		// The navigation button is taken to be an ImageButton whose direct parent is a Toolbar;
		// the depth-first walk returns the first one it meets.
		if (view is ImageButton && view.parent is Toolbar) return view
		if (view is ViewGroup) for (i in 0 until view.childCount) homeButton(view.getChildAt(i))?.let { return it }
		return null
	}

	private fun clickInSettingsDialog(text: String) {
		// Searches the latest dialog and climbs from the text to the first view with a click
		// listener; a missing text or listener ends in a null-pointer failure.
		var view: View? = findText(text, ShadowDialog.getLatestDialog().window!!.decorView)
		while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
		view!!.performClick()
		idle()
	}

	@Test
	fun pushMessageOpensItsDetailAndBackShowsTheApp() {
		val pushes = listOf(
			push("Artist", "31").putExtra("secondaryType", "info").putExtra("secondaryId", "3121").putExtra("secondaryScreenType", "text")
				to "Nova Lights formed in 2015 in Amsterdam.",
			push("venue", "21").putExtra("secondaryType", "event").putExtra("secondaryId", "2112") to "The album show of Nova Lights. Next up: Paper Harbour acoustic.",
			push("venue", "21").putExtra("secondaryType", "media").putExtra("secondaryId", "v21-news-1").putExtra("secondaryScreenType", "text")
				to "New sound system")
		// The previous activity is closed first, so each launch builds a new one from this push's
		// intent.
		for ((intent, detailText) in pushes) {
			closeActivity()
			launch(intent)
			// Leaving the root shows that the detail was pushed on top of the target's screen.
			waitUntil("the detail of the message opens") { !activity.navigator.atRoot() }
			waitForText(detailText)
			activity.onBackPressed()
			// Back settles: the main looper runs out of work
			val looper = shadowOf(Looper.getMainLooper())
			// After back, the main looper is run one task at a time, at most 500, and must end
			// idle, so back does not keep posting new work.
			var tasks = 0
			while (!looper.isIdle && tasks++ < 500) looper.runOneTask()
			assertTrue(looper.isIdle)
			// "Settings" is on the target's app screen, which back returns to from the detail.
			waitForText("Settings")
		}
		// The last push opened venue 21; one more back reaches the dashboard, so the target sits
		// on top of it.
		assertEquals(21L, (screen as VenueAppScreen).venueId)
		activity.onBackPressed()
		assertTrue(screen is DashboardScreen)
	}

	@Test
	fun deepLinkWelcomesAndFollowsTheFestival() {
		// The link names festival 1: the welcome shows, the festival becomes a favourite with push
		// on both locally and at the stub server, and only then is the welcome closed to show the
		// festival's content.
		launch(link("tmsqr://open?festival=1"))
		waitForText("Welcome!")
		val realm = defaultRealm()
		waitUntil("the festival is a favourite") { Favorite.isFavorite(realm, Favorite.FESTIVAL, 1) }
		assertTrue(FestivalSettings.obtain(realm, 1).pushEnable)
		// StubServer.start() is used here to reach the running server; the setting is polled
		// because server answers arrive from other threads.
		waitUntil("push is on at the server") { StubServer.start().pushSetting("festivals", 1) == true }
		clickText("Got it")
		waitForText("Vote now")
	}

	@Test
	fun otherIntentsOpenTheirTargetAndUnusableOnesTheDashboard() {
		// A push for venue 21 and a tmsqr link for artist 31 open those app screens, while a
		// non-numeric festival id and an https link fall back to the dashboard.
		launch(push("venue", "21"))
		assertEquals(21L, (screen as VenueAppScreen).venueId)
		launch(link("tmsqr://open?artist=31"))
		assertEquals(31L, (screen as ArtistAppScreen).artistId)
		launch(push("festival", "summer"))
		assertTrue(screen is DashboardScreen)
		launch(link("https://example.org/open?festival=1"))
		assertTrue(screen is DashboardScreen)
	}

	@Test
	fun homeChosenInTheSettingsIsWhereTheAppStarts() {
		launch()
		clickText("Summer Dance Forever")
		clickText("Settings")
		// For a festival the home choice is a single click in its settings; the next launch must
		// start at FestivalAppScreen 1.
		clickText("Home screen")
		launch()
		assertEquals(1L, (screen as FestivalAppScreen).festivalId)
		waitForText("Vote now")
		// From the home festival, the toolbar's home button leads back to the dashboard.
		homeButton()!!.performClick()
		idle()
		assertTrue(screen is DashboardScreen)

		// Each pair holds the dashboard title to open and the check that the relaunched app starts
		// there.
		val venueOrArtistIsRoot = listOf<Pair<String, () -> Boolean>>(
			"The Loading Dock" to { (screen as VenueAppScreen).venueId == 21L },
			"Nova Lights" to { (screen as ArtistAppScreen).artistId == 31L })
		for ((title, isRoot) in venueOrArtistIsRoot) {
			clickText(title)
			clickText("Settings")
			// For venues and artists the home choice is confirmed in a dialog.
			clickInSettingsDialog("Set as home screen")
			launch()
			assertTrue(isRoot())
			// The home button is waited for instead of read at once.
			waitUntil("the home button shows") { homeButton() != null }
			homeButton()!!.performClick()
			idle()
			assertTrue(screen is DashboardScreen)
		}
	}

	@Test
	fun separateAppIsItsFestivalAlone() {
		// Set before launch so that MainActivity finds it when it starts.
		RuntimeEnvironment.getApplication().sharedPreferences().edit().putBoolean("separateApp", true).commit()
		launch()
		waitForText("Vote now")
		assertEquals(1L, (screen as FestivalAppScreen).festivalId)
		// The app records the festival it is bound to; the -1 default would show the key is
		// missing.
		assertEquals(1L, RuntimeEnvironment.getApplication().sharedPreferences().getLong("separateAppFestivalId", -1))
		assertNull(homeButton())
		// With no home button and the festival as root, back finishes the activity instead of
		// reaching the dashboard.
		assertTrue(activity.navigator.atRoot())
		activity.onBackPressed()
		assertTrue(activity.isFinishing)
	}
}
