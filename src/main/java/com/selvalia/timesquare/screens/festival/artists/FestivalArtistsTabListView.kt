/*
 * Lays out one line-up list tab from top to bottom: the search field, the applied-filter label, a
 * thin divider, and a frame holding the empty message beneath the RecyclerView. It only builds
 * views. A controller fills the list, sets the empty text and watches the search field through the
 * public fields.
 */
package com.selvalia.timesquare.screens.festival.artists

import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.view.Gravity
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.flexibledivider.HorizontalDividerItemDecoration
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.extensions.setClearable
import com.selvalia.timesquare.screens.festival.views.FestivalCurrentFilterTextView

import nl.selvalia.selvalia_extensions.setDrawableLeft

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * One list tab of the line-up (artists or artist members): search bar, applied filter label and
 * the list, with a message while it is empty.
 */
class FestivalArtistsTabListView(context: Context) : _LinearLayout(context) {

	lateinit var searchbarEditText: EditText
	lateinit var currentFilterTextView: FestivalCurrentFilterTextView
	lateinit var emptyListTextView: TextView
	lateinit var recyclerView: RecyclerView

	init {
		orientation = VERTICAL

		searchbarEditText = editText {
			setDrawableLeft(context.getDrawable(R.drawable.ic_search_grey))
			compoundDrawablePadding = dip(8)
			// The Done action, together with maxLines 1, keeps the search to one line;
			// setClearable gives the field its clear control.
			imeOptions = EditorInfo.IME_ACTION_DONE
			inputType = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
			maxLines = 1
			padding = dip(8)
			setClearable()
		}.lparamsMargin(matchParent) {
			margin = dip(16)
		}

		// The controller fills this label from the screen's day and category choice and opens the
		// filter dialog when it is tapped.
		currentFilterTextView = ankoView({ FestivalCurrentFilterTextView(it) }, theme = 0) {}.lparams(matchParent, wrapContent)

		// A 1dp line of white at 30% opacity between the header and the list.
		view {
			backgroundColor = Color.WHITE
			alpha = 0.3f
		}.lparams(matchParent, dip(1))

		frameLayout {
			// Added before the list, so the RecyclerView draws over it; both views fill the same
			// frame.
			emptyListTextView = textView {
				gravity = Gravity.CENTER
				textColor = Color.WHITE
			}.lparams(matchParent, matchParent)

			recyclerView = recyclerView {
				// Vertical and not reversed, with 1dp dividers between rows.
				layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
				addItemDecoration(HorizontalDividerItemDecoration.Builder(context).size(dip(1)).build())
			}.lparams(matchParent, matchParent)
		}.lparams(matchParent, matchParent)
	}
}
