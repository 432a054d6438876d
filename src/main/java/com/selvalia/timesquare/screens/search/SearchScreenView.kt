/*
 * Builds the search screen in code with Anko: a column with the toolbar, the search field and the
 * result text, above a frame. The frame stacks the empty text, the result list and a hidden
 * progress wheel. The lateinit fields are assigned while the layout is built. Because the status
 * bar is made translucent, updateStatusBarView grows the toolbar by the top inset.
 */
package com.selvalia.timesquare.screens.search

import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.WindowInsets
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.ProgressWheel
import com.selvalia.timesquare.customviews.flexibledivider.HorizontalDividerItemDecoration
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.extensions.progressWheel
import com.selvalia.timesquare.screens.base.BaseScreenView
import nl.selvalia.selvalia_extensions.attrDimen
import nl.selvalia.selvalia_extensions.color
import nl.selvalia.selvalia_extensions.dipf
import org.jetbrains.anko.AnkoContextImpl
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

/**
 * Toolbar, the search field, the result count (or the hint) and the result list over its empty
 * text, with a loader in the middle.
 */
class SearchScreenView(context: Context) : BaseScreenView(context) {
	/**
	 * Assigned in init while the layout is built. Reading any of these before then throws.
	 */
	lateinit var searchbarEditText: EditText
	lateinit var searchResultTextView: TextView
	lateinit var emptyResultsTextView: TextView
	lateinit var searchResultRecyclerView: RecyclerView
	lateinit var progressWheel: ProgressWheel

	init {
		// This view stays transparent. The visible background colour is set on the inner column.
		backgroundColor = Color.TRANSPARENT
		// With setContentView false, the layout is built without being set as an activity's
		// content. It is handed to setupView through ui.view.
		val ui = AnkoContextImpl(context, context, false)
		ui.verticalLayout {
			backgroundColorResource = R.color.background
			toolbar {
				// The toolbar is kept in no field here. updateStatusBarView reaches it through the
				// inherited toolbar property.
				id = R.id.toolbar
				backgroundResource = R.color.navigation_bar
				setTitleTextColor(context.getColor(R.color.text))
				elevation = dipf(8f)
			}.lparamsMargin(width = matchParent, height = context.attrDimen(R.attr.actionBarSize))

			// A single line of plain text input. Its hint is the search title.
			searchbarEditText = editText {
				setHint(R.string.search_toolbar_title)
				textColorResource = R.color.text
				isSingleLine = true
				inputType = InputType.TYPE_CLASS_TEXT
			}.lparams(width = matchParent, height = wrapContent) {
				horizontalMargin = dip(16)
				topMargin = dip(8)
			}

			searchResultTextView = textView {
				textColorResource = R.color.subtitle
				textSize = 12f
			}.lparams(width = matchParent, height = wrapContent) {
				horizontalMargin = dip(20)
				bottomMargin = dip(8)
			}

			frameLayout {
				// Declared first in the frame, so the result list and the progress wheel draw over
				// it. Its top margin is 40dp.
				emptyResultsTextView = textView {
					gravity = Gravity.CENTER
					textSize = 16f
					textColorResource = R.color.text
				}.lparams(width = matchParent, height = wrapContent) { topMargin = dip(40) }

				searchResultRecyclerView = recyclerView {
					layoutManager = LinearLayoutManager(context)
					addItemDecoration(
						HorizontalDividerItemDecoration.Builder(context)
							.size(dip(1))
							.color(context.color(R.color.yellow_divider))
							.build()
					)
				}.lparams(width = matchParent, height = matchParent)

				// Added last, so it draws above the list. It stays gone until something makes it
				// visible.
				progressWheel = progressWheel {
					visibility = View.GONE
				}
			}.lparams(width = matchParent, height = matchParent)
		}.lparamsMargin(width = matchParent, height = matchParent)

		// setupView runs only after the whole layout exists, and every lateinit field is assigned
		// by then.
		setupView(ui.view)
		// A translucent, transparent status bar lets content draw under it, which is why
		// updateStatusBarView adjusts the toolbar.
		setStatusbarTranslucent(true)
		setStatusbarColor(Color.TRANSPARENT)
		// The field takes focus as soon as the view is built.
		searchbarEditText.requestFocus()
	}

	override fun updateStatusBarView(windowInsets: WindowInsets?) {
		super.updateStatusBarView(windowInsets)

		// The toolbar grows by the top inset and pads its content below the status bar.
		toolbar?.lparamsMargin?.height = context.attrDimen(R.attr.actionBarSize) + (windowInsets?.systemWindowInsetTop ?: 0)
		toolbar?.setPadding(0, windowInsets?.systemWindowInsetTop ?: 0, 0, 0)
		// Relayout so the new height applies. For example, a 56dp action bar and a 24dp inset give
		// an 80dp toolbar whose content sits in the lower 56dp.
		toolbar?.requestLayout()
	}
}
