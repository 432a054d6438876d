/*
 * Builds two equal-width tabs in a row and, below them, a 2dp line half the bar wide that starts
 * under the left tab. pagerScrollChanged slides the line with translationX and switches the active
 * tab at the halfway point, so the tabs and the line follow a pager's drag. The left tab is active
 * from the start. updateDesign passes the colors and fonts to both tabs and colors the line.
 */
package com.selvalia.timesquare.screens.festival.views

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.View

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * Two tabs side by side over a line that marks the active one. pagerScrollChanged moves the line
 * with a pager's scroll (0 = left tab, 1 = right tab).
 */
class FestivalTopTabBarView(context: Context) : _LinearLayout(context) {

	val leftTabView: FestivalTopTabView
	val rightTabView: FestivalTopTabView
	private val lineView: View

	init {
		orientation = VERTICAL
		// Locals are used because vals cannot be assigned inside the builder lambdas; they are
		// copied to the fields afterwards.
		lateinit var left: FestivalTopTabView
		lateinit var right: FestivalTopTabView
		linearLayout {
			left = ankoView({ FestivalTopTabView(it) }, theme = 0) {}.lparams(width = 0, height = wrapContent, weight = 1f)
			right = ankoView({ FestivalTopTabView(it) }, theme = 0) {}.lparams(width = 0, height = wrapContent, weight = 1f)
		}.lparams(width = matchParent, height = wrapContent)
		leftTabView = left
		rightTabView = right

		// Half the bar wide: the weight sum of 2 leaves the other half empty.
		lateinit var line: View
		linearLayout {
			weightSum = 2f
			line = view { backgroundColor = Color.WHITE }.lparams(width = 0, height = dip(2), weight = 1f)
		}.lparams(width = matchParent, height = wrapContent)
		lineView = line

		leftTabView.setActive(true)
	}

	fun pagerScrollChanged(position: Int, positionOffset: Float) {
		val progress = position + positionOffset
		// The line moves half the bar's width per page. For example, a 1080 px bar at progress 0.5
		// shifts the line by 270 px. Before the first layout the width is 0, so the line stays
		// where it is.
		lineView.translationX = progress * width / 2f
		// Exactly one tab is active at any progress; the switch happens at 0.5.
		leftTabView.setActive(progress < 0.5f)
		rightTabView.setActive(progress >= 0.5f)
	}

	fun updateDesign(selectedTitleColor: Int, selectedTitleFont: Typeface, selectedLineColor: Int, titleColor: Int, titleFont: Typeface) {
		leftTabView.updateDesign(selectedTitleColor, selectedTitleFont, titleColor, titleFont)
		rightTabView.updateDesign(selectedTitleColor, selectedTitleFont, titleColor, titleFont)
		lineView.backgroundColor = selectedLineColor
	}
}
