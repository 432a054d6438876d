/*
 * Receives the alarm broadcast set by LocalNotificationManager and posts a notification from its
 * title and text extras on the "reminders" channel. It then forwards the type and id extras into a
 * MainActivity intent that the notification opens when tapped.
 */
package com.selvalia.timesquare.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat

import com.selvalia.timesquare.R
import com.selvalia.timesquare.activities.MainActivity

/**
 * Posts the reminder that LocalNotificationManager scheduled. A tap opens MainActivity with
 * isLocalNotification and the festival, venue or artist (type and id) to show.
 */
class LocalNotificationReceiver : BroadcastReceiver() {

	override fun onReceive(context: Context, intent: Intent) {
		val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel that already exists changes nothing, so doing it on each
			// broadcast is harmless. Before Android O, channels do not exist.
			notificationManager.createNotificationChannel(NotificationChannel(CHANNEL_ID, context.getString(R.string.local_notification_channel), NotificationManager.IMPORTANCE_DEFAULT))
		}
		// The id is derived from the reminder URI, so the same object always maps to the same id
		// and a repeat replaces the earlier notification. A null dataString hashes to 0.
		val notificationId = intent.dataString.hashCode()
		val openIntent = Intent(context, MainActivity::class.java)
			.putExtra(MainActivity.EXTRA_IS_LOCAL_NOTIFICATION, true)
			.putExtra(MainActivity.EXTRA_TYPE, intent.getStringExtra(EXTRA_TYPE))
			.putExtra(MainActivity.EXTRA_ID, intent.getStringExtra(EXTRA_ID))
			.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
		// The notification id also serves as the request code of the content PendingIntent,
		// because extras alone would not keep the PendingIntents of different reminders apart.
		val notification = NotificationCompat.Builder(context, CHANNEL_ID)
			.setSmallIcon(android.R.drawable.ic_popup_reminder)
			.setContentTitle(intent.getStringExtra(EXTRA_TITLE))
			.setContentText(intent.getStringExtra(EXTRA_TEXT))
			.setAutoCancel(true)
			.setContentIntent(PendingIntent.getActivity(context, notificationId, openIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
			.build()
		notificationManager.notify(notificationId, notification)
	}

	companion object {
		/**
		 * LocalNotificationManager writes these extras and this class reads them, so both sides
		 * rely on the same keys.
		 */
		const val CHANNEL_ID = "reminders"
		const val EXTRA_TITLE = "title"
		const val EXTRA_TEXT = "text"
		const val EXTRA_TYPE = "type"
		const val EXTRA_ID = "id"
	}
}
