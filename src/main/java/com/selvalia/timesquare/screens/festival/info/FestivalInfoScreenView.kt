/*
 * Builds a festival info screen: a toolbar on top, a pull-to-refresh area in the middle and,
 * outside the main app, an underlined footer link at the bottom. The whole tree is built once in
 * init with Anko's layout DSL, and each lateinit field is assigned there as its view is created,
 * so they are all ready once the constructor returns. Inside the refresh area an empty-state text
 * and the list share one frame. The finished tree is handed to the base class, and the status bar
 * is made translucent, so updateStatusBarView moves `toolbar` down by the top inset.
 */
package com.selvalia.timesquare.screens.festival.info

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.Gravity
import android.view.WindowInsets
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.flexibledivider.HorizontalDividerItemDecoration
import com.selvalia.timesquare.extensions.isMainTimeSquareApp
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.screens.base.BaseScreenView
import com.selvalia.timesquare.screens.festival.general.FestivalAppToolbar

import nl.selvalia.selvalia_extensions.startActivityIfFound
import nl.selvalia.selvalia_extensions.webIntent

import org.jetbrains.anko.UI
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.support.v4.swipeRefreshLayout
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class FestivalInfoScreenView(context: Context) : BaseScreenView(context) {
    lateinit var festivalAppToolbar: FestivalAppToolbar
    lateinit var recyclerView: RecyclerView
    lateinit var emptyListTextView: TextView
    lateinit var swipeRefreshLayout: SwipeRefreshLayout

    init {
        backgroundColor = Color.TRANSPARENT
        val backView = context.UI {
            frameLayout {

                verticalLayout {

                    // Passing theme 0 makes ankoView add the toolbar with the vertical layout's
                    // context as is, without wrapping it in another theme.
                    festivalAppToolbar = ankoView({ FestivalAppToolbar(this@verticalLayout.context) }, theme = 0) {}

                    // A height of 0 with weight 1 gives the refresh area all the height the
                    // toolbar and footer leave free.
                    swipeRefreshLayout = swipeRefreshLayout {
                        frameLayout {
                            // The empty text and the list both fill the same frame; the list is
                            // added later, so it is drawn above the text.
                            emptyListTextView = textView {
                                gravity = Gravity.CENTER
                                text = context.getString(R.string.no_info)
                                textColor = Color.WHITE
                            }.lparamsMargin(matchParent, matchParent)

                            recyclerView = recyclerView {
                                // The animator may be null or of another type; the type check
                                // covers both cases. With change animations off, an item updated
                                // in place is redrawn without a crossfade.
                                itemAnimator.let { if (it is SimpleItemAnimator) it.supportsChangeAnimations = false }
                                layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                                addItemDecoration(HorizontalDividerItemDecoration.Builder(context)
                                        .size(dip(1))
                                        .showLastDivider()
                                        .margin(dip(16))
                                        .build())
                            }.lparamsMargin(matchParent, matchParent)
                        }.lparamsMargin(matchParent, matchParent)
                    }.lparams(width = matchParent, height = 0, weight = 1f)

                    // Underlined footer link, shown outside the main app
                    if (!isMainTimeSquareApp()) {
                        textView {
                            padding = dip(20)
                            textSize = 14f
                            alpha = 0.7f
                            textColor = Color.WHITE
                            gravity = Gravity.CENTER
                            val link = context.getString(R.string.timesquare_technology_footer_link)
                            val footerText = context.getString(R.string.timesquare_technology_footer, link)
                            val spannable = SpannableStringBuilder(footerText)
                            // The formatted footer must contain the link text. Otherwise indexOf
                            // returns -1 and setSpan rejects the range. For example, a 6-character
                            // link found at index 14 underlines characters 14 to 19 (end index 20,
                            // exclusive).
                            val start = footerText.indexOf(link)
                            spannable.setSpan(UnderlineSpan(), start, start + link.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            text = spannable
                            setOnClickListener {
                                context.startActivityIfFound(webIntent("https://www.footer-site.example/"))
                            }
                        }.lparams(width = matchParent, height = wrapContent)
                    }

                }
            }.lparamsMargin(matchParent, matchParent)
        }.view

        // The frame built above becomes this view's content through the base class.
        setupView(backView)

        setStatusbarTranslucent(true)
        setStatusbarColor(Color.TRANSPARENT)
    }

    override fun updateStatusBarView(windowInsets: WindowInsets?) {
        super.updateStatusBarView(windowInsets)
        // With a 63-pixel top inset the toolbar's top margin becomes 63 pixels, so it sits below
        // the translucent status bar; null insets give a margin of 0.
        toolbar?.lparamsMargin?.topMargin = windowInsets?.systemWindowInsetTop ?: 0
        // Changing the margin alone does not trigger a new layout, so one is requested here.
        toolbar?.requestLayout()
    }
}
