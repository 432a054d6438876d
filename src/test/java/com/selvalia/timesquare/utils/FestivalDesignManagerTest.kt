/*
 * Checks the festival design: opening a festival colours the tab bar, saves the design's font
 * under files/fonts and applies it to tab labels. Values that do not parse fall back to defaults.
 */
package com.selvalia.timesquare.utils

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.widget.TextView
import com.selvalia.timesquare.AppTest
import com.selvalia.timesquare.models.realm.festival.FestivalDesign
import com.selvalia.timesquare.screens.festival.tabbar.FestivalAppScreen
import io.realm.Realm
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class FestivalDesignManagerTest : AppTest() {

	@Test
	fun festivalDesignAndItsFontAreLoadedAndApplied() {
		launch()
		clickText("Summer Dance Forever")
		waitUntil("the festival app opens") { screen is FestivalAppScreen }
		val tabBar = (screen as FestivalAppScreen).view.tabBarView
		// Polls rather than asserting at once, since the colour only has to arrive before
		// waitUntil gives up.
		waitUntil("the tab bar takes the design's colour") { (tabBar.background as? ColorDrawable)?.color == Color.parseColor("#120A26") }
		assertTrue(File(activity.filesDir, "fonts/DejaVuSans.ttf").exists())
		assertNotSame(Typeface.DEFAULT, (findText("Media") as TextView).typeface)
	}

	@Test
	fun blankOrBadValuesFallBackToTheDefaults() {
		// use closes the Realm instance once the design row is committed.
		Realm.getDefaultInstance().use { realm ->
			realm.beginTransaction()
			realm.insertOrUpdate(FestivalDesign().apply {
				festivalId = 99
				bottomBarBackgroundColor = "#80FF0000"
				mediaPageTitleColor = "not a colour"
				newsItemTitleColor = " "
				bottomBarItemFont = "noSuchFont"
			})
			realm.commitTransaction()
		}
		val design = FestivalDesignManager(RuntimeEnvironment.getApplication(), 99)
		// 0x80FF0000 exceeds Int.MAX_VALUE, so it is a Long; toInt keeps its 32 bits, giving the
		// negative Int for red at alpha 0x80, so the alpha is kept.
		assertEquals(0x80FF0000.toInt(), design.bottomBarBackgroundColor)
		// The unparseable string here and the blank one on the next line both give white.
		assertEquals(Color.WHITE, design.mediaPageTitleColor)
		assertEquals(Color.WHITE, design.newsItemTitleColor)
		// assertSame because an unknown font name must give the very Typeface.DEFAULT instance.
		assertSame(Typeface.DEFAULT, design.bottomBarFont)
	}
}
