package com.selvalia.timesquare.utils

import java.util.TimeZone

object TimetableUtils {

	fun getCurrentTimeSeconds(): Long = System.currentTimeMillis() / 1000

	/**
	 * The festival's time zone by its id (such as "Europe/Amsterdam"); the device's zone when the id
	 * is blank.
	 */
	fun getTimeZone(id: String?): TimeZone = if (id.isNullOrBlank()) TimeZone.getDefault() else TimeZone.getTimeZone(id)
}
