/*
 * Shows one festival day's gigs either as a time grid or as a list, backed by live Realm queries
 * on the festival's days, stages and gigs and on all gig favorites. Setup builds the toolbar menu,
 * picks a starting day, applies the design and then registers change listeners. Those listeners
 * funnel into a debounced refresh, a day check or a favorites refresh. Each of these refreshes at
 * once while the view is attached, and otherwise sets a flag that onStart consumes. The central
 * refresh resolves the selected day, queries its gigs and stages and feeds whichever view is
 * active. The screen owns its Realm instance and closes it in onDestroy after detaching every
 * listener it added.
 */
package com.selvalia.timesquare.screens.festival.timetable

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.RectF
import android.os.Handler
import android.view.MenuItem
import android.view.View.GONE
import android.view.View.VISIBLE
import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.tooltip.Tooltip
import com.selvalia.timesquare.customviews.tooltip.buildToolTip
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.extensions.isMainTimeSquareApp
import com.selvalia.timesquare.extensions.isSameDay
import com.selvalia.timesquare.extensions.setTimetableToolTipsAreShown
import com.selvalia.timesquare.extensions.timetableToolTipsAreShown
import com.selvalia.timesquare.models.realm.Favorite
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.models.realm.festival.FestivalArtist
import com.selvalia.timesquare.models.realm.festival.FestivalDay
import com.selvalia.timesquare.models.realm.festival.FestivalGig
import com.selvalia.timesquare.models.realm.festival.FestivalMapItem
import com.selvalia.timesquare.models.realm.festival.FestivalSettings
import com.selvalia.timesquare.models.realm.festival.FestivalStage
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.screens.dashboard.DashboardScreen
import com.selvalia.timesquare.screens.festival.artists.FestivalArtistDetailScreen
import com.selvalia.timesquare.screens.festival.filter.FestivalFilterBottomSheetDialog
import com.selvalia.timesquare.screens.festival.general.FestivalAppToolbar
import com.selvalia.timesquare.screens.festival.map.FestivalMapScreen
import com.selvalia.timesquare.utils.DesignManager
import com.selvalia.timesquare.utils.FestivalDesignManager
import com.selvalia.timesquare.utils.TimetableUtils
import io.realm.ObjectChangeSet
import io.realm.RealmObjectChangeListener
import io.realm.RealmResults
import io.realm.Sort
import io.realm.kotlin.oneOf
import io.realm.kotlin.where
import java.util.GregorianCalendar
import java.util.TimeZone
import nl.kevinvanmierlo.viewnavigation.Direction
import nl.selvalia.selvalia_extensions.dip
import nl.selvalia.selvalia_extensions.drawable
import nl.selvalia.selvalia_extensions.drawableTinted
import nl.selvalia.selvalia_extensions.sdkOreoOrNewer
import nl.selvalia.selvalia_extensions.sharedPreferences
import nl.selvalia.selvalia_extensions.string

/**
 * Implements IDesignable so the festival design manager can call updateDesign when styling
 * changes; the screen registers as a listener in viewCreated and unregisters in onDestroy.
 */
class FestivalTimetableScreen(val festival: Festival) : BaseScreen<FestivalTimetableScreenView>(),
    FestivalDesignManager.IDesignable {

    /**
     * Resolved on first access, keyed by the festival id, so every design read below uses the same
     * manager instance.
     */
    val designManager: FestivalDesignManager by lazy {
        DesignManager.shared.getFestivalDesignManager(festival.id)
    }

    override fun createView(): FestivalTimetableScreenView {
        return FestivalTimetableScreenView(context)
    }

    /**
     * Every query below is a live result bound to this Realm instance: it updates in place when
     * data changes and is only usable until realm.close() in onDestroy.
     */
    private val realm = defaultRealm()
    /**
     * Sorted by sortOrder; goToCurrentDay treats a higher index as the following day.
     */
    val days: RealmResults<FestivalDay> = realm.where<FestivalDay>()
        .equalTo(FestivalDay::festivalId.name, festival.id)
        .sort(FestivalDay::sortOrder.name).findAll()
    private val stages =
        realm.where<FestivalStage>().equalTo(FestivalStage::festivalId.name, festival.id).findAll()
    private val gigs = realm.where<FestivalGig>().equalTo(FestivalGig::festivalId.name, festival.id)
        .findAll()
    private val artists = realm.where<FestivalArtist>().equalTo(FestivalArtist::festivalId.name, festival.id)
        .findAll()
    /**
     * Not filtered by festival, so favorite gig ids from every festival are handed to the
     * timetable view.
     */
    private val favoriteGigs = realm.where<Favorite>().equalTo(Favorite::objectType.name, Favorite.FESTIVAL_GIG).findAll()
    private val festivalSettings = FestivalSettings.obtain(realm, festival.id)

    /**
     * Only its size is read, to decide whether the list/grid switch is offered.
     */
    private var filteredGigs: RealmResults<FestivalGig> = gigs

    /**
     * Both menu items are assigned in viewCreated before updateDays, updateDesign or any refresh
     * touches them; an earlier access throws UninitializedPropertyAccessException.
     */
    private lateinit var listOrTableMenuItem: MenuItem
    private lateinit var filterMenuItem: MenuItem
    /**
     * Set by updateTimezone, which viewCreated runs before goToCurrentDay because that method
     * compares calendars in this zone.
     */
    private lateinit var festivalTimezone: TimeZone
    /**
     * True only for the first onStart, which tells the timetable view it is the initial scroll to
     * the current time.
     */
    private var firstOnStart = true

    private var viewType: Int = ViewTypes.timetable
    /**
     * Deferred-refresh flags set when data changes while the view is detached. In onStart a full
     * refresh wins over a favorites-only refresh, since favorite ids were already handed to the
     * timetable view when the change arrived.
     */
    private var shouldUpdateTimetable = false
    private var shouldUpdateFavorites = false
    private val listController by lazy { FestivalTimetableListController(this) }

    /**
     * -10L means no day chosen yet; goToCurrentDay replaces it, and updateDays resets it when the
     * selected day disappears.
     */
    var currentFestivalDayId = -10L

    /**
     * The no-argument Handler uses the constructing thread's looper; together with the runnable it
     * coalesces bursts of change notifications into one refresh.
     */
    private val timetableChangeHandler = Handler()
    private val timetableChangeRunnable = Runnable {
        updateVisibleTimetable()
    }

    override fun viewCreated() {
        super.viewCreated()

        designManager.addUpdateListener(this)

        // In the main app the navigation icon is a home button: at the root it replaces the root
        // with the dashboard, animated backward, otherwise it simply goes back.
        if (isMainTimeSquareApp()) {
            setupToolbar(true, "")
            view.toolbar?.navigationIcon = context.drawable(R.drawable.ic_home_btn)
            view.toolbar?.setNavigationOnClickListener {
                if (navigator.atRoot()) navigator.navigateToNewRoot(
                    DashboardScreen(),
                    Direction.BACKWARD
                )
                else navigator.goBack()
            }
        } else {
            // Only show a back button if we're not at the root.
            if (!navigator.atRoot()) {
                setupToolbar(true, "")
                view.toolbar?.navigationIcon = context.drawable(R.drawable.ic_back_white)
                view.toolbar?.setNavigationOnClickListener {
                    navigator.goBack()
                }
            }
        }

        // The menu is rebuilt from scratch with both items hidden; updateDays and
        // updateVisibleTimetable decide later whether each is shown.
        view.toolbar?.menu?.apply {
            clear()
            listOrTableMenuItem =
                this.add("Mode").apply {
                    isVisible = false
                    icon = context.drawableTinted(
                        R.drawable.ic_timetable_list_switch,
                        Color.WHITE
                    )
                    setOnMenuItemClickListener {
                        switchTimetableOrList()
                        true
                    }
                    this.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                }

            filterMenuItem = this.add("Filter").apply {
                isVisible = false
                icon = context.drawableTinted(R.drawable.ic_day_switch, Color.WHITE)
                setOnMenuItemClickListener {
                    openFilterDialog()
                    true
                }
                this.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            }
        }

        updateTitle()
        updateTimezone()
        listController.viewCreated()

        // Passing false only sets the filter item's visibility, because nothing is loaded yet and
        // the full refresh runs at the end of this method.
        updateDays(false)

        goToCurrentDay()

        updateDesign()

        // Opens the artist detail only when an artist with the gig's artistId exists in this
        // festival; otherwise the click does nothing.
        view.timetableView.setOnGigClickListener { gig: FestivalGig ->
            val artist = realm.where<FestivalArtist>()
                .equalTo(FestivalArtist::festivalId.name, festival.id)
                .equalTo(FestivalArtist::id.name, gig.artistId).findFirst() ?: return@setOnGigClickListener
            navigator.navigateTo(
                FestivalArtistDetailScreen(
                    artist.id,
                    festival.id
                )
            )
        }

        // Uses its own short-lived Realm instance and navigates to the map only when a map item of
        // type festivalStage points at this stage; that instance is closed on both paths.
        view.timetableView.setOnStageClickListener { stage: FestivalStage ->
            val realm = defaultRealm()
            val mapItems = realm.where<FestivalMapItem>()
            if (mapItems.equalTo(FestivalMapItem::festivalId.name, stage.festivalId)
                    .equalTo(FestivalMapItem::type.name, "festivalStage")
                    .equalTo(FestivalMapItem::objectId.name, stage.id)
                    .count() > 0
            ) {
                navigator.navigateTo(
                    FestivalMapScreen(
                        festival,
                        stage.id
                    )
                )
            }
            realm.close()
        }

        // Listeners are attached only after the initial state is built, so the setup above does
        // not trigger their refreshes.
        festival.addChangeListener(festivalChangeListener)
        days.addChangeListener { _, _ ->
            updateDays()
        }

        stages.addChangeListener { result, changeSet ->
            timetableChanged()
        }
        // Gig changes refresh favorite ids first, then schedule the debounced rebuild that redraws
        // the gigs.
        gigs.addChangeListener { result, changeSet ->
            updateFavorites()
            timetableChanged()
        }
        favoriteGigs.addChangeListener { result, changeSet ->
            updateFavorites(true)
        }
        // Settings changes trigger a rebuild only when disabledPartnersIds changed; other fields
        // are ignored here.
        festivalSettings.addChangeListener<FestivalSettings> { _, changeSet ->
            if (changeSet?.isFieldChanged(FestivalSettings::disabledPartnersIds.name) == true) {
                timetableChanged()
            }
        }

        // Starts in list mode when only the list is enabled, or when both modes are enabled and
        // the festival's default is "list"; in every other case it stays on the grid.
        if (!festival.enableTimetable && festival.enableListView) {
            switchViewToList()
        } else if (festival.enableListView && festival.enableTimetable && festival.defaultView == "list") {
            switchViewToList()
        }

        updateFavorites()
        updateVisibleTimetable()
    }

    /**
     * Update the design based on the param values from the DesignManager.
     */
    override fun updateDesign() {
        view.festivalAppToolbar.statusBarTitleTextView.setTextColor(designManager.tablePageTitleColor)
        view.festivalAppToolbar.statusBarTitleTextView.typeface = designManager.tablePageTitleFont
        // On Oreo and newer the menu item's own tint list is set; older versions tint the icon
        // drawable directly.
        if (sdkOreoOrNewer()) {
            listOrTableMenuItem.iconTintList =
                ColorStateList.valueOf(designManager.tablePageListOrBlockViewIconColor)
        } else {
            listOrTableMenuItem.icon?.setTint(designManager.tablePageListOrBlockViewIconColor)
        }

        updateFilterDesign()

        view.timetableView.updateCurrentDayDesign(
            designManager.tableBlockViewCurrentDayDayTitleColor,
            designManager.tableBlockViewCurrentDayDayTitleFont,
            designManager.tableBlockViewCurrentDayDateTitleColor,
            designManager.tableBlockViewCurrentDayDateTitleFont
        )
        view.timetableView.updateStagesDesign(
            designManager.tableBlockViewStageTitleColor,
            designManager.tableBlockViewStageTitleFont,
            designManager.tableBlockViewStageSubtitleColor,
            designManager.tableBlockViewStageSubtitleFont
        )
        view.timetableView.updateHoursDesign(
            designManager.tableBlockViewHoursColor,
            designManager.tableBlockViewHoursFont,
            designManager.tableBlockViewHoursCurrentTimeLineColor,
            designManager.tableBlockViewSummerAndWinterIconColor
        )
        view.timetableView.updateGigsDesign(
            designManager.tableBlockViewPerformanceTitleColor,
            designManager.tableBlockViewPerformanceTitleFont,
            designManager.tableBlockViewPerformanceBackgroundColor,
            designManager.tableBlockViewPerformanceBackgroundBorderColor,
            designManager.tableBlockViewPerformanceFavoriteTitleColor,
            designManager.tableBlockViewPerformanceFavoriteTitleFont,
            designManager.tableBlockViewPerformanceFavoriteBackgroundColor,
            designManager.tableBlockViewPerformanceFavoriteBackgroundBorderColor
        )

        listController.updateDesign()
    }

    override fun onPause() {
        super.onPause()
        dismissTooltip()
    }

    /**
     * Resetting the flag lets showTooltipIfNeeded re-show the already built tooltip on the next
     * resume.
     */
    private fun dismissTooltip() {
        tooltipShowing = false
        firstTimeTooltip?.dismiss()
    }

    override fun onResume() {
        super.onResume()
        showTooltipIfNeeded()
    }

    override fun onStart() {
        super.onStart()

        // Consumes the flags set while detached, then clears both so the refresh runs once.
        if (shouldUpdateTimetable) {
            updateVisibleTimetable()
        } else if (shouldUpdateFavorites) {
            updateFavorites(true)
        }
        shouldUpdateTimetable = false
        shouldUpdateFavorites = false

        if (viewType == ViewTypes.timetable) {
            // Scroll to the current time.
            view.timetableView.updateCurrentTime(firstOnStart)
        }
        firstOnStart = false
    }

    /**
     * A null change set is ignored. A time zone change pushes the new zone into the active view,
     * and toggling either mode flag reruns the full refresh, which may also force the view type.
     */
    private fun festivalChanged(changeSet: ObjectChangeSet?) {
        changeSet?.let {
            if (changeSet.isFieldChanged(Festival::timeZone.name)) {
                updateTimezone(true)
            }
            if (changeSet.isFieldChanged(Festival::enableTimetable.name) || changeSet.isFieldChanged(
                    Festival::enableListView.name
                )
            ) {
                updateVisibleTimetable()
            }
        }
    }

    /**
     * If the toolbar is not a FestivalAppToolbar the cast yields null and no title is set.
     */
    private fun updateTitle() {
        (view.toolbar as? FestivalAppToolbar)?.statusBarTitleTextView?.text = context.string(R.string.festival_table_title)
    }

    /**
     * When the selected day no longer exists among the live days, the sentinel is restored and a
     * new current day is picked before the debounced rebuild.
     */
    private fun updateDays(updateViews: Boolean = true) {
        filterMenuItem.isVisible = canFilter()

        if (updateViews) {
            updateFilterDesign()

            if (days.find { it.id == currentFestivalDayId } == null) {
                currentFestivalDayId = -10L
                goToCurrentDay()
            }

            timetableChanged()
            listController.updateAppliedFilterView()
        }
    }

    private fun updateTimezone(updateViews: Boolean = false) {
        festivalTimezone = TimetableUtils.getTimeZone(festival.timeZone)
        if (updateViews) {
            if (viewType == ViewTypes.timetable) {
                view.timetableView.updateTimeZone(festivalTimezone)
            } else {
                listController.updateTimezone(festivalTimezone)
            }
        }
    }

    /**
     * Walks the days from last to first and stops at the latest day whose end plus two hours has
     * passed. That day is chosen if it is the last one or starts on today's date in the festival
     * zone; otherwise the next day is chosen. Example: Fri and Sat days ending 23:00 and a Sun
     * day, now Sat 10:00: Sun and Sat are skipped, Fri qualifies but is not today, so Sat is
     * chosen. If no day qualifies, the first day is used.
     */
    private fun goToCurrentDay() {
        if (days.isEmpty()) {
            return
        }

        val timeNow = TimetableUtils.getCurrentTimeSeconds()
        for (i in days.indices.reversed()) {
            val day: FestivalDay = days[i]

            // Two hours, 7200 seconds, of grace so a day stays selected shortly after its last gig
            // ends.
            if (timeNow < day.endTimestamp + 2 * 60 * 60) {
                continue
            } else {
                if (i == days.size - 1) {
                    // The last day, show that day.
                    currentFestivalDayId = day.id
                } else {
                    // Not the last day: show this day if it is today, otherwise the next one.
                    val compareOne = GregorianCalendar()
                    compareOne.timeZone = festivalTimezone
                    val compareTwo = GregorianCalendar()
                    compareTwo.timeZone = festivalTimezone
                    // Timestamps are stored in seconds while Calendar expects milliseconds.
                    compareOne.timeInMillis = day.startTimestamp * 1000
                    compareTwo.timeInMillis = timeNow * 1000
                    var index = i
                    if (!isSameDay(compareTwo, compareOne)) {
                        index += 1
                    }
                    // Clamp between 0 and days size - 1
                    index = Math.max(0, Math.min(days.size - 1, index))
                    currentFestivalDayId = days[index]?.id ?: -10L
                }
                break
            }
        }

        if (currentFestivalDayId == -10.toLong()) {
            // Go to first day.
            currentFestivalDayId = days.first().id
        }
    }

    /**
     * Favorite ids always go to the timetable view, even in list mode. The visible view is redrawn
     * only when requested, and only while attached; otherwise onStart redraws it.
     */
    private fun updateFavorites(updateView: Boolean = false) {
        view.timetableView.setFavoriteGigIds(favoriteGigs.map { it.objectId })

        // Refresh the visible view.
        if (updateView) {
            if (view.isAttachedToWindow) {
                if (viewType == ViewTypes.timetable) {
                    view.timetableView.updateGigs()
                } else {
                    listController.notifyDataSetChanged()
                }
            } else {
                shouldUpdateFavorites = true
            }
        }
    }

    /**
     * Dropping any pending runnable before posting means several notifications in the same looper
     * pass produce a single updateVisibleTimetable.
     */
    private fun timetableChanged() {
        if (view.isAttachedToWindow) {
            // Cancel the previous update.
            timetableChangeHandler.removeCallbacksAndMessages(null)
            // Schedule a new update.
            timetableChangeHandler.post(timetableChangeRunnable)
        } else {
            shouldUpdateTimetable = true
        }
    }

    private fun switchTimetableOrList() {
        if (viewType == ViewTypes.timetable) {
            switchViewToList()
        } else {
            switchViewToTimetable()
        }
        updateVisibleTimetable()
    }

    private fun switchViewToTimetable() {
        viewType = ViewTypes.timetable
        listOrTableMenuItem.icon = context.drawableTinted(
            R.drawable.ic_timetable_list_switch,
            designManager.tablePageListOrBlockViewIconColor
        )
        view.timetableView.visibility = VISIBLE
        view.listView.visibility = GONE
    }

    private fun switchViewToList() {
        viewType = ViewTypes.list
        listOrTableMenuItem.icon = context.drawableTinted(
            R.drawable.ic_timetable_switch,
            designManager.tablePageListOrBlockViewIconColor
        )
        view.timetableView.visibility = GONE
        view.listView.visibility = VISIBLE
    }

    /**
     * The mode switch is offered only when both modes are enabled and there are gigs.
     */
    private fun updateVisibleTimetable() {
        listOrTableMenuItem.isVisible =
            festival.enableListView && festival.enableTimetable && filteredGigs.size > 0

        // Forces the view type back to a mode the festival still allows after its flags change.
        if (viewType == ViewTypes.timetable && festival.enableListView && !festival.enableTimetable) {
            switchViewToList()
        } else if (viewType == ViewTypes.list && !festival.enableListView) {
            switchViewToTimetable()
        }

        // With no days, the empty view is shown and the method returns before showing the tooltip
        // or querying gigs.
        if (days.size == 0) {
            showTimetableUnavailable(true)
            return
        }

        showTooltipIfNeeded()

        // Falls back to the first day when the sentinel or a stale id matches nothing.
        val day = days.find { it.id == currentFestivalDayId } ?: days[0]

        // Only gigs of that day with positive start and end timestamps are shown, ordered by stage
        // id.
        val gigsResult = gigs.where()
            .equalTo(FestivalGig::dayId.name, day.id)
            .greaterThan(FestivalGig::startTimestamp.name, 0)
            .greaterThan(FestivalGig::endTimestamp.name, 0)
            .sort(FestivalGig::stageId.name, Sort.ASCENDING)
            .findAll()

        val stageIds = gigsResult.mapTo(HashSet()) { it.stageId }

        // Only stages that have at least one gig that day are included, ordered by their
        // sortOrder.
        val stagesResult = stages.where()
            .oneOf(FestivalStage::id.name, stageIds.toTypedArray())
            .sort(FestivalStage::sortOrder.name, Sort.ASCENDING)
            .findAll()

        if (viewType == ViewTypes.timetable) {
            // Pads the day by half an hour on each side and snaps to half-hour boundaries of the
            // epoch-second value. Example: a start of 36600 becomes 34800, then 34200; an end of
            // 85800 becomes 87600, whose remainder 1200 adds 600, giving 88200.
            var start = day.startTimestamp - 30 * 60 // Half an hour before.
            var end = day.endTimestamp + 30 * 60 // Half an hour after.
            start -= start % (30 * 60) // Round down to the half hour
            end += if (end % (30 * 60) != 0.toLong()) 30 * 60 - end % (30 * 60) else 0L // Round up to nearest half hour
            view.timetableView.updateCurrentDay(day.titleShort, day.subtitleShort)
            view.timetableView.updateData(
                start,
                end,
                festivalTimezone,
                stagesResult,
                gigsResult
            )
        } else {
            // List view
            listController.updateAppliedFilterView()
            listController.updateTimezone(festivalTimezone)
            listController.updateData(gigsResult, stagesResult)
            listController.notifyDataSetChanged()
        }

        // A day with no qualifying gigs shows the empty view instead of a blank grid or list.
        showTimetableUnavailable(gigsResult.isEmpty())
    }

    /**
     * Hiding also removes the mode switch. Showing only makes the active view visible; the switch
     * methods have already hidden the other one.
     */
    private fun showTimetableUnavailable(show: Boolean) {
        if (show) {
            view.timetableView.visibility = GONE
            view.listView.visibility = GONE
            view.emptyView.visibility = VISIBLE
            listOrTableMenuItem.isVisible = false
        } else {
            if (viewType == ViewTypes.timetable) {
                view.timetableView.visibility = VISIBLE
            } else {
                view.listView.visibility = VISIBLE
            }
            view.emptyView.visibility = GONE
        }
    }

    /**
     * Opens the filter sheet with an empty second list and both flags false; the callback takes
     * only the selected day id and ignores the returned list.
     */
    fun openFilterDialog() {
        val dialog = FestivalFilterBottomSheetDialog(
            view.context,
            festival,
            currentFestivalDayId,
            listOf(),
            false,
            false
        ) { selectedDayId: Long, _: List<Long> ->
            currentFestivalDayId = selectedDayId
            updateFilterDesign()

            // In grid mode the scroll is reset and the current-time position reapplied before the
            // rebuild for the new day.
            if (viewType == ViewTypes.timetable) {
                // Scroll back to the beginning.
                view.timetableView.resetScroll()
                view.timetableView.updateCurrentTime(true)
            }
            updateVisibleTimetable()

            listController.updateAppliedFilterView()
        }
        dialog.backgroundImageView.setFestival(festival)
        dialog.show()
    }

    private fun updateFilterDesign() {
        val iconColor = designManager.tablePageChooseDayIconColor

        if (sdkOreoOrNewer()) {
            filterMenuItem.iconTintList = ColorStateList.valueOf(iconColor)
        } else {
            filterMenuItem.icon?.setTint(iconColor)
        }
    }

    /**
     * Delegates to the dialog's own rule, passing the live days and an empty list, so the filter
     * item's visibility matches what the sheet can offer.
     */
    fun canFilter(): Boolean {
        return FestivalFilterBottomSheetDialog.canFilter(days, listOf())
    }

    /**
     * The tooltip is built once and reused; tooltipShowing guards against showing it twice while
     * it is open.
     */
    private var firstTimeTooltip: Tooltip? = null
    private var tooltipShowing = false

    /**
     * Runs only in the main app, with more than one day, while the tooltip is not open and the
     * shown-flag in shared preferences is still false.
     */
    private fun showTooltipIfNeeded() {
        if (!isMainTimeSquareApp()) {
            return
        }

        if (!tooltipShowing && days.size > 1 && !timetableToolTipsAreShown(context.sharedPreferences())) {

            // Takes the toolbar's child at index 1 as the anchor; the non-null assertion throws if
            // the toolbar has fewer children.
            val menuOverflowButton = (view.toolbar?.getChildAt(1))!!

            if (firstTimeTooltip == null) {
                tooltipShowing = true
                // Posting defers the measurement until the anchor has been laid out, so the
                // toolbar's right and top hold measured values.
                menuOverflowButton.post {
                    // The target rectangle spans from 52dp to 32dp left of the toolbar's right
                    // edge and is 20dp tall from its top, before the 18dp shift below.
                    val left = view.toolbar?.right!! - 52.dip()
                    val top = view.toolbar?.top!!.toFloat()
                    val right = view.toolbar?.right!! - 32.dip()
                    val bottom = view.toolbar?.top!!.toFloat() + 20.dip()

                    // For some weird reason it's a little off.
                    val rectF = RectF(
                        left.toFloat(),
                        top,
                        right.toFloat(),
                        bottom
                    )
                    rectF.offset(18.dip().toFloat(), 18.dip().toFloat())
                    firstTimeTooltip = view.buildToolTip(
                        rectF,
                        view.context.getString(R.string.timesquare),
                        view.context.getString(R.string.first_time_timetable_hint),
                        view.context.getString(R.string.tooltip_ok)
                    ) {
                        // Confirming closes the tooltip and stores the shown-flag, so it never
                        // appears again.
                        dismissTooltip()
                        view.context.sharedPreferences().setTimetableToolTipsAreShown(true)
                    }
                }
            } else if (firstTimeTooltip?.isShowing == false) {
                tooltipShowing = true
                firstTimeTooltip?.show()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Listeners are removed and the pending refresh is cancelled before realm.close(), because
        // the live results and the posted runnable must not be used after the Realm is closed.
        days.removeAllChangeListeners()
        stages.removeAllChangeListeners()
        artists.removeAllChangeListeners()
        gigs.removeAllChangeListeners()
        favoriteGigs.removeAllChangeListeners()
        festival.removeChangeListener(festivalChangeListener)
        festivalSettings.removeAllChangeListeners()
        timetableChangeHandler.removeCallbacksAndMessages(null)

        realm.close()

        designManager.removeUpdateListener(this)
    }

    /**
     * Integer tags for viewType: 1 is the time grid and 2 is the list.
     */
    object ViewTypes {
        const val timetable = 1
        const val list = 2
    }

    /**
     * Kept as one stored instance because removeChangeListener in onDestroy must receive the same
     * listener that viewCreated added.
     */
    private val festivalChangeListener = RealmObjectChangeListener<Festival> { element, changeSet ->
        festivalChanged(changeSet)
    }
}
