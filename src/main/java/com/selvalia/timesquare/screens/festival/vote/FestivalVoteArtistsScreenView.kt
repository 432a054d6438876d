/*
 * Builds the artist list screen over the festival background and its overlay. A column holds the
 * toolbar, a search field, a line of text and a FrameLayout in which the no-results text sits
 * beneath the artist RecyclerView. The view only lays things out; its fields expose the parts so
 * the owning screen can fill the list, set the text and toggle the empty text. The status bar is
 * made translucent and transparent, and updateStatusBarView pushes the toolbar below it.
 */
package com.selvalia.timesquare.screens.festival.vote

import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.WindowInsets
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.flexibledivider.HorizontalDividerItemDecoration
import com.selvalia.timesquare.extensions.festivalBackgroundImageView
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.extensions.setClearable
import com.selvalia.timesquare.screens.base.BaseScreenView
import com.selvalia.timesquare.screens.festival.general.FestivalAppToolbar
import com.selvalia.timesquare.screens.festival.general.FestivalBackgroundImageView

import nl.selvalia.selvalia_extensions.setDrawableLeft

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * A list of the festival's artists with a search bar and a line of text above it: the artist
 * picker of the vote form, also used for the vote results (search bar hidden).
 */
class FestivalVoteArtistsScreenView(context: Context) : BaseScreenView(context) {

	/**
	 * Assigned while the tree is built in init.
	 */
	lateinit var backgroundImageView: FestivalBackgroundImageView
	lateinit var searchbarEditText: EditText
	lateinit var selectNumberTextView: TextView
	lateinit var emptyListTextView: TextView
	lateinit var festivalArtistsRecyclerView: RecyclerView

	init {
		// Builds the tree without an owner; the result is handed to setupView below.
		val ankoContext = AnkoContext.create(context)
		with(ankoContext) {
			frameLayout {
				backgroundImageView = festivalBackgroundImageView().lparams(matchParent, matchParent)
				view {
					backgroundColorResource = R.color.festival_background_overlay
				}.lparams(matchParent, matchParent)

				verticalLayout {
					ankoView({ FestivalAppToolbar(this@verticalLayout.context) }, theme = 0) {}

					searchbarEditText = editText {
						setDrawableLeft(context.getDrawable(R.drawable.ic_search_grey))
						compoundDrawablePadding = dip(8)
						backgroundColorResource = R.color.white
						// The Done action closes the keyboard instead of moving focus, and the
						// field stays a single line.
						imeOptions = EditorInfo.IME_ACTION_DONE
						inputType = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
						maxLines = 1
						textColorResource = R.color.black
						hintTextColor = context.getColor(R.color.searchtext)
						padding = dip(8)
						setClearable()
					}.lparamsMargin(matchParent) {
						margin = dip(16)
					}

					selectNumberTextView = textView {
						gravity = Gravity.CENTER_HORIZONTAL
						textColor = Color.WHITE
						textSize = 15f
					}.lparams(matchParent, wrapContent) {
						bottomMargin = dip(8)
					}

					frameLayout {
						// Declared before the list, so the RecyclerView draws above it. The text
						// starts GONE until it is shown.
						emptyListTextView = textView {
							gravity = Gravity.CENTER
							text = context.getString(R.string.festival_artists_search_no_results)
							textColor = Color.WHITE
							visibility = View.GONE
						}.lparams(matchParent, matchParent)

						festivalArtistsRecyclerView = recyclerView {
							// A vertical list that is not reversed.
							layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
							// Adds a 1dp divider between rows.
							addItemDecoration(HorizontalDividerItemDecoration.Builder(context).size(dip(1)).build())
						}.lparams(matchParent, matchParent)
					}.lparams(matchParent, matchParent)
				}.lparams(matchParent, matchParent)
			}.lparamsMargin(matchParent, matchParent)
		}
		setupView(ankoContext.view)
		// A translucent, transparent status bar lets the background image reach under it.
		setStatusbarTranslucent(true)
		setStatusbarColor(Color.TRANSPARENT)
	}

	override fun updateStatusBarView(windowInsets: WindowInsets?) {
		super.updateStatusBarView(windowInsets)
		// The status bar is translucent, so the toolbar is pushed below it.
		toolbar?.lparamsMargin?.topMargin = windowInsets?.systemWindowInsetTop ?: 0
		// requestLayout makes the new top margin take effect.
		toolbar?.requestLayout()
	}
}
