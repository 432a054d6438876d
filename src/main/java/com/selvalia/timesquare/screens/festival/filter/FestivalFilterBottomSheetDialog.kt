/*
 * Builds a full-screen bottom sheet where the user picks one festival day and any number of artist
 * categories, then returns both through a callback when Apply is tapped. The companion queries
 * load days and categories from Realm, filtered by festival id and sorted by sortOrder. Two list
 * adapters show them on the two pages of a ViewPager2. The dialog holds the selection state,
 * currentFestivalDayId and the mutable chosenCategories list. Each adapter's click listener
 * changes that state, pushes it back into the adapter and redraws. A top tab bar follows the
 * pager's scroll and is hidden unless both filters have something to offer.
 */
package com.selvalia.timesquare.screens.festival.filter

import android.content.Context
import android.view.Gravity
import android.view.View

import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.ButtonView
import com.selvalia.timesquare.customviews.ClipRoundedRectFrameLayout
import com.selvalia.timesquare.customviews.CustomBottomSheetDialog
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.extensions.festivalBackgroundImageView
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.models.realm.festival.FestivalArtistCategory
import com.selvalia.timesquare.models.realm.festival.FestivalDay
import com.selvalia.timesquare.screens.festival.artists.FestivalArtistsCategoriesAdapter
import com.selvalia.timesquare.screens.festival.artists.FestivalDayAdapter
import com.selvalia.timesquare.screens.festival.general.FestivalBackgroundImageView
import com.selvalia.timesquare.screens.festival.views.FestivalTopTabBarView
import com.selvalia.timesquare.utils.FestivalDesignManager

import io.realm.Realm
import io.realm.RealmResults

import nl.selvalia.selvalia_extensions.dipf
import nl.selvalia.selvalia_extensions.drawableTinted

import org.jetbrains.anko.UI
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.lines
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * onApplyFilter receives the chosen day id and the chosen category ids. showAllDaysOption is
 * passed straight to the day adapter, and showCategoriesIfPossible can suppress the category page
 * even when categories exist.
 */
class FestivalFilterBottomSheetDialog(
		context: Context, private val festival: Festival, private var currentFestivalDayId: Long, initialChosenCategories: List<Long>, showAllDaysOption: Boolean = true,
		private val showCategoriesIfPossible: Boolean = true, onApplyFilter: (Long, List<Long>) -> Unit
): CustomBottomSheetDialog(context) {

    lateinit var topTabBar: FestivalTopTabBarView
    lateinit var viewPager: ViewPager2
    lateinit var backgroundImageView: FestivalBackgroundImageView
    lateinit var applyButton: ButtonView

    val designManager = FestivalDesignManager(context, festival.id)

    var pagerAdapter = FestivalFilterTabsAdapter(context)

    /**
     * Property initializers run in declaration order before the init block, so both adapters
     * already exist when init wires their listeners.
     */
    val dayAdapter = FestivalDayAdapter(getFestivalDays(festival.realm, festival.id), showAllDaysOption, currentFestivalDayId)

    /**
     * Copying into a new ArrayList leaves the caller's initialChosenCategories untouched. The same
     * list instance is shared with categoriesAdapter and later handed to onApplyFilter.
     */
    val chosenCategories = ArrayList<Long>(initialChosenCategories)
    val categoriesAdapter = FestivalArtistsCategoriesAdapter(getFestivalArtistCategories(festival.realm, festival.id), chosenCategories)

    init {
        fullScreen = true

        setContentView(context.UI {
            frameLayout {
                topPadding = dip(30)

                // The outer frame acts as a scrim, so a tap in the 30dp strip above the sheet
                // closes the dialog.
                setOnClickListener { dismiss() }

                ankoView({ ClipRoundedRectFrameLayout(it) }, theme = 0) {
                    // Being clickable, the sheet consumes taps, so touches inside it never reach
                    // the outer frame's dismiss listener.
                    isClickable = true

                    // Two corners get a 20dp radius and the other two stay square.
                    setCornerRadius(dipf(20f), dipf(20f), 0f, 0f)

                    backgroundImageView = festivalBackgroundImageView()

                    // Added after the background image, this overlay is drawn on top of it and
                    // tints it.
                    view {
                        backgroundColorResource = R.color.festival_background_overlay
                    }.lparams(width = matchParent, height = matchParent)

                    verticalLayout {
                        frameLayout {

                            horizontalPadding = dip(20)
                            topPadding = dip(20)
                            bottomPadding = dip(10)

                            textView() {
                                textColor = designManager.mainPageTitleColor()
                                gravity = Gravity.CENTER
                                singleLine = true
                                maxLines = 1

                                lines = 1

                                textResource = R.string.festival_filter_title

                                textSize = 20f

                                typeface = designManager.mainPageTitleFont()
                            }.lparams(width = matchParent, height = wrapContent) {
                                gravity = Gravity.CENTER
                            }

                            val closeDrawable = context.drawableTinted(R.drawable.ic_close_white, designManager.filterPageCloseIconColor())
                            imageView {
                                setOnClickListener { dismiss() }
                                setImageDrawable(closeDrawable)
                            }.lparams(width = wrapContent, height = wrapContent) {
                                // The close icon shares the header frame with the centered title
                                // and sits over its right edge, vertically centered.
                                gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
                            }
                        }.lparams(width = matchParent, height = wrapContent)

                        topTabBar = ankoView({ FestivalTopTabBarView(it) }, theme = 0) {
                            leftTabView.titleTextView.textResource = R.string.festival_filter_tab_date
                            rightTabView.titleTextView.textResource = R.string.festival_filter_tab_category
                        }.lparams(width = matchParent, height = wrapContent)

                        ankoView({ ViewPager2(it) }, theme = 0) {
                            // ViewPager2 hosts its pages in an internal RecyclerView. Turning off
                            // nested scrolling there stops pager scrolls from being dispatched to
                            // nested-scrolling parents.
                            children.filterIsInstance<RecyclerView>().firstOrNull()?.isNestedScrollingEnabled = false
                        }.lparams(width = matchParent, height = 0, weight = 1f).also {
                            viewPager = it
                        }

                        ankoView({ ButtonView(it) }, theme = 0) {
                            textResource = R.string.festival_filter_apply
                        }.lparams(width = matchParent, height = wrapContent) {
                            margin = dip(20)
                        }.also {
                            applyButton = it
                        }

                    }.lparamsMargin(matchParent, matchParent)
                }.lparamsMargin(matchParent, matchParent)

            }.lparamsMargin(matchParent, matchParent)
        }.view)

        viewPager.adapter = pagerAdapter

        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // The tab bar indicator moves with the pager's scroll offset. For example,
                // position 0 with offset 0.5 puts it halfway between the two tabs.
                topTabBar.pagerScrollChanged(position, positionOffset)
            }
        })

        //Top Bar
        topTabBar.updateDesign(designManager.topTabBarSelectedTitleColor(), designManager.topTabBarSelectedTitleFont(), designManager.topTabBarSelectedLineColor(), designManager.topTabBarTitleColor(), designManager.topTabBarTitleFont())
        // The left tab carries the date title and selects page 0. The right tab carries the
        // category title and selects page 1.
        topTabBar.leftTabView.setOnClickListener { viewPager.setCurrentItem(0, true) }
        topTabBar.rightTabView.setOnClickListener { viewPager.setCurrentItem(1, true) }

        dayAdapter.updateDesign(designManager.listItemTitleColor(), designManager.listItemTitleFont(), designManager.listItemSubtitleColor(), designManager.listItemSubtitleFont(), designManager.filterPageCheckmarkColor())
        // Tab visibility depends on list sizes, so it is recomputed whenever the adapter reports a
        // data change.
        dayAdapter.setDataChangeListener { updateTabBarView() }

        // Days are single-select. The clicked id replaces the old one, and a full redraw lets the
        // previously checked row lose its checkmark.
        dayAdapter.setOnItemClickListener {
            currentFestivalDayId = it.id
            dayAdapter.setCurrentFestivalDayId(currentFestivalDayId)
            dayAdapter.notifyDataSetChanged()
        }

        pagerAdapter.dateViewHolder.view.recyclerView.adapter = dayAdapter

        categoriesAdapter.updateDesign(designManager.listItemTitleColor(), designManager.listItemTitleFont(), designManager.filterPageCheckmarkColor())
        categoriesAdapter.setDataChangeListener { updateTabBarView() }

        // Other categories toggle. With chosen [3], tapping 3 gives [] and tapping 5 gives [3, 5].
        // The reset entry empties the list whatever it held.
        categoriesAdapter.setOnItemClickListener { clickedCategory ->
            // The entry with id -10 resets the selection
            if (clickedCategory.id == FestivalDayAdapter.ALL_ID) {
                chosenCategories.clear()
            } else if (chosenCategories.contains(clickedCategory.id)) {
                chosenCategories.remove(clickedCategory.id)
            } else {
                chosenCategories.add(clickedCategory.id)
            }

            // The shared list is handed to the adapter again before the redraw, so the checkmarks
            // match the current selection.
            categoriesAdapter.setChosenCategories(chosenCategories)

            categoriesAdapter.notifyDataSetChanged()
        }

        pagerAdapter.categoryViewHolder.view.recyclerView.adapter = categoriesAdapter

        //Apply button
        applyButton.setColor(designManager.filterPageApplyButtonBackgroundColor())
        applyButton.textColor = designManager.filterPageApplyButtonTextColor()
        applyButton.typeface = designManager.filterPageApplyButtonFont()
        applyButton.setOnClickListener {
            // The sheet closes before the caller receives the day id and the same chosenCategories
            // instance the dialog has been changing.
            dismiss()
            onApplyFilter.invoke(currentFestivalDayId, chosenCategories)
        }

        // This first call sets tab visibility before any data-change callback has fired.
        updateTabBarView()
    }

    private fun updateTabBarView() {
        // The date page counts only with at least two days. The category page needs one category
        // and showCategoriesIfPossible. For example, 1 day and 4 categories leave only the
        // category page, so the tab bar is hidden.
        pagerAdapter.showDateFilter = dayAdapter.adapterData.size > 1
        pagerAdapter.showCategoryFilter = showCategoriesIfPossible && categoriesAdapter.adapterData.size > 0

        val showTabBarView = pagerAdapter.showDateFilter && pagerAdapter.showCategoryFilter

        topTabBar.visibility = if (showTabBarView) View.VISIBLE else View.GONE

        // Overscroll on the pager's internal RecyclerView is allowed only when both pages exist
        // and swiping between them is possible.
        viewPager.children.filterIsInstance<RecyclerView>().firstOrNull()?.overScrollMode = if (showTabBarView) View.OVER_SCROLL_ALWAYS else View.OVER_SCROLL_NEVER
    }

    override fun dismiss() {
        super.dismiss()
        // Clearing the festival after super.dismiss() lets the background image view drop its
        // festival once the dialog is gone.
        backgroundImageView.festival = null
    }

    companion object {
        fun getFestivalDays(realm: Realm, festivalId: Long): RealmResults<FestivalDay> {
            return realm.where(FestivalDay::class.java).equalTo("festivalId", festivalId).sort("sortOrder").findAll()
        }

        fun getFestivalArtistCategories(realm: Realm, festivalId: Long): RealmResults<FestivalArtistCategory> {
            return realm.where(FestivalArtistCategory::class.java).equalTo("festivalId", festivalId).sort("sortOrder").findAll()
        }

        /**
         * This uses the same size thresholds as updateTabBarView but ignores
         * showCategoriesIfPossible. It runs both queries, so it is true with two days even when
         * there are no categories.
         */
        fun canFilter(realm: Realm, festivalId: Long) = getFestivalDays(realm, festivalId).size > 1 || getFestivalArtistCategories(realm, festivalId).size > 0
        fun canFilter(days: List<FestivalDay>, categories: List<FestivalArtistCategory>) = days.size > 1 || categories.size > 0
        fun canFilterDays(days: List<FestivalDay>) = days.size > 1
        fun canFilterCategories(categories: List<FestivalArtistCategory>) = categories.size > 0
    }
}
