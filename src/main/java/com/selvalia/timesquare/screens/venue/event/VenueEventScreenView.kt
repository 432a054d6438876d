/*
 * Builds an Android events screen in code with Anko: a toolbar, a search field, a hidden filter
 * label, a no-results message, a faint divider and a vertical event list, stacked in a vertical
 * layout inside a frame. The init block builds this tree in an AnkoContext, passes its root to
 * setupView, then makes the status bar translucent and transparent. Because content can then draw
 * under the status bar, updateStatusBarView moves the toolbar down by the top system inset. The
 * public lateinit views are assigned while constructing, so they are ready to use once the
 * constructor returns.
 */
package com.selvalia.timesquare.screens.venue.event

import android.annotation.SuppressLint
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
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.extensions.setClearable
import com.selvalia.timesquare.screens.base.BaseScreenView
import com.selvalia.timesquare.screens.venue.general.VenueAppToolbar

import nl.selvalia.selvalia_extensions.setDrawableLeft

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.bottomPadding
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
 * Lint's warning about literal text passed to setText is suppressed for the whole class.
 */
@SuppressLint("SetTextI18n")
class VenueEventScreenView(context: Context) : BaseScreenView(context) {

    lateinit var venueEventsRecyclerView: RecyclerView
    lateinit var currentFilterTextView: TextView

    lateinit var emptyListTextView: TextView
    lateinit var searchbarEditText: EditText

    init {
        backgroundColor = Color.TRANSPARENT

        val ankoContext = AnkoContext.create(context)
        with(ankoContext) {
            frameLayout {
                verticalLayout {
                    // A theme of 0 makes Anko use the parent context as is, with no theme wrapper.
                    ankoView({ VenueAppToolbar(this@verticalLayout.context) }, theme = 0) {}

                    searchbarEditText = editText {
                        setDrawableLeft(context.getDrawable(R.drawable.ic_search_grey))
                        compoundDrawablePadding = dip(8)
                        backgroundColorResource = R.color.white
                        // The keyboard shows a Done action instead of a newline key, matching the
                        // single-line text class below.
                        imeOptions = EditorInfo.IME_ACTION_DONE
                        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                        textColorResource = R.color.black
                        hint = context.getString(R.string.search_events_hint)
                        hintTextColor = context.getColor(R.color.searchtext)
                        padding = dip(8)
                        setClearable()
                    }.lparamsMargin(matchParent) {
                        margin = dip(16)
                    }

                    currentFilterTextView = textView {
                        // GONE, not INVISIBLE, so the label takes no height until some code shows
                        // it.
                        visibility = View.GONE
                        gravity = Gravity.CENTER_HORIZONTAL
                        textSize = 12f
                        isAllCaps = true
                        text = "Fri 26 March"
                        bottomPadding = dip(8)
                        textColor = Color.WHITE
                    }.lparams(matchParent, wrapContent)

                    // With match_parent height inside the vertical layout, this message fills the
                    // space below it while visible and leaves the list little or none, so its
                    // visibility decides which of the two shows.
                    emptyListTextView = textView {
                        gravity = Gravity.CENTER
                        text = context.getString(R.string.venue_events_search_no_results)
                        textColor = Color.WHITE
                    }.lparams(matchParent, matchParent)

                    // A 1dp white line at 30% opacity between the header area and the list.
                    view {
                        backgroundColor = Color.WHITE
                        alpha = 0.3f
                    }.lparams(matchParent, dip(1))

                    venueEventsRecyclerView = recyclerView {
                        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

                        // Adds a 1dp divider between list rows.
                        addItemDecoration(HorizontalDividerItemDecoration.Builder(context)
                                .size(dip(1))
                                .build())
                    }.lparams(matchParent, matchParent)
                }
            }.lparamsMargin(matchParent, matchParent)
        }

        // Hands the built root view to the base class.
        setupView(ankoContext.view)
        setStatusbarTranslucent(true)
        setStatusbarColor(Color.TRANSPARENT)
    }

    override fun updateStatusBarView(windowInsets: WindowInsets?) {
        super.updateStatusBarView(windowInsets)
        // If the toolbar or its margin params are null, nothing changes. Null insets give a margin
        // of 0. With a 24px top inset, topMargin becomes 24, so the toolbar sits just under the
        // status bar.
        toolbar?.lparamsMargin?.apply {
            topMargin = windowInsets?.systemWindowInsetTop ?: 0
        }
        // Changing margin fields alone does not relayout the view, so a new layout pass is
        // requested.
        toolbar?.requestLayout()
    }
}
