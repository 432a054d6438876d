package com.selvalia.timesquare

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selvalia.timesquare.activities.MainActivity
import com.selvalia.timesquare.stubserver.StubServer
import com.selvalia.timesquare.utils.AudioPlayer
import io.realm.Realm
import nl.kevinvanmierlo.viewnavigation.Screen
import nl.selvalia.selvalia_extensions.sharedPreferences
import org.junit.Assert.fail
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.android.controller.ActivityController

/**
 * The app as MainActivity starts it, against the stub server of stubs/server on this machine.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

	lateinit var controller: ActivityController<MainActivity>
	val activity: MainActivity get() = controller.get()
	val screen: Screen<*> get() = activity.navigator.currentScreen()!!

	@Before
	fun startServerWithEmptyStore() {
		StubServer.start()
		Realm.resetStore()
		RuntimeEnvironment.getApplication().sharedPreferences().edit().clear().commit()
		// The player lives as long as the process; each test starts as a new process would.
		mapOf("playlistId" to null, "currentTrack" to null, "isPlaying" to false, "mediaPlayer" to null, "isPrepared" to false)
				.forEach { (name, value) -> AudioPlayer::class.java.getDeclaredField(name).apply { isAccessible = true }.set(AudioPlayer, value) }
	}

	/** Ends the activity, so that a night mode set by a later test does not recreate it. */
	@After
	fun closeActivity() {
		if (::controller.isInitialized) controller.close()
	}

	fun launch(intent: Intent? = null): MainActivity {
		controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
		idle()
		return activity
	}

	/** Runs what is posted to the main looper; answers of the server arrive from other threads. */
	fun idle() = shadowOf(Looper.getMainLooper()).idle()

	fun waitUntil(what: String, seconds: Int = 15, done: () -> Boolean) {
		val end = System.currentTimeMillis() + seconds * 1000
		while (System.currentTimeMillis() < end) {
			idle()
			if (done()) return
			Thread.sleep(25)
		}
		fail("Timed out waiting until $what; visible texts: ${visibleTexts()}")
	}

	fun visibleTexts(root: View = activity.window.decorView): List<String> {
		val texts = ArrayList<String>()
		fun walk(view: View) {
			if (!view.isShown) return
			if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
			if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
		}
		walk(root)
		return texts
	}

	fun waitForText(text: String, seconds: Int = 15) = waitUntil("\"$text\" shows", seconds) { findText(text) != null }

	fun findText(text: String, root: View = activity.window.decorView): View? {
		if (!root.isShown) return null
		if (root is TextView && root.text.toString() == text) return root
		if (root is ViewGroup) for (i in 0 until root.childCount) findText(text, root.getChildAt(i))?.let { return it }
		return null
	}

	/** Clicks the view showing [text], or the nearest clickable parent of it. */
	fun clickText(text: String) {
		waitForText(text)
		var view: View? = findText(text)
		while (view != null && !view.hasOnClickListeners() && !view.isClickable) view = view.parent as? View
		(view ?: fail("\"$text\" can't be clicked") as View).performClick()
		idle()
	}

	fun dialog(): View = ShadowDialog.getLatestDialog().window!!.decorView

	fun clickInDialog(text: String) {
		var view = findText(text, dialog())
		while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
		view!!.performClick()
		idle()
	}

	fun back() {
		activity.onBackPressed()
		idle()
	}

	/** The user scrolls the shown lists down to their last row. */
	fun scrollDown() {
		fun lists(view: View): List<RecyclerView> = when {
			!view.isShown -> emptyList()
			view is RecyclerView -> listOf(view)
			view is ViewGroup -> (0 until view.childCount).flatMap { lists(view.getChildAt(it)) }
			else -> emptyList()
		}
		lists(activity.window.decorView).forEach { it.scrollToPosition(it.adapter!!.itemCount - 1) }
		idle()
	}

	/** The first shown view of type [T]. */
	inline fun <reified T : View> findView(root: View = activity.window.decorView): T? = findViewOf(T::class.java, root)

	fun <T : View> findViewOf(type: Class<T>, root: View): T? {
		if (!root.isShown) return null
		if (type.isInstance(root)) return type.cast(root)
		if (root is ViewGroup) for (i in 0 until root.childCount) findViewOf(type, root.getChildAt(i))?.let { return it }
		return null
	}
}
