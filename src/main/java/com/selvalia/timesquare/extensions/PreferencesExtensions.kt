/*
 * Reads and writes the app's flags in SharedPreferences under fixed keys. Each setter writes
 * through edit().apply(), which updates the in-memory values at once and writes to disk in the
 * background.
 */
package com.selvalia.timesquare.extensions

import android.content.SharedPreferences

private const val DARK_MODE_SETTING = "darkModeSetting"
private const val TOOLTIPS_ARE_SHOWN = "toolTipsAreShown"
private const val TIMETABLE_TOOLTIPS_ARE_SHOWN = "timetableToolTipsAreShown"
/**
 * Missing keys read as defaults: false for both tooltip flags, 0 for dark mode and -1 for the
 * festival id.
 */
private const val SEPARATE_APP_FESTIVAL_ID = "separateAppFestivalId"

/**
 * 0 = automatic (the default), 1 = off, 2 = on.
 */
fun SharedPreferences.getDarkModeSetting(): Int = getInt(DARK_MODE_SETTING, 0)

fun SharedPreferences.setDarkModeSetting(darkModeSetting: Int) = edit().putInt(DARK_MODE_SETTING, darkModeSetting).apply()

fun SharedPreferences.toolTipsAreShown(): Boolean = getBoolean(TOOLTIPS_ARE_SHOWN, false)

fun SharedPreferences.setToolTipsAreShown(shown: Boolean) = edit().putBoolean(TOOLTIPS_ARE_SHOWN, shown).apply()

/**
 * The same flag in property form.
 */
var SharedPreferences.toolTipsAreShown: Boolean
	@JvmName("getToolTipsAreShownProperty") get() = toolTipsAreShown()
	@JvmName("setToolTipsAreShownProperty") set(value) = setToolTipsAreShown(value)

/**
 * The timetable flag has its own key, separate from toolTipsAreShown, so each set of hints is
 * marked as seen on its own.
 */
fun timetableToolTipsAreShown(preferences: SharedPreferences): Boolean = preferences.getBoolean(TIMETABLE_TOOLTIPS_ARE_SHOWN, false)

fun SharedPreferences.setTimetableToolTipsAreShown(shown: Boolean) = edit().putBoolean(TIMETABLE_TOOLTIPS_ARE_SHOWN, shown).apply()

/**
 * The festival of the separate single-festival app: -1 until its first dashboard load stores it.
 */
val SharedPreferences.separateAppFestivalId: Long
	get() = getLong(SEPARATE_APP_FESTIVAL_ID, -1L)

fun SharedPreferences.setSeparateAppFestivalId(festivalId: Long) = edit().putLong(SEPARATE_APP_FESTIVAL_ID, festivalId).apply()
