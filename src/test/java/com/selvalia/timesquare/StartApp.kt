package com.selvalia.timesquare

import android.graphics.Bitmap
import android.graphics.Canvas
import com.selvalia.timesquare.screens.dashboard.DashboardScreen
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command (mvn -Pstart test): MainActivity against the stub server, a
 * screenshot of the first screen in app/target/start-screen.png and its visible texts.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {

	@Test
	fun start() {
		launch()
		if (screen is DashboardScreen) waitForText("Summer Dance Forever")
		Thread.sleep(1500)
		idle()
		val root = activity.window.decorView
		val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
		root.draw(Canvas(bitmap))
		val file = File("target/start-screen.png")
		file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
		println("Screenshot of the first screen: ${file.absolutePath}")
		println("Visible texts:")
		visibleTexts().forEach { println("  $it") }
	}
}
