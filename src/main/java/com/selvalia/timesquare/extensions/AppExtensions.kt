package com.selvalia.timesquare.extensions

import android.content.Context

import java.util.Calendar

import nl.selvalia.selvalia_extensions.sharedPreferences

/**
 * The application id of the main app, which shows every festival, venue and artist. A build with
 * another application id is the separate app of one festival.
 */
const val MAIN_APP_ID = "com.selvalia.timesquare"

/**
 * A boolean setting that turns the main app into the separate single-festival app (for tests).
 */
const val SEPARATE_APP_SETTING = "separateApp"

private var mainTimeSquareApp = true

/**
 * Decides the mode once at start, before the first screen.
 */
fun setupMainTimeSquareApp(context: Context) {
	mainTimeSquareApp = context.packageName == MAIN_APP_ID && !context.sharedPreferences().getBoolean(SEPARATE_APP_SETTING, false)
}

fun isMainTimeSquareApp(): Boolean = mainTimeSquareApp

/**
 * The same in property form.
 */
val isMainTimeSquareApp: Boolean
	@JvmName("isMainTimeSquareAppProperty") get() = mainTimeSquareApp

/**
 * Compares the dates each calendar shows in its own time zone.
 */
fun isSameDay(calendarOne: Calendar, calendarTwo: Calendar): Boolean =
	calendarOne.get(Calendar.YEAR) == calendarTwo.get(Calendar.YEAR) &&
		calendarOne.get(Calendar.DAY_OF_YEAR) == calendarTwo.get(Calendar.DAY_OF_YEAR)
