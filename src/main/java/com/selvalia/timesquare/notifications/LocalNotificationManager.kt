package com.selvalia.timesquare.notifications

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.format.DateFormat

import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.models.realm.artist.ArtistEvent
import com.selvalia.timesquare.models.realm.artist.ArtistEventNotification
import com.selvalia.timesquare.models.realm.festival.FestivalGig
import com.selvalia.timesquare.models.realm.festival.FestivalGigNotification
import com.selvalia.timesquare.models.realm.venue.VenueEvent
import com.selvalia.timesquare.models.realm.venue.VenueEventNotification

import io.realm.RealmModel

import java.util.Date

/**
 * Reminders of favourite festival gigs, venue events and artist events: an alarm shortly before the
 * start, on which LocalNotificationReceiver posts the notification. Each scheduled reminder is kept
 * as a …Notification row (written in the caller's transaction if one is open), so it can be
 * cancelled later; the caller deletes the rows it cancels.
 */
object LocalNotificationManager {

	/**
	 * The type is passed through the receiver to MainActivity together with the owner's id
	 * (festival, venue or artist), to pick the screen to open.
	 */
	const val TYPE_FESTIVAL = "festival"
	const val TYPE_VENUE = "venue"
	const val TYPE_ARTIST = "artist"

	/**
	 * The reminder comes this long before the start.
	 */
	private const val REMINDER_BEFORE_MILLIS = 15 * 60 * 1000L

	/**
	 * The row is written before schedule checks the time, so a start already within 15 minutes
	 * still leaves a row but sets no alarm.
	 */
	fun scheduleFestivalGigNotification(context: Context, gig: FestivalGig) {
		save(FestivalGigNotification().apply {
			id = gig.id
			festivalId = gig.festivalId
		})
		schedule(context, "festivalGig", gig.id, TYPE_FESTIVAL, gig.festivalId, gig.title, gig.stageTitle, gig.startTimestamp)
	}

	fun cancelFestivalGigNotification(context: Context, notification: FestivalGigNotification) {
		cancel(context, "festivalGig", notification.id)
	}

	fun scheduleVenueEventNotification(context: Context, event: VenueEvent) {
		save(VenueEventNotification().apply {
			id = event.id
			venueId = event.venueId
		})
		schedule(context, "venueEvent", event.id, TYPE_VENUE, event.venueId, event.title, event.stageTitle, event.startTimestamp)
	}

	fun cancelVenueEventNotification(context: Context, notification: VenueEventNotification) {
		cancel(context, "venueEvent", notification.id)
	}

	fun scheduleArtistEventNotification(context: Context, event: ArtistEvent) {
		save(ArtistEventNotification().apply {
			id = event.id
			artistId = event.artistId
		})
		// Artist events have no stage, so the "" is dropped from the text and only the time is
		// shown.
		schedule(context, "artistEvent", event.id, TYPE_ARTIST, event.artistId, event.title, "", event.startTimestamp)
	}

	fun cancelArtistEventNotification(context: Context, notification: ArtistEventNotification) {
		cancel(context, "artistEvent", notification.id)
	}

	/**
	 * Begins and commits only a transaction it opened itself, so an open caller transaction stays
	 * the caller's to commit.
	 */
	private fun save(notification: RealmModel) {
		val realm = defaultRealm()
		val transactionOutside = !realm.isInTransaction
		if (transactionOutside) realm.beginTransaction()
		realm.insertOrUpdate(notification)
		if (transactionOutside) realm.commitTransaction()
		// Closes this Realm reference on every path through the function.
		realm.close()
	}

	/**
	 * A start (in seconds) whose reminder time has passed gets no alarm.
	 */
	private fun schedule(context: Context, kind: String, objectId: Long, type: String, id: Long, title: String, stageTitle: String, startTimestamp: Long) {
		// Example: a start of 3600 s becomes 3,600,000 ms, and the trigger is 900,000 ms earlier,
		// at 2,700,000 ms.
		val startMillis = startTimestamp * 1000
		val triggerMillis = startMillis - REMINDER_BEFORE_MILLIS
		// A trigger equal to the current time also gets no alarm.
		if (triggerMillis <= System.currentTimeMillis()) {
			return
		}
		// Formats the start in the device's 12- or 24-hour setting. With stage "Main" the text
		// becomes "20:30 · Main", and with a blank stage just "20:30".
		val time = DateFormat.getTimeFormat(context).format(Date(startMillis))
		val intent = reminderIntent(context, kind, objectId)
			.putExtra(LocalNotificationReceiver.EXTRA_TITLE, title)
			.putExtra(LocalNotificationReceiver.EXTRA_TEXT, listOf(time, stageTitle).filter { it.isNotBlank() }.joinToString(" · "))
			.putExtra(LocalNotificationReceiver.EXTRA_TYPE, type)
			.putExtra(LocalNotificationReceiver.EXTRA_ID, id.toString())
		// Every reminder uses request code 0, and only the data URI tells them apart.
		// FLAG_UPDATE_CURRENT replaces the extras when the same object is scheduled again.
		val pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
		// Setting the same PendingIntent again replaces the earlier alarm, so each object keeps at
		// most one alarm.
		alarmManager(context).set(AlarmManager.RTC_WAKEUP, triggerMillis, pendingIntent)
	}

	/**
	 * Extras are not part of PendingIntent matching, so an intent with only the URI finds the
	 * scheduled one. FLAG_NO_CREATE yields null when none exists, and the function then returns
	 * quietly.
	 */
	private fun cancel(context: Context, kind: String, objectId: Long) {
		val pendingIntent = PendingIntent.getBroadcast(context, 0, reminderIntent(context, kind, objectId), PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE)
			?: return
		alarmManager(context).cancel(pendingIntent)
		// Also cancels the PendingIntent itself, so a later lookup with FLAG_NO_CREATE no longer
		// finds it.
		pendingIntent.cancel()
	}

	/**
	 * The data URI makes each object's reminder a PendingIntent of its own.
	 */
	private fun reminderIntent(context: Context, kind: String, objectId: Long): Intent =
		Intent(context, LocalNotificationReceiver::class.java).setData(Uri.parse("reminder://$kind/$objectId"))

	private fun alarmManager(context: Context) = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
}
