/*
 * Builds a transparent frame holding a vertical stack: a two-tab header above a ViewPager2 that
 * fills the remaining height. Both children are stored in lateinit fields set during construction,
 * so callers can reach them and link tabs to pages afterwards.
 */
package com.selvalia.timesquare.screens.festival.timetable

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import androidx.viewpager2.widget.ViewPager2
import com.selvalia.timesquare.R
import com.selvalia.timesquare.screens.festival.views.FestivalTopTabBarView
import java.util.Locale
import nl.selvalia.selvalia_extensions.string
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko._FrameLayout

/**
 * Only a Context constructor exists, so this view is created in code rather than inflated from
 * XML.
 */
@SuppressLint("ViewConstructor")
class FestivalTimetableListView(context: Context) : _FrameLayout(context) {

    lateinit var topTabBar: FestivalTopTabBarView
    lateinit var viewPager: ViewPager2

    init {
        backgroundColor = Color.TRANSPARENT
        verticalLayout {
            topTabBar = ankoView({ FestivalTopTabBarView(it) }, theme = 0) {
                // Locale.ROOT keeps the uppercasing independent of the device language.
                leftTabView.title = context.string(R.string.timetable_list_mode_time).uppercase(Locale.ROOT)
                rightTabView.title = context.string(R.string.timetable_list_mode_stages).uppercase(Locale.ROOT)
            }.lparams(width = matchParent)

            viewPager = ankoView({ ViewPager2(it) }, theme = 0) {
            }.lparams(width = matchParent, height = matchParent)
        }.lparams(width = matchParent, height = matchParent)
    }
}
