package com.selvalia.timesquare.screens.appinfo

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.ImageButton
import androidx.core.view.children
import com.selvalia.timesquare.AppTest
import com.selvalia.timesquare.screens.base.BaseScreenView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The app-info list of the side menu and its trial page. */
class AppInfoTest : AppTest() {

	/** Opens the side menu from the dashboard's toolbar; frames are drawn (Robolectric draws none itself) so that it slides in. */
	private fun openDrawer() {
		launch()
		waitForText("Summer Dance Forever")
		(screen.view as BaseScreenView).toolbar!!.children.first { it is ImageButton }.performClick()
		val root = activity.window.decorView
		val canvas = Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888))
		repeat(30) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); root.draw(canvas) }
	}

	@Test
	fun trialCodeIsRefusedAsInvalid() {
		openDrawer()
		clickText("App info")
		waitUntil("the app-info list opens") { screen is AppInfoPageScreen }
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
