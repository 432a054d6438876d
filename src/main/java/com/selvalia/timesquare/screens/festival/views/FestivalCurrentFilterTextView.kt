/*
 * Shows the applied filter as one all-caps line. The line starts with the chosen day's title, or
 * the all-days text when no day matches chosenDayId, followed by the chosen categories' titles,
 * all joined by commas. Visibility follows FestivalFilterBottomSheetDialog.canFilter for the given
 * days and categories.
 */
package com.selvalia.timesquare.screens.festival.views

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.selvalia.timesquare.R
import com.selvalia.timesquare.models.realm.festival.FestivalArtistCategory
import com.selvalia.timesquare.models.realm.festival.FestivalDay
import com.selvalia.timesquare.screens.festival.filter.FestivalFilterBottomSheetDialog

import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor

/**
 * The label of the applied day and category filter above a list ("All days" while no day is
 * chosen, day id -10). Hidden when there is nothing to filter.
 */
class FestivalCurrentFilterTextView(context: Context) : TextView(context) {

	init {
		gravity = Gravity.CENTER_HORIZONTAL
		textSize = 12f
		isAllCaps = true
		bottomPadding = dip(8)
		textColor = Color.WHITE
		// Stays hidden until updateTitleAndVisibility decides.
		visibility = View.GONE
	}

	fun updateDesign(titleColor: Int, titleFont: Typeface) {
		textColor = titleColor
		typeface = titleFont
	}

	fun updateTitleAndVisibility(days: List<FestivalDay>, categories: List<FestivalArtistCategory>, chosenDayId: Long, chosenCategories: List<Long>) {
		visibility = if (FestivalFilterBottomSheetDialog.canFilter(days, categories)) View.VISIBLE else View.GONE
		val dayTitle = days.firstOrNull { it.id == chosenDayId }?.title ?: context.getString(R.string.festival_filter_all_days)
		// Categories keep the order of the categories list, not of chosenCategories. For example,
		// day "Day 1" with categories A and B chosen gives "Day 1, A, B", and with none chosen it
		// gives just "Day 1".
		text = (listOf(dayTitle) + categories.filter { chosenCategories.contains(it.id) }.map { it.title }).joinToString(", ")
	}
}
