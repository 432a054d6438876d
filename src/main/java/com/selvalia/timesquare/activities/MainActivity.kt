package com.selvalia.timesquare.activities

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate

import com.selvalia.timesquare.customviews.InsetsScreenContainer
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.extensions.getDarkModeSetting
import com.selvalia.timesquare.extensions.getHomeArtistId
import com.selvalia.timesquare.extensions.getHomeFestivalId
import com.selvalia.timesquare.extensions.getHomeVenueId
import com.selvalia.timesquare.extensions.isMainTimeSquareApp
import com.selvalia.timesquare.extensions.separateAppFestivalId
import com.selvalia.timesquare.extensions.setupMainTimeSquareApp
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.screens.artist.tabbar.ArtistAppScreen
import com.selvalia.timesquare.screens.dashboard.DashboardScreen
import com.selvalia.timesquare.screens.festival.tabbar.FestivalAppScreen
import com.selvalia.timesquare.screens.venue.tabbar.VenueAppScreen
import com.selvalia.timesquare.utils.DesignManager

import com.squareup.picasso.Picasso

import io.realm.Realm

import nl.kevinvanmierlo.viewnavigation.Navigator
import nl.kevinvanmierlo.viewnavigation.Screen
import nl.selvalia.selvalia_extensions.sharedPreferences

/**
 * The app's only activity: an edge-to-edge window whose content is the navigator's container. The
 * first screen is the festival, venue or artist set as home, else the dashboard; the separate
 * single-festival app shows its festival. Reminders, push messages and tmsqr links open their
 * festival, venue or artist over it.
 */
class MainActivity : AppCompatActivity() {

	lateinit var navigator: Navigator

	override fun onCreate(savedInstanceState: Bundle?) {
		setUp()
		// Stored setting: 0 = automatic, 1 = off, 2 = on
		AppCompatDelegate.setDefaultNightMode(when (sharedPreferences().getDarkModeSetting()) {
			1 -> AppCompatDelegate.MODE_NIGHT_NO
			2 -> AppCompatDelegate.MODE_NIGHT_YES
			else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
		})
		super.onCreate(savedInstanceState)

		// Content is drawn under the transparent status bar; screens pad themselves by the insets.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
		window.statusBarColor = Color.TRANSPARENT
		window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

		val container = InsetsScreenContainer(this)
		setContentView(container)
		navigator = Navigator(this, container)

		// A recreated activity (such as after a dark mode change) does not open the intent again.
		val intentScreen = if (savedInstanceState == null) intentScreen(intent) else null
		// The separate app has no other root than its festival.
		if (isMainTimeSquareApp() || intentScreen == null) {
			navigator.navigateTo(firstScreen())
		}
		intentScreen?.let { navigator.navigateTo(it) }
	}

	/**
	 * Realm, networking, designs and images, set up once before the first screen.
	 */
	private fun setUp() {
		Realm.init(this)
		RequestManager.init(this)
		DesignManager.init(this)
		try {
			Picasso.get()
		} catch (e: IllegalStateException) {
			// No Picasso provider made the default instance.
			Picasso.setSingletonInstance(Picasso.Builder(applicationContext).build())
		}
		setupMainTimeSquareApp(this)
	}

	private fun firstScreen(): Screen<*> {
		if (!isMainTimeSquareApp()) {
			return FestivalAppScreen(sharedPreferences().separateAppFestivalId)
		}
		val realm = defaultRealm()
		val festivalId = realm.getHomeFestivalId()
		val venueId = realm.getHomeVenueId()
		val artistId = realm.getHomeArtistId()
		realm.close()
		return when {
			festivalId != -1L -> FestivalAppScreen(festivalId)
			venueId != -1L -> VenueAppScreen(venueId)
			artistId != -1L -> ArtistAppScreen(artistId)
			else -> DashboardScreen()
		}
	}

	/**
	 * The festival, venue or artist app screen of a tmsqr link (tmsqr://open?festival=ID, venue=ID
	 * or artist=ID), of a reminder (isLocalNotification) or of a push message (type and id extras);
	 * null for any other intent.
	 */
	private fun intentScreen(intent: Intent): Screen<*>? {
		val link = intent.data?.takeIf { it.scheme?.startsWith("tmsqr") == true }
		val type = if (link != null) {
			listOf("festival", "venue", "artist").firstOrNull { link.getQueryParameter(it) != null }
		} else {
			intent.getStringExtra(EXTRA_TYPE)?.lowercase()
		}
		val id = (if (link != null) type?.let { link.getQueryParameter(it) } else intent.getStringExtra(EXTRA_ID))?.toLongOrNull()
			?: return null
		val cameFromDeeplink = link != null
		val cameFromPushMessage = !cameFromDeeplink && !intent.getBooleanExtra(EXTRA_IS_LOCAL_NOTIFICATION, false)
		return when (type) {
			"festival" -> FestivalAppScreen(id, cameFromDeeplink, cameFromPushMessage)
			"venue" -> VenueAppScreen(id, cameFromDeeplink, cameFromPushMessage)
			"artist" -> ArtistAppScreen(id, cameFromDeeplink, cameFromPushMessage)
			else -> null
		}
	}

	override fun onNewIntent(intent: Intent) {
		super.onNewIntent(intent)
		// Screens read the extras from the activity's intent.
		setIntent(intent)
		intentScreen(intent)?.let { navigator.navigateTo(it) }
	}

	override fun onStart() {
		super.onStart()
		navigator.onStart()
	}

	/**
	 * The app comes back to the foreground.
	 */
	override fun onRestart() {
		super.onRestart()
		when (val screen = navigator.currentScreen()) {
			is FestivalAppScreen -> screen.appDidBecomeActive()
			is VenueAppScreen -> screen.appDidBecomeActive()
			is ArtistAppScreen -> screen.appDidBecomeActive()
		}
	}

	override fun onResume() {
		super.onResume()
		navigator.onResume()
	}

	override fun onPause() {
		navigator.onPause()
		super.onPause()
	}

	override fun onStop() {
		navigator.onStop()
		super.onStop()
	}

	override fun onDestroy() {
		navigator.onDestroy()
		super.onDestroy()
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		navigator.onSaveInstanceState(outState)
	}

	override fun onLowMemory() {
		super.onLowMemory()
		navigator.onLowMemory()
	}

	override fun onBackPressed() {
		if (!navigator.handleBack()) {
			super.onBackPressed()
		}
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		navigator.onRequestPermissionsResult(requestCode, permissions, grantResults)
	}

	companion object {
		const val EXTRA_IS_LOCAL_NOTIFICATION = "isLocalNotification"
		const val EXTRA_TYPE = "type"
		const val EXTRA_ID = "id"
	}
}
