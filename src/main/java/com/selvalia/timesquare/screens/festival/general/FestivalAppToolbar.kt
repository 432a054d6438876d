package com.selvalia.timesquare.screens.festival.general

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.lparamsMargin

import nl.selvalia.selvalia_extensions.attrDimen

import org.jetbrains.anko.dip
import org.jetbrains.anko.lines
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView

/**
 * The toolbar of the festival screens (twin of the venue and artist ones): the title goes into a
 * single-line marquee view, which the screens colour with the festival design.
 */
class FestivalAppToolbar(context: Context) : Toolbar(context) {

	var statusBarTitleTextView: TextView

	init {
		id = R.id.toolbar
		setBackgroundResource(R.color.transparent)
		setTitleTextColor(Color.WHITE)
		statusBarTitleTextView = textView {
			setTextAppearance(android.R.style.TextAppearance_Material_Widget_Toolbar_Title)
			textColor = Color.WHITE
			gravity = Gravity.LEFT
			ellipsize = TextUtils.TruncateAt.MARQUEE
			marqueeRepeatLimit = -1
			singleLine = true
			maxLines = 1
			lines = 1
			// A marquee only runs while its view is selected.
			isSelected = true
		}.lparamsMargin(matchParent, matchParent) { topMargin = dip(16) }

		minimumHeight = context.attrDimen(R.attr.actionBarSize)
		lparamsMargin(matchParent, context.attrDimen(R.attr.actionBarSize))
	}

	override fun setTitle(title: CharSequence?) = statusBarTitleTextView.setText(title)
}
