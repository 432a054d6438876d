package com.selvalia.timesquare.utils

import java.util.Calendar

object RealmUtils {

	/**
	 * Yesterday at 10:00 local time, in seconds like the stored timestamps.
	 */
	fun getYesterdayTenOClock(): Long {
		val calendar = Calendar.getInstance()
		calendar.add(Calendar.DAY_OF_MONTH, -1)
		calendar.set(Calendar.HOUR_OF_DAY, 10)
		calendar.set(Calendar.MINUTE, 0)
		calendar.set(Calendar.SECOND, 0)
		calendar.set(Calendar.MILLISECOND, 0)
		return calendar.timeInMillis / 1000
	}
}
