/*
 * Opens the dashboard's side menu and follows its rows: two app-info pages, the store link, the
 * dark theme choice, and the trial page reached through the app-info list. openDrawer clicks the
 * toolbar's image button and then advances the main looper while drawing frames by hand, so the
 * menu slides into view before rows are clicked. The trial test first makes the stub server change
 * its data twice and waits for the dashboard to reload it each time; only then does it open the
 * trial page and check that a code is refused.
 */
package com.selvalia.timesquare.screens.base

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.children
import com.selvalia.timesquare.AppTest
import com.selvalia.timesquare.extensions.getDarkModeSetting
import com.selvalia.timesquare.extensions.getModified
import com.selvalia.timesquare.screens.appinfo.AppInfoPageDetailScreen
import com.selvalia.timesquare.screens.appinfo.AppInfoPageScreen
import com.selvalia.timesquare.screens.appinfo.AppTrialInfoPageDetailScreen
import com.selvalia.timesquare.screens.appinfo.AppTrialInfoPageDetailScreenView
import com.selvalia.timesquare.stubserver.StubServer
import io.realm.Realm
import nl.selvalia.selvalia_extensions.sharedPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The side menu of the dashboard, on a screen tall enough to show all its rows. */
@Config(qualifiers = "h800dp")
class DrawerTest : AppTest() {

	/** Opens the side menu from the dashboard's toolbar; frames are drawn (Robolectric draws none itself) so that it slides in. */
	private fun openDrawer() {
		// Waits for the dashboard's content so that its toolbar is in place before the menu button
		// is clicked.
		waitForText("Summer Dance Forever")
		(screen.view as BaseScreenView).toolbar!!.children.first { it is ImageButton }.performClick()
		val root = activity.window.decorView
		// A bitmap the size of the window to draw frames into. Thirty 16 ms steps give about 480
		// ms of animation.
		val canvas = Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888))
		repeat(30) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); root.draw(canvas) }
	}

	@Test
	fun ourStoryAndContactOpenTheirAppInfoPages() {
		launch()
		for ((title, text) in listOf("Our story" to "TimeSquare brings festivals, venues and artists", "Contact" to "Questions? Mail hello@example.com")) {
			openDrawer()
			clickText(title)
			waitUntil("the page opens") { screen is AppInfoPageDetailScreen }
			val texts = visibleTexts(screen.view)
			assertTrue(texts.toString(), title in texts)
			assertTrue(texts.toString(), texts.any { it.startsWith(text) })
			// Returns to the dashboard, so the next pass can open the menu from there again.
			activity.onBackPressed()
			idle()
		}
	}

	@Test
	fun rateOpensThePlayStorePage() {
		launch()
		openDrawer()
		clickText("Rate the app")
		val intent = shadowOf(activity).nextStartedActivity
		assertEquals(Intent.ACTION_VIEW, intent.action)
		assertEquals("https://play.google.com/store/apps/details?id=com.selvalia.timesquare", intent.dataString)
	}

	@Test
	fun darkThemeChoiceIsStoredAndApplied() {
		launch()
		// Each triple holds a choice label, the setting value it should store, and the night mode
		// it should apply: 2 with night mode on, and 1 with night mode off.
		for ((choice, setting, mode) in listOf(Triple("On", 2, AppCompatDelegate.MODE_NIGHT_YES), Triple("Off", 1, AppCompatDelegate.MODE_NIGHT_NO))) {
			openDrawer()
			clickText("Dark theme")
			val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
			// Finds the choice by its label rather than by a fixed index.
			val position = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == choice }
			list.performItemClick(list.getChildAt(position), position, list.adapter.getItemId(position))
			idle()
			assertEquals(setting, activity.sharedPreferences().getDarkModeSetting())
			assertEquals(mode, AppCompatDelegate.getDefaultNightMode())
			// The applied configuration follows the choice: night mode is active only when the
			// stored setting is 2.
			assertEquals(setting == 2, activity.resources.configuration.isNightModeActive)
		}
	}

	@Test
	fun footerLeadsToTheTrialPageWhoseCodeIsRefused() {
		launch()
		// The server's data changes twice (a new Last-Modified) and the dashboard loads it each time
		repeat(2) {
			// The stored modification stamp of the dashboard data before the server restarts.
			val loaded = Realm.getDefaultInstance().use { it.getModified("dashboard") }
			StubServer.start().stop()
			// Waits more than a second so that the restarted server's Last-Modified, an HTTP date
			// with one-second resolution, differs from the previous one.
			Thread.sleep(1100)
			StubServer.start()
			// Backgrounding and foregrounding the activity makes the dashboard ask the server
			// again, as the wait below expects.
			controller.pause().resume()
			waitUntil("the dashboard loads the changed data") { Realm.getDefaultInstance().use { it.getModified("dashboard") } != loaded }
		}
		openDrawer()
		clickText("App info")
		waitUntil("the app-info list opens") { screen is AppInfoPageScreen }
		// The trial row must appear exactly once in the list.
		assertEquals(1, visibleTexts().count { it == "Try TimeSquare for your event" })
		clickText("Try TimeSquare for your event")
		waitUntil("the trial page opens") { screen is AppTrialInfoPageDetailScreen }
		(screen.view as AppTrialInfoPageDetailScreenView).codeInput.setText("ABC123")
		clickText("Verify code")
		waitUntil("the server refuses the code") { ShadowDialog.getLatestDialog()?.isShowing == true }
		val texts = visibleTexts(ShadowDialog.getLatestDialog().window!!.decorView)
		assertTrue(texts.toString(), "Invalid trial code" in texts)
		assertTrue(screen is AppTrialInfoPageDetailScreen)
	}
}
