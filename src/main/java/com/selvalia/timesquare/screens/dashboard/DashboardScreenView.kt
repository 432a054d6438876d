/*
 * Builds the dashboard screen in code with the Anko DSL: a toolbar, a header image one third of
 * the screen tall, and a scrolling column of four sections (favorites, upcoming, venues, artists).
 * Each section has a title row, a horizontal list and an empty-state text, and a progress wheel
 * sits over everything, hidden. The views the screen needs later are stored in lateinit fields
 * while init runs, so reading them before init finishes throws. After the tree is built, its root
 * goes to setupView and the status bar is made translucent and transparent. updateStatusBarView
 * then makes the toolbar taller by the top inset so its title is not drawn under the status bar.
 */
package com.selvalia.timesquare.screens.dashboard

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.ProgressWheel
import com.selvalia.timesquare.customviews.flexibledivider.VerticalDividerItemDecoration
import com.selvalia.timesquare.extensions.lparamsLinearLayout
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.extensions.progressWheel
import com.selvalia.timesquare.screens.base.DrawerScreenView

import nl.selvalia.selvalia_extensions.attrDimen
import nl.selvalia.selvalia_extensions.dipf
import nl.selvalia.selvalia_extensions.font

import org.jetbrains.anko.UI
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.recyclerview.v7.recyclerView

class DashboardScreenView(context: Context) : DrawerScreenView(context) {

    /**
     * Empty-state texts, one per section. In favorites and upcoming the text sits below the list,
     * but in venues and artists it is added above the list.
     */
    lateinit var emptyFavoritesTextView: TextView
    lateinit var emptyUpcomingTextView: TextView
    lateinit var emptyVenueTextView: TextView
    lateinit var artistEmptyTextView: TextView

    /**
     * Horizontal lists built by dashboardRecyclerView, in the order the sections appear in the
     * scrolling column.
     */
    lateinit var favoriteRecyclerView: RecyclerView
    lateinit var upcomingRecyclerView: RecyclerView
    lateinit var venueRecyclerView: RecyclerView
    lateinit var artistRecyclerView: RecyclerView

    /**
     * Title rows of the three sections that carry a "see all" text. The favorites title row is
     * built the same way but is not stored.
     */
    lateinit var festivalsTitleLayout: LinearLayout
    lateinit var venueTitleLayout: LinearLayout
    lateinit var artistTitleLayout: LinearLayout

    /**
     * Added last to the outer frameLayout so it draws above the content. It starts GONE.
     */
    lateinit var progressWheel: ProgressWheel

    init {
        context.UI {
            frameLayout {
                verticalLayout {
                    // Starts at the theme's actionBarSize height. updateStatusBarView later adds
                    // the status-bar inset to it.
                    toolbar {
                        id = R.id.toolbar
                        backgroundResource = R.color.navigation_bar
                        setTitleTextColor(this.context.getColor(R.color.text))
                        elevation = dipf(8f)
                    }.lparamsMargin(matchParent, this.context.attrDimen(R.attr.actionBarSize))

                    backgroundColorResource = R.color.background

                    frameLayout {
                        imageView {
                            imageResource = R.drawable.header_dashboardscreen
                            scaleType = ImageView.ScaleType.CENTER_CROP
                        }.apply {
                            // Uses the whole screen's metrics rather than this view's size. The
                            // result is in pixels and truncated by toInt, e.g. 1920 px tall gives
                            // 633.6f, so 633 px.
                            val displaymetrics: DisplayMetrics = Resources.getSystem().displayMetrics
                            val dpHeight = displaymetrics.heightPixels * 0.33f //33%
                            layoutParams = FrameLayout.LayoutParams(matchParent, dpHeight.toInt())
                        }
                    }.lparams(matchParent, wrapContent)

                    // ScrollView allows a single child, so all sections go inside one vertical
                    // layout.
                    scrollView {
                        verticalLayout {

                            dashboardTitleContainerView {
                                dashboardTitleTextView { text = context.getString(R.string.dashboardscreen_favorites) }
                            }.apply { layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent) }
                            favoriteRecyclerView = dashboardRecyclerView()
                            emptyFavoritesTextView = dashboardEmptyTextView { text = context.getString(R.string.dashboardscreen_favorites_empty) }

                            dashboardDividerView()


                            festivalsTitleLayout = dashboardTitleContainerView {

                                dashboardTitleTextView { text = context.getString(R.string.dashboardscreen_upcoming) }

                                dashboardSeeAllTextView()
                            }.apply { layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent) }

                            upcomingRecyclerView = dashboardRecyclerView()
                            emptyUpcomingTextView = dashboardEmptyTextView { text = context.getString(R.string.dashboardscreen_upcoming_empty) }

                            dashboardDividerView()

                            venueTitleLayout = dashboardTitleContainerView {

                                dashboardTitleTextView { text = context.getString(R.string.dashboardscreen_venues) }

                                dashboardSeeAllTextView()
                            }.apply { layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent) }
                            emptyVenueTextView = dashboardEmptyTextView { text = context.getString(R.string.dashboardscreen_venues_empty) }
                            venueRecyclerView = dashboardRecyclerView()

                            dashboardDividerView()


                            artistTitleLayout = dashboardTitleContainerView {

                                dashboardTitleTextView { text = context.getString(R.string.dashboardscreen_artists) }

                                dashboardSeeAllTextView()
                            }.apply { layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent) }
                            artistEmptyTextView = dashboardEmptyTextView { text = context.getString(R.string.dashboardscreen_artists_empty) }
                            artistRecyclerView = dashboardRecyclerView()
                        }.lparams(matchParent, wrapContent)
                    }.lparams(matchParent, matchParent)
                }.lparamsMargin(matchParent, matchParent)

                // Created with visibility GONE, so it takes no space and is not shown until
                // something changes its visibility.
                progressWheel = progressWheel { visibility = View.GONE }
            }.lparamsMargin(matchParent, matchParent)

        }.apply {
            // view is the root frameLayout built above. The status bar calls come after setupView
            // receives it.
            setupView(view)
            setStatusbarTranslucent(true)
            setStatusbarColor(Color.TRANSPARENT)
        }

    }

    /**
     * Side padding of 16dp with clipToPadding off lets items scroll into the padding instead of
     * being cut at its edge. A transparent 10dp divider decoration acts as the gap between items.
     * init runs last, so callers can override any of these defaults.
     */
    private fun ViewGroup.dashboardRecyclerView(init: RecyclerView.() -> Unit = {}): RecyclerView {
        return recyclerView {
            backgroundColorResource = R.color.background
            horizontalPadding = dip(16)
            clipToPadding = false
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            addItemDecoration(
                    VerticalDividerItemDecoration.Builder(context)
                            .size(dip(10))
                            .color(Color.TRANSPARENT)
                            .build())

            init()
        }.lparamsMargin(matchParent) {
            // Matches the 24dp bottom margin of dashboardEmptyTextView, so a section ends with the
            // same spacing whether the list or the empty text is the last visible child.
            bottomMargin = dip(24)
        }
    }

    private fun ViewGroup.dashboardDividerView(): View {
        return view {
            backgroundColorResource = R.color.yellow_divider
        }.lparamsMargin(matchParent, dip(1))
    }

    /**
     * Width 0 with weight 1 makes the title take all space left in the row, which pushes the "see
     * all" text to the right end.
     */
    private fun ViewGroup.dashboardTitleTextView(init: TextView.() -> Unit = {}): TextView {
        return textView {
            textColorResource = R.color.text
            textSize = 16f
            typeface = context.font(R.font.montserrat_bold)
            init()
        }.lparamsLinearLayout(dip(0), wrapContent, 1f)
    }

    /**
     * Wrap-content width keeps the text at its natural size after the weighted title.
     */
    private fun ViewGroup.dashboardSeeAllTextView(init: TextView.() -> Unit = {}): TextView {
        return textView {
            textColorResource = R.color.subtitle
            textSize = 12f
            text = context.getText(R.string.dashboardscreen_see_all)
            init()
        }.lparamsLinearLayout(wrapContent, wrapContent)
    }

    /**
     * The 16dp horizontal padding lines the text up with the first list item, which sits inside
     * the list's own 16dp padding.
     */
    private fun ViewGroup.dashboardEmptyTextView(init: TextView.() -> Unit = {}): TextView {
        return textView {
            textColorResource = R.color.text
            textSize = 14f
            horizontalPadding = dip(16)
            init()
        }.lparamsMargin(matchParent, wrapContent) {
            bottomMargin = dip(24)
        }
    }

    /**
     * Horizontal row whose CENTER gravity centers the title and "see all" texts vertically. It
     * sets no layout params of its own, so each call site assigns them with apply.
     */
    private fun ViewGroup.dashboardTitleContainerView(init: LinearLayout.() -> Unit = {}): LinearLayout {
        return linearLayout {
            horizontalPadding = dip(16)
            topPadding = dip(14)
            bottomPadding = dip(16)
            gravity = Gravity.CENTER
            init()
        }
    }


    /**
     * Worked example: an actionBarSize of 56dp at density 3 is 168 px. With a 72 px top inset the
     * toolbar becomes 240 px tall with 72 px of top padding, so its content stays 168 px tall
     * below the status bar. With null insets both additions are 0 and the toolbar goes back to
     * actionBarSize.
     */
    override fun updateStatusBarView(windowInsets: WindowInsets?) {
        super.updateStatusBarView(windowInsets)
        (toolbar?.lparamsMargin?.apply {

            height = context.attrDimen(R.attr.actionBarSize) + (windowInsets?.systemWindowInsetTop ?: 0)
        })

        toolbar?.setPadding(0, windowInsets?.systemWindowInsetTop ?: 0, 0, 0)

        // Needed so the changed height and padding take effect in the next layout pass.
        toolbar?.requestLayout()
    }
}
