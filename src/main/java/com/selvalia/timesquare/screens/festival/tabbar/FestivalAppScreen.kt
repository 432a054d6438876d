/*
 * Hosts one festival's tabbed area: a bottom tab bar with five tabs, each mapped to a child screen
 * that is created on first use and swapped into a container view. The festival is read from Realm
 * when the screen is built. Each start runs a dashboard request, and on success the design is
 * loaded. After that the festival is read from Realm again, the first tab or the deeplink panel is
 * shown, and any pending deeplink push request is sent. Lifecycle calls are passed on to the
 * selected child screen. On a failed request the Realm copy is read again, and a retry dialog
 * appears only if no festival is stored.
 */
package com.selvalia.timesquare.screens.festival.tabbar

import android.app.Dialog
import android.graphics.Color
import android.view.View
import android.view.WindowInsets

import androidx.appcompat.app.AppCompatActivity

import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.InsetsScreenContainer
import com.selvalia.timesquare.customviews.TSTabBarItemView
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.extensions.separateAppFestivalId
import com.selvalia.timesquare.extensions.isMainTimeSquareApp
import com.selvalia.timesquare.extensions.setEnableLightStatusBar
import com.selvalia.timesquare.extensions.toolTipsAreShown
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.models.realm.festival.FestivalInfo
import com.selvalia.timesquare.models.realm.festival.FestivalMedia
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.BaseRequest
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.screens.base.BaseScreenView
import com.selvalia.timesquare.screens.dashboard.DashboardScreen
import com.selvalia.timesquare.screens.festival.artists.FestivalArtistDetailScreen
import com.selvalia.timesquare.screens.festival.artists.FestivalArtistsScreen
import com.selvalia.timesquare.screens.festival.home.FestivalHomeScreen
import com.selvalia.timesquare.screens.festival.home.FestivalPushRequest
import com.selvalia.timesquare.screens.festival.info.FestivalInfoDetailScreen
import com.selvalia.timesquare.screens.festival.info.FestivalInfoScreen
import com.selvalia.timesquare.screens.festival.map.FestivalMapScreen
import com.selvalia.timesquare.screens.festival.media.FestivalMediaDetailScreen
import com.selvalia.timesquare.screens.festival.media.FestivalMediaScreen
import com.selvalia.timesquare.screens.festival.timetable.FestivalTimetableScreen
import com.selvalia.timesquare.utils.Analytics
import com.selvalia.timesquare.utils.DesignManager
import com.selvalia.timesquare.utils.FestivalDesignManager

import io.realm.RealmObjectChangeListener

import nl.kevinvanmierlo.viewnavigation.Direction
import nl.selvalia.selvalia_extensions.drawable
import nl.selvalia.selvalia_extensions.removeFromSuperView
import nl.selvalia.selvalia_extensions.sharedPreferences

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.bottomPadding

/**
 * A festivalId of -1 means no id. Id-based work such as visit logging and creating the design
 * manager is skipped for ids of 0 or less, and in the separate app onSuccess replaces such an id
 * with the one kept in shared preferences.
 */
class FestivalAppScreen(var festivalId: Long = -1L,
                        var cameFromDeeplink: Boolean = false,
                        var cameFromPushMessage: Boolean = false) : BaseScreen<FestivalAppScreenView>(), FestivalDesignManager.IDesignable {

    /**
     * The first onStart skips the tab-visit log. Later starts log the current tab again.
     */
    private var firstOnStart = true
    /**
     * Kept so requestFestival can tell whether a request is still running (state not DONE), and so
     * onDestroy can cancel it.
     */
    private var festivalRequest: FestivalDashboardRequest? = null

    /**
     * Assigned in viewCreated. updateLineUpTitle reads it, so the line-up title can only be set
     * after the tab bar is built.
     */
    lateinit private var lineUpTab: TSTabBarItemView

    /**
     * Filled once in setAsContent in the same order as the SCREEN constants, so a tab id is also
     * its index in this list.
     */
    private val allTabbarScreens = ArrayList<BaseScreen<out BaseScreenView>>()
    /**
     * Stays null until the first tab is shown. showHomeOrReminder, requestDesign and showLoader
     * use null to mean no tab content yet.
     */
    private var currentSelectedScreen: BaseScreen<out BaseScreenView>? = null
    /**
     * Null while no festival with festivalId is stored. It is read again after each request
     * outcome.
     */
    private var festival: Festival? = null
    /**
     * This Realm is opened when the screen is constructed and closed in onDestroy.
     */
    private val realm = defaultRealm()

    /**
     * Set while a request error dialog is up. requestFestival starts nothing while it is showing,
     * and each dialog callback clears it first.
     */
    private var errorDialog: Dialog? = null
    private var isLoading = false
    /**
     * True while the deeplink info panel is visible. It stops the panel from being set up twice
     * and keeps tab content from being shown behind it.
     */
    private var showDeeplinkInfo = false
    // Cleared once the deeplink settings ran, not by the panel's OK, which may come before the first load.
    private var deeplinkSettingsPending = cameFromDeeplink
    private var designManager: FestivalDesignManager? = null
    /**
     * Held so onDestroy can cancel it. Its first callback clears it.
     */
    private var pushRequest: FestivalPushRequest? = null

    /**
     * Acts only when the value changes, so requestFestival followed by requestDesign starts the
     * loader once. One false hides it whatever the number of true calls.
     */
    private fun setLoading(value: Boolean) {
        if (isLoading != value) {
            isLoading = value

            if (isLoading) {
                showLoader()
            }
            else {
                hideLoader()
            }
        }
    }

    /**
     * Runs after the property initializers declared above it, so realm is already open. With no
     * matching id, festival stays null until a later reload.
     */
    init {
        festival = realm.where(Festival::class.java).equalTo("id", festivalId).findFirst()
    }

    /**
     * These ids are the tab item ids and also the indices into allTabbarScreens, so their order
     * must match the list built in setAsContent.
     */
    object SCREEN {
        const val HOME = 0
        const val MEDIA = 1
        const val TABLE = 2
        const val LINE_UP = 3
        const val INFO = 4
    }

    override fun createView(): FestivalAppScreenView {
        return FestivalAppScreenView(context)
    }

    override fun viewCreated() {
        super.viewCreated()

        createDesignManagerIfPossible()

        // In the main app the toolbar always shows a home icon, and navigateBack leads to the
        // dashboard when this screen is the root.
        if (isMainTimeSquareApp()) {
            setupToolbar(true, "")

            view.toolbar?.setNavigationIcon(context.drawable(R.drawable.ic_home_btn))
            view.toolbar?.setNavigationOnClickListener { navigateBack() }
        }
        else {
            // For the separate app only when there is a screen to go back to
            if (!navigator.atRoot()) {
                setupToolbar(true, "")

                view.toolbar?.setNavigationIcon(context.drawable(R.drawable.ic_back_white))
                view.toolbar?.setNavigationOnClickListener { navigator.goBack() }
            }
        }

        // The tab bar stays hidden until setAsContent shows a tab, so the loader or the deeplink
        // panel appears without it.
        view.tabBarView.visibility = View.GONE
        view.tabBarTopLineView.visibility = View.GONE

        // Each tab starts white with yellow when selected. updateDesign later replaces these
        // colours with the design manager's, once one exists.
        view.tabBarView.addItem(SCREEN.HOME).apply {
            setTitleRes(R.string.festival_tab_home)
            setTitleColor(Color.WHITE, context.getColor(R.color.festivalYellow))
            setIconTintList(Color.WHITE, context.getColor(R.color.festivalYellow))
            setIconImage(R.drawable.ic_bottombar_festivaltent_outline, R.drawable.ic_bottombar_festivaltent)
        }

        view.tabBarView.addItem(SCREEN.MEDIA).apply {
            setTitleRes(R.string.festival_tab_media)
            setTitleColor(Color.WHITE, context.getColor(R.color.festivalYellow))
            setIconTintList(Color.WHITE, context.getColor(R.color.festivalYellow))
            setIconImage(R.drawable.ic_bottombar_media_outline, R.drawable.ic_bottombar_media)
        }

        view.tabBarView.addItem(SCREEN.TABLE).apply {
            setTitleRes(R.string.festival_tab_table)
            setTitleColor(Color.WHITE, context.getColor(R.color.festivalYellow))
            setIconTintList(Color.WHITE, context.getColor(R.color.festivalYellow))
            setIconImage(R.drawable.ic_bottombar_timetable_outline, R.drawable.ic_bottombar_timetable)
        }

        // Only the line-up tab is kept in a field, because its title comes from the festival and
        // can change.
        lineUpTab = view.tabBarView.addItem(SCREEN.LINE_UP).apply {
            setTitleRes(R.string.festival_tab_line_up)
            setTitleColor(Color.WHITE, context.getColor(R.color.festivalYellow))
            setIconTintList(Color.WHITE, context.getColor(R.color.festivalYellow))
            setIconImage(R.drawable.ic_bottombar_lineup_outline, R.drawable.ic_bottombar_lineup)
        }

        view.tabBarView.addItem(SCREEN.INFO).apply {
            setTitleRes(R.string.festival_tab_info)
            setTitleColor(Color.WHITE, context.getColor(R.color.festivalYellow))
            setIconTintList(Color.WHITE, context.getColor(R.color.festivalYellow))
            setIconImage(R.drawable.ic_bottombar_info_outline, R.drawable.ic_bottombar_info)
        }

        // Taps do nothing while no festival is loaded.
        view.tabBarView.setOnItemClickListener { selectedScreenId -> festival?.let { setAsContent(selectedScreenId, it) } }

        festival?.let { view.backgroundImageView.setFestival(it) }

        // The listener keeps the line-up tab title in step with lineUpTitle changes in Realm.
        setFestivalChangeListenerIfPossible()
        if (isMainTimeSquareApp() && cameFromDeeplink) {
            Analytics.logFestivalDeeplinkVisited(context, festivalId)
        }

        logFestivalVisited()

        // The first tab may be shown here. updateDesign runs afterwards so the tab bar gets the
        // festival colours.
        showHomeOrReminder()
        updateLineUpTitle()
        updateDesign()
    }

    /**
     * The listener is removed before each reload and added again after it, so a newly read
     * Festival object never holds the listener twice.
     */
    private fun removeFestivalChangeListener() {
        festival?.removeChangeListener(festivalChangeListener)
    }

    private fun setFestivalChangeListenerIfPossible() {
        removeFestivalChangeListener()
        festival?.addChangeListener(festivalChangeListener)
    }

    /**
     * Only a change to lineUpTitle matters. Other field changes are ignored.
     */
    private val festivalChangeListener = RealmObjectChangeListener<Festival> { _, changeSet ->
        if (changeSet != null && changeSet.isFieldChanged("lineUpTitle")) {
            updateLineUpTitle()
        }
    }

    /**
     * Needs a positive id and creates the manager at most once. This screen registers as its
     * update listener and unregisters in onDestroy.
     */
    private fun createDesignManagerIfPossible() {
        if (designManager == null && festivalId > 0) {
            designManager = DesignManager.shared.getFestivalDesignManager(festivalId)
            designManager!!.addUpdateListener(this)
        }
    }

    /**
     * Does nothing until a design manager exists, so the default white and yellow stay.
     */
    override fun updateDesign() {
        designManager?.apply {
            view.tabBarView.updateDesign(bottomBarBackgroundColor, bottomBarItemIconAndTextColor, bottomBarItemSelectedIconAndTextColor, Color.WHITE, bottomBarFont)
            view.tabBarTopLineView.backgroundColor = bottomBarTopLineColor
        }
    }

    private fun updateLineUpTitle() {
        festival?.let { lineUpTab.setTitle(it.getLineUpTitleOrDefault(context)) }
    }

    /**
     * On the first call, the five child screens are created with the same festival f and kept for
     * the screen's lifetime. Later calls reuse them.
     */
    private fun setAsContent(selectedScreenId: Int, f: Festival) {
        if (allTabbarScreens.isEmpty() && festival != null) {
            allTabbarScreens.add(FestivalHomeScreen(f, cameFromDeeplink))
            allTabbarScreens.add(FestivalMediaScreen(f))
            allTabbarScreens.add(FestivalTimetableScreen(f))
            allTabbarScreens.add(FestivalArtistsScreen(f))
            allTabbarScreens.add(FestivalInfoScreen(f))
        }

        // This is a reference comparison, so tapping the tab already shown does nothing, and the
        // push-message handling below is also skipped.
        if (currentSelectedScreen != allTabbarScreens[selectedScreenId]) {
            // The old tab's view is detached, then the tab is paused and stopped, the reverse of
            // the start and resume order used for the new tab.
            currentSelectedScreen?.let {
                it.view.removeFromSuperView()
                it.onPause()
                it.onStop()
            }

            if (selectedScreenId in 0..4) {
                view.tabBarView.visibility = View.VISIBLE
                view.tabBarTopLineView.visibility = View.VISIBLE
                allTabbarScreens[selectedScreenId].let { nextScreen ->
                    currentSelectedScreen = nextScreen

                    view.toolbar?.visibility = View.GONE

                    // Hide the statusbar view
                    view.statusBarView.visibility = View.GONE

                    nextScreen.setNavigator(navigator)
                    nextScreen.setActivity(activity)

                    // A fresh view is built each time a tab is selected, because the old one was
                    // removed from the container. The container's current insets are applied at
                    // once so the status bar spacing is right before the next insets pass.
                    nextScreen.recreateView()
                    nextScreen.view.updateStatusBarView((navigator.container as InsetsScreenContainer).windowInsets)

                    nextScreen.onStart()
                    nextScreen.onResume()

                    view.containerView.addView(nextScreen.view)

                    logTabVisited(selectedScreenId)
                }
            }
            view.tabBarView.setItemCheckedWithId(selectedScreenId)

            // The flag is cleared first, so the push target opens only once, on the first tab
            // shown. Missing intent extras are read as empty strings.
            if (cameFromPushMessage) {
                cameFromPushMessage = false
                val secondaryType = activity.intent.extras?.getString("secondaryType", "") ?: ""
                val secondaryId = activity.intent.extras?.getString("secondaryId", "") ?: ""
                val secondaryScreenType = activity.intent.extras?.getString("secondaryScreenType", "") ?: ""

                if (secondaryType.isNotBlank() && secondaryId.isNotBlank()) {
                    // Example: secondaryType "Artist" with secondaryId "42" opens artist 42. An id
                    // of "abc" becomes -1 and nothing opens. An unknown type does nothing.
                    when (secondaryType.toLowerCase()) {
                        "artist" -> {
                            val artistId = secondaryId.toLongOrNull() ?: -1

                            if (artistId != -1L) {
                                navigator.navigateTo(FestivalArtistDetailScreen(artistId, festival!!.id, false))
                            }
                        }
                        "info" -> {
                            if (secondaryScreenType.isNotBlank()) {
                                // The text, text-image, fullscreen and location info types open
                                // the detail for that id. A map type opens the festival map. Any
                                // other type opens nothing.
                                if (FestivalInfo.typeIsText(secondaryScreenType) || FestivalInfo.typeIsTextImage(secondaryScreenType) || FestivalInfo.typeIsFullscreen(secondaryScreenType) || FestivalInfo.typeIsLocation(secondaryScreenType)) {
                                    val infoId = secondaryId.toLongOrNull() ?: -1

                                    if (infoId != -1L) {
                                        navigator.navigateTo(FestivalInfoDetailScreen(infoId, festival!!, false))
                                    }
                                }
                                else if (FestivalInfo.typeIsMap(secondaryScreenType)) {
                                    navigator.navigateTo(FestivalMapScreen(festival!!))
                                }
                            }
                        }
                        "media" -> {
                            // Only text or text-image media open a detail screen, and the id is
                            // passed on as a string.
                            if (secondaryScreenType.isNotBlank() && (FestivalMedia.isTypeText(secondaryScreenType) || FestivalMedia.isTypeTextImage(secondaryScreenType))) {
                                navigator.navigateTo(FestivalMediaDetailScreen(secondaryId, festival!!, false))
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The container gets bottom padding for whatever part of the bottom system inset the tab bar
     * does not cover. Example: inset 48 with a tab bar height of 56 gives -8, which becomes 0.
     * Inset 120 with height 56 gives padding 64.
     */
    override fun onWindowInsetsChanged(windowInsets: WindowInsets): WindowInsets {
        val newWindowInsets = super.onWindowInsetsChanged(windowInsets)
        // The child screen gets the insets as they arrived, not super's result.
        currentSelectedScreen?.view?.updateStatusBarView(windowInsets)

        var bottomPadding = 0

        if (newWindowInsets.systemWindowInsetBottom > 0) {
            val height = view.tabBarView.bottom - view.tabBarView.top
            bottomPadding = newWindowInsets.systemWindowInsetBottom - height
        }

        if (bottomPadding < 0) {
            bottomPadding = 0
        }

        view.containerView.bottomPadding = bottomPadding

        // The result is a copy with bottom 0 and left, top and right from the incoming insets,
        // rather than from super's result.
        return newWindowInsets.replaceSystemWindowInsets(windowInsets.systemWindowInsetLeft, windowInsets.systemWindowInsetTop, windowInsets.systemWindowInsetRight, 0)
    }

    /**
     * A festival stored by an earlier load makes the failure silent. Only when none is stored does
     * a dialog appear. The main app's dialog also offers cancel, which leaves the screen, while
     * the separate app's offers retry only.
     */
    private fun requestFailure(retry: () -> Unit) {
        setLoading(false)

        // The background is set only when the festival has just appeared, because viewCreated
        // already set it if the festival existed then.
        val festivalWasMissing = festival == null
        removeFestivalChangeListener()
        festival = realm.where(Festival::class.java).equalTo("id", festivalId).findFirst()
        setFestivalChangeListenerIfPossible()
        updateLineUpTitle()
        festival?.let { festival ->
            // If we have a festival we show everything anyway (if we can)
            if (festivalWasMissing) {
                view.backgroundImageView.setFestival(festival)
            }
        } ?: run {
            if (isMainTimeSquareApp()) {
                errorDialog = RequestManager.instance.showGenericRequestCancelOrRetryError(context, {
                    errorDialog = null
                    navigateBack()
                }, {
                    errorDialog = null
                    retry()
                })
            }
            else {
                errorDialog = RequestManager.instance.showRequestRetryError(context, {
                    errorDialog = null
                    retry()
                })
            }
        }
    }

    /**
     * At the root, the main app replaces the root with the dashboard going backward, and the
     * separate app does nothing.
     */
    private fun navigateBack() {
        if (navigator.atRoot()) {
            // Go to the dashboard
            if (isMainTimeSquareApp()) {
                navigator.navigateToNewRoot(DashboardScreen(), Direction.BACKWARD)
            }
        }
        else {
            navigator.goBack()
        }
    }

    /**
     * Callers can reach this from onStart, onResume and the deeplink panel, so the guard keeps
     * those from starting parallel requests.
     */
    internal fun requestFestival(fId: Long) {
        // Only start a request when none is running and no error dialog is shown
        if ((festivalRequest == null || festivalRequest?.state == BaseRequest.State.DONE) && !(errorDialog?.isShowing ?: false)) {
            setLoading(true)
            festivalRequest = FestivalDashboardRequest(RequestManager.instance, fId).also {
                it.setCallback(object : FestivalDashboardRequest.Callback {
                    // objectIsModified is not used. Every success goes on to load the design.
                    override fun onSuccess(objectIsModified: Boolean) {
                        // Set festival id from sharedpreferences if needed
                        if (!isMainTimeSquareApp() && festivalId <= 0) {
                            festivalId = sharedPreferences(context).separateAppFestivalId
                            logFestivalVisited()
                        }

                        // We need a designManager (if we don't have one) so we use the festival id to create one
                        createDesignManagerIfPossible()
                        requestDesign()
                    }

                    override fun onFailure() {
                        // The retry uses the festivalId field, not fId, so an id set by onSuccess
                        // is picked up.
                        requestFailure { requestFestival(festivalId) }
                    }
                })
                it.enqueue()
            }
        }
    }

    /**
     * The loader stays on through both requests. Success reloads the festival from Realm, as
     * requestFailure does, and shows content if no tab is shown yet.
     */
    internal fun requestDesign() {
        setLoading(true)

        designManager!!.load(
                {
                    setLoading(false)
                    val festivalWasMissing = festival == null
                    removeFestivalChangeListener()
                    festival = realm.where(Festival::class.java).equalTo("id", festivalId).findFirst()
                    setFestivalChangeListenerIfPossible()
                    updateLineUpTitle()
                    if (festival != null && festivalWasMissing) {
                        view.backgroundImageView.setFestival(festival!!)
                    }

                    if (currentSelectedScreen == null) {
                        showHomeOrReminder()
                    }

                    // This runs once, after the first successful design load, whether or not the
                    // deeplink panel has been dismissed by then.
                    if (deeplinkSettingsPending) {
                        deeplinkSettingsPending = false
                        val f = festival!!
                        f.setupDeeplinkSettings()

                        // The first callback clears the reference so onDestroy does not cancel a
                        // finished request. The second callback is empty.
                        pushRequest = FestivalPushRequest(RequestManager.instance, f, true,
                                { pushRequest = null },
                                { }).also { it.enqueue() }
                    }
                },
                { requestFailure { requestDesign() } }
        )
    }

    /**
     * Has three outcomes. On a first deeplink visit it resets the tooltip flag and shows the info
     * panel, whose button shows the home tab or requests the festival. Otherwise it shows the
     * first tab, resumes the current tab, or requests the festival when nothing is loaded.
     */
    private fun showHomeOrReminder() {
        if (cameFromDeeplink && !showDeeplinkInfo) {
            sharedPreferences(context).toolTipsAreShown = false
            showDeeplinkInfo = true

            view.deeplinkInfoLinearLayout.visibility = View.VISIBLE

            view.deeplinkInfoLinearLayout.buttonTextView.setOnClickListener {
                showDeeplinkInfo = false
                cameFromDeeplink = false

                view.deeplinkInfoLinearLayout.visibility = View.GONE

                val currentFestival = festival
                if (currentFestival == null) {
                    requestFestival(festivalId)
                }
                else {
                    setAsContent(SCREEN.HOME, currentFestival)
                    updateDesign()
                }
            }
        }
        else if (!showDeeplinkInfo) {
            view.deeplinkInfoLinearLayout.visibility = View.GONE

            if (currentSelectedScreen == null && festival != null) {
                // A launch from a local notification, per the intent extra, opens the timetable
                // tab instead of home.
                if ((context as AppCompatActivity).intent.getBooleanExtra("isLocalNotification",false)) {
                    setAsContent(SCREEN.TABLE, festival!!)
                    updateDesign()
                }
                else {
                    setAsContent(SCREEN.HOME, festival!!)
                    updateDesign()
                }
            }
            else if (currentSelectedScreen != null) {
                // onResume of this screen reaches the child screen's onResume through here.
                currentSelectedScreen!!.onResume()
            }
            else {
                requestFestival(festivalId)
            }
        }
    }

    /**
     * The default reads the selected tab. Nothing is logged while the tab bar is hidden, as it is
     * behind the loader or the deeplink panel.
     */
    private fun logTabVisited(selectedItemId: Int = view.tabBarView.selectedItemId) {
        if (view.tabBarView.visibility == View.VISIBLE) {
            when (selectedItemId) {
                SCREEN.HOME -> Analytics.logFestivalHomeScreenVisited(context, festival!!)
                SCREEN.MEDIA -> Analytics.logFestivalMediaScreenVisited(context, festival!!)
                SCREEN.TABLE -> Analytics.logFestivalTimetableScreenVisited(context, festival!!)
                SCREEN.LINE_UP -> Analytics.logFestivalLineupScreenVisited(context, festival!!)
                SCREEN.INFO -> Analytics.logFestivalInfoScreenVisited(context, festival!!)
            }
        }
    }

    /**
     * Counts a festival visit each time this is called, if the id is known.
     */
    fun appDidBecomeActive() {
        logFestivalVisited()
    }

    private fun logFestivalVisited() {
        if (festivalId > 0) {
            Analytics.logFestivalVisited(context, festivalId)
        }
    }

    /**
     * A request is made on every start to refresh the data. requestFestival's guard stops it from
     * overlapping one already running.
     */
    override fun onStart() {
        super.onStart()

        currentSelectedScreen?.onStart()

        requestFestival(festivalId)

        if (!firstOnStart) {
            logTabVisited()
        }

        firstOnStart = false

        activity.window.setEnableLightStatusBar(false)
    }

    override fun onResume() {
        super.onResume()

        showHomeOrReminder()
    }

    /**
     * The child pauses before this screen and stops after it, the mirror image of onStart and
     * onResume.
     */
    override fun onPause() {
        currentSelectedScreen?.onPause()
        super.onPause()
    }

    override fun onStop() {
        super.onStop()

        currentSelectedScreen?.onStop()
    }

    /**
     * Every child screen that was created is destroyed, including tabs that are not shown. The
     * change listener is removed before realm.close(), while the Realm is still open.
     */
    override fun onDestroy() {
        super.onDestroy()

        pushRequest?.cancelRequest()

        for (screen in allTabbarScreens) {
            screen.onDestroy()
        }

        view.backgroundImageView.setFestival(null)
        removeFestivalChangeListener()
        realm.close()
        festivalRequest?.cancelRequest()

        designManager?.removeUpdateListener(this)
    }

    /**
     * The loader is shown only when neither a tab nor a festival is there to display. Hiding it
     * always runs.
     */
    private fun showLoader() {
        if (currentSelectedScreen == null && festival == null) {
            view.progressWheel.spin()
            view.progressWheel.visibility = View.VISIBLE
        }
    }

    private fun hideLoader() {
        view.progressWheel.stopSpinning()
        view.progressWheel.visibility = View.GONE
    }
}
