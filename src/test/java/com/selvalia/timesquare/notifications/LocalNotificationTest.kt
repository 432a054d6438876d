/*
 * Checks that favouriting a festival gig or a venue event schedules one alarm fifteen minutes
 * before its start and stores a reminder row in Realm, that firing the alarm posts a notification,
 * and that the notification's content intent, handed back to the activity, opens the matching tab.
 * The alarm and notification getters query the shadow managers on every read, so each assertion
 * sees the state at that moment. The last test calls LocalNotificationManager directly to show
 * that a reminder whose time has already passed is stored but gets no alarm.
 */
package com.selvalia.timesquare.notifications

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import com.selvalia.timesquare.AppTest
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.models.realm.festival.FestivalGig
import com.selvalia.timesquare.models.realm.festival.FestivalGigNotification
import com.selvalia.timesquare.models.realm.venue.VenueEvent
import com.selvalia.timesquare.models.realm.venue.VenueEventNotification
import com.selvalia.timesquare.screens.festival.tabbar.FestivalAppScreen
import com.selvalia.timesquare.screens.venue.event.VenueEventDetailScreen
import com.selvalia.timesquare.screens.venue.tabbar.VenueAppScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class LocalNotificationTest : AppTest() {

	private val context: Context get() = RuntimeEnvironment.getApplication()
	private val alarms get() = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
	private val notifications get() = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
	/**
	 * Ids of the stored gig reminder rows; these are checked separately from the alarms because a
	 * row can exist without an alarm.
	 */
	private fun storedReminders() = defaultRealm().where(FestivalGigNotification::class.java).findAll().map { it.id }

	@Test
	fun favouriteGigGetsAReminderThatOpensTheTimetable() {
		launch()
		clickText("Summer Dance Forever")
		clickText("Line-up")
		clickText("DJ Marlow")
		waitForText("The Tent")
		clickText("Favorite")
		val start = defaultRealm().where(FestivalGig::class.java).equalTo("id", 155L).findFirst()!!.startTimestamp
		// startTimestamp is in seconds and triggerAtTime in milliseconds, so the expected trigger
		// is start × 1000 minus 900 000 ms, which is fifteen minutes earlier.
		assertEquals(listOf(start * 1000 - 15 * 60 * 1000), alarms.map { it.triggerAtTime })
		assertEquals(listOf(155L), storedReminders())

		// Fires the alarm's pending intent directly instead of waiting for its trigger time; idle
		// then lets the notification be posted.
		alarms.single().operation!!.send()
		idle()
		val notification = notifications.single()
		assertEquals("DJ Marlow", notification.extras.getString("android.title"))

		// Unfavouriting removes both the alarm and the stored row, but the notification that was
		// already posted keeps its intent for the steps below.
		clickText("Favorite")
		assertEquals(0, alarms.size)
		assertEquals(listOf<Long>(), storedReminders())

		// Delivers the notification's saved intent to the running activity as a new intent, as a
		// tap on the notification would.
		controller.newIntent(shadowOf(notification.contentIntent).savedIntent)
		waitUntil("the festival opens at its timetable") {
			(screen as? FestivalAppScreen)?.view?.tabBarView?.selectedItemId == FestivalAppScreen.SCREEN.TABLE
		}
		waitForText("Main Stage")
	}

	@Test
	fun favouriteVenueEventGetsAReminderThatOpensTheEvents() {
		launch()
		clickText("The Loading Dock")
		clickText("Dock Night: Kite Theory")
		waitUntil("the event opens") { screen is VenueEventDetailScreen }
		clickText("Favorite")
		val start = defaultRealm().where(VenueEvent::class.java).equalTo("id", 2111L).findFirst()!!.startTimestamp
		assertEquals(listOf(start * 1000 - 15 * 60 * 1000), alarms.map { it.triggerAtTime })
		assertEquals(listOf(2111L), defaultRealm().where(VenueEventNotification::class.java).findAll().map { it.id })
		alarms.single().operation!!.send()
		idle()
		controller.newIntent(shadowOf(notifications.single().contentIntent).savedIntent)
		waitUntil("the venue opens at its events") {
			(screen as? VenueAppScreen)?.view?.tabBarView?.selectedItemId == VenueAppScreen.SCREEN.LINE_UP
		}
	}

	@Test
	fun reminderComesOnlyWhileItsTimeIsAhead() {
		val now = System.currentTimeMillis() / 1000
		fun gig(id: Long, startsIn: Long) = FestivalGig().apply { this.id = id; festivalId = 1; title = "Gig $id"; startTimestamp = now + startsIn }
		// This gig starts in 10 minutes, so fifteen minutes before it is already 5 minutes ago,
		// and no alarm is set.
		LocalNotificationManager.scheduleFestivalGigNotification(context, gig(1, 10 * 60))
		assertEquals(0, alarms.size)
		LocalNotificationManager.scheduleFestivalGigNotification(context, gig(2, 20 * 60))
		// This gig starts in 20 minutes, so the alarm lands at now + 300 s, expressed in
		// milliseconds.
		assertEquals(listOf((now + 5 * 60) * 1000), alarms.map { it.triggerAtTime })
		// Both gigs get a stored row, including gig 1, which has no alarm.
		assertEquals(listOf(1L, 2L), storedReminders().sorted())
		// The gig without an alarm is cancelled without harm.
		defaultRealm().where(FestivalGigNotification::class.java).findAll().forEach { LocalNotificationManager.cancelFestivalGigNotification(context, it) }
		assertTrue(alarms.isEmpty())
	}
}
