/*
 * Hosts a venue's four-tab area: it reads the venue from the local Realm, refreshes it over the
 * network, and swaps one child tab screen at a time into its container. The tabs are built on
 * first selection, and every lifecycle call (start, resume, pause, stop, destroy) is forwarded to
 * the current tab. showHomeOrReminder chooses between the deeplink info panel, resuming the
 * current tab, or picking a first tab. If no venue is cached, it falls back to requestVenue, whose
 * success callback re-reads Realm and calls showHomeOrReminder again. A launch from a push message
 * opens one detail screen, read from intent extras, after the first tab is shown.
 */
package com.selvalia.timesquare.screens.venue.tabbar

import android.app.Dialog
import android.graphics.Color
import android.view.View
import android.view.WindowInsets
import androidx.appcompat.app.AppCompatActivity
import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.InsetsScreenContainer
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.extensions.obtainVenueSettings
import com.selvalia.timesquare.extensions.setToolTipsAreShown
import com.selvalia.timesquare.models.realm.venue.Venue
import com.selvalia.timesquare.models.realm.venue.VenueInfo
import com.selvalia.timesquare.models.realm.venue.VenueMedia
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.BaseRequest
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.screens.dashboard.DashboardScreen
import com.selvalia.timesquare.screens.venue.event.VenueEventDetailScreen
import com.selvalia.timesquare.screens.venue.event.VenueEventScreen
import com.selvalia.timesquare.screens.venue.home.VenueHomeScreen
import com.selvalia.timesquare.screens.venue.home.VenuePushRequest
import com.selvalia.timesquare.screens.venue.info.VenueInfoDetailScreen
import com.selvalia.timesquare.screens.venue.info.VenueInfoScreen
import com.selvalia.timesquare.screens.venue.media.VenueMediaDetailScreen
import com.selvalia.timesquare.screens.venue.media.VenueMediaScreen
import com.selvalia.timesquare.utils.Analytics
import io.realm.Realm
import nl.kevinvanmierlo.viewnavigation.Direction
import nl.selvalia.selvalia_extensions.drawable
import nl.selvalia.selvalia_extensions.removeFromSuperView
import nl.selvalia.selvalia_extensions.sharedPreferences
import org.jetbrains.anko.bottomPadding

/**
 * The parameter defaults allow construction with no arguments. The two flags are vars because they
 * are consumed: cameFromPushMessage is cleared in setAsContent, and cameFromDeeplink is cleared
 * when the info panel's button is tapped.
 */
class VenueAppScreen(
        var venueId: Long = -1L,
        var cameFromDeeplink: Boolean = false,
        var cameFromPushMessage: Boolean = false) :
        BaseScreen<VenueAppScreenView>() {

    /**
     * The tab whose view sits in containerView. It stays null until setAsContent first runs with a
     * venue, and showLoader, showHomeOrReminder and onSuccess use that null to mean nothing is
     * shown yet.
     */
    private var currentSelectedScreen: BaseScreen<*>? = null
    /**
     * Makes the first onStart skip tab logging, because setAsContent already logs the tab it first
     * shows.
     */
    private var firstOnStart = true

    /**
     * Opened when the screen is constructed and closed in onDestroy; the venue queries and the
     * push callback all use this instance.
     */
    internal val realm: Realm = defaultRealm()
    /**
     * Read once using the constructor's venueId, so it is null when the venue is not cached yet.
     * Both request callbacks replace it with a fresh query.
     */
    internal var venue: Venue? = realm.where(Venue::class.java).equalTo("id", venueId).findFirst()

    /**
     * Non-null while the cancel-or-retry dialog exists; both dialog buttons reset it before acting
     * so that requestVenue's guard lets the next call through.
     */
    internal var errorDialog: Dialog? = null

    /**
     * True while the deeplink panel is up, so repeated showHomeOrReminder calls neither show the
     * panel again nor pick a tab behind it.
     */
    private var showDeeplinkInfo = false
    // Cleared once the deeplink settings ran, not by the panel's OK, which may come before the first load.
    private var deeplinkSettingsPending = cameFromDeeplink
    /**
     * Lets setLoading react only to real changes.
     */
    private var isLoading = false
    /**
     * Kept so its state can block overlapping requests and so onDestroy can cancel it.
     */
    private var venueRequest: VenueDashboardRequest? = null
    /**
     * Kept only so onDestroy can cancel the subscription request.
     */
    private var pushRequest: VenuePushRequest? = null

    // Define object for all tab screen IDs
    object SCREEN {
        /**
         * These ids are tab item ids and also indexes into allTabbarScreens, so the order of the
         * adds in setAsContent must match: HOME 0, MEDIA 1, LINE_UP 2, INFO 3.
         */
        const val HOME: Int = 0
        const val MEDIA: Int = 1
        const val LINE_UP: Int = 2
        const val INFO: Int = 3
    }

    // All the tab screen objects
    private val allTabbarScreens = ArrayList<BaseScreen<*>>()

    /**
     * Only a transition calls showLoader or hideLoader, so a second setLoading(true) does not
     * restart the wheel.
     */
    private fun setLoading(value: Boolean) {
        if (isLoading != value) {
            isLoading = value
            if (isLoading) showLoader() else hideLoader()
        }
    }

    override fun createView(): VenueAppScreenView = VenueAppScreenView(context)

    /**
     * Builds the toolbar and the tab items first, because showHomeOrReminder at the end may
     * already call setAsContent, which needs the tab bar.
     */
    override fun viewCreated() {
        super.viewCreated()

        setupToolbar(showHomeButton = true, title = "")

        // Set the starting home icon in the left side of the toolbar
        view.toolbar?.navigationIcon = context.drawable(R.drawable.ic_home_btn)

        // OnClick - Make action when home button is clicked in the left side of the toolbar.
        view.toolbar?.setNavigationOnClickListener {
            // Leaves the venue area, either back to the dashboard or to the previous screen.
            navigateBack()
        }

        /**
         * Setup tabbar
         */
        view.tabBarView.visibility = View.GONE

        // Add the tab items
        view.tabBarView.addItem(SCREEN.HOME).apply {
            // All four items use the same white and venueYellow pair for title and icon; only the
            // title text and the icon pair differ.
            setTitleRes(R.string.venue_tab_home)
            setTitleColor(Color.WHITE, context.getColor(R.color.venueYellow))
            setIconTintList(Color.WHITE, context.getColor(R.color.venueYellow))
            setIconImage(R.drawable.ic_bottombar_venuetent_outline, R.drawable.ic_bottombar_venuetent)
        }
        view.tabBarView.addItem(SCREEN.MEDIA).apply {
            setTitleRes(R.string.venue_tab_media)
            setTitleColor(Color.WHITE, context.getColor(R.color.venueYellow))
            setIconTintList(Color.WHITE, context.getColor(R.color.venueYellow))
            setIconImage(R.drawable.ic_bottombar_media_outline, R.drawable.ic_bottombar_media)
        }
        view.tabBarView.addItem(SCREEN.LINE_UP).apply {
            setTitleRes(R.string.venue_tab_events)
            setTitleColor(Color.WHITE, context.getColor(R.color.venueYellow))
            setIconTintList(Color.WHITE, context.getColor(R.color.venueYellow))
            setIconImage(R.drawable.ic_bottombar_lineup_outline, R.drawable.ic_bottombar_lineup)
        }
        view.tabBarView.addItem(SCREEN.INFO).apply {
            setTitleRes(R.string.venue_tab_info)
            setTitleColor(Color.WHITE, context.getColor(R.color.venueYellow))
            setIconTintList(Color.WHITE, context.getColor(R.color.venueYellow))
            setIconImage(R.drawable.ic_bottombar_info_outline, R.drawable.ic_bottombar_info)
        }
        // Taps do nothing while venue is null, because the tab screens are built from a venue.
        view.tabBarView.onItemClickListener = { screenId ->
            // Switch out the view located in the container view
            venue?.let {
                setAsContent(screenId, it)
            }
        }

        // When no venue is cached yet, the request callbacks set the background once the venue
        // appears.
        venue?.let {
            view.backgroundImageView.setVenue(it)
        }

        if (cameFromDeeplink) {
            // A deeplink visit is logged in addition to the ordinary visit below.
            Analytics.logVenueDeeplinkVisited(context, venueId)
        }

        Analytics.logVenueVisited(context, venueId)

        showHomeOrReminder()
    }

    private fun setAsContent(
            selectedScreenId: Int,
            currentVenue: Venue
    ) {

        // The tabs are built once, from the venue passed in, and reused after that; the add order
        // must follow the SCREEN ids.
        if (allTabbarScreens.size == 0 && venue != null) {
            allTabbarScreens.add(VenueHomeScreen(currentVenue, cameFromDeeplink))
            allTabbarScreens.add(VenueMediaScreen(currentVenue))
            allTabbarScreens.add(VenueEventScreen(currentVenue))
            allTabbarScreens.add(VenueInfoScreen(currentVenue))
        }

        // Selecting the tab already shown does nothing, and push-message handling lives inside
        // this branch too. On the first call currentSelectedScreen is null, so even HOME passes.
        if (currentSelectedScreen != allTabbarScreens[selectedScreenId]) {
            // Remove and stop the old screen
            currentSelectedScreen?.let { oldScreen ->
                oldScreen.view.removeFromSuperView()
                // The old tab is paused before it is stopped, the reverse of the start-then-resume
                // order used for the new tab.
                oldScreen.onPause()
                oldScreen.onStop()
            }

            // Only the four tab ids put a screen in the container and make the tab bar visible.
            if (selectedScreenId in 0..3) {
                // Show the tabbar view
                view.tabBarView.visibility = View.VISIBLE

                // Get the new screen
                val newScreen = allTabbarScreens[selectedScreenId]
                // The navigator and activity are handed over before recreateView, so the new view
                // is built with them in place.
                currentSelectedScreen = newScreen
                // Setup the new screen view
                view.toolbar?.visibility = View.GONE

                // Setup statusbar
                view.statusBarView.visibility = View.GONE

                // Setup + transfer navigator to view
                newScreen.setNavigator(navigator)

                // Setup + transfer activity to view
                newScreen.setActivity(activity)

                // Recreate and start new
                newScreen.recreateView()

                // Add inset information to status bar
                newScreen.view.updateStatusBarView((navigator.container as InsetsScreenContainer).windowInsets)

                // Started and resumed after its view exists and has its insets, then added to the
                // container.
                newScreen.onStart()
                newScreen.onResume()

                // Add the new view
                view.containerView.addView(newScreen.view)

                // Log
                logTabVisited(selectedScreenId)
            }

            // Change tab select
            view.tabBarView.setItemCheckedWithId(selectedScreenId)
            if (cameFromPushMessage) {
                // Cleared before the extras are read, so later tab switches never open the detail
                // screen again.
                cameFromPushMessage = false
                // A missing extra becomes an empty string, and the blank checks below then skip
                // navigation.
                val type = activity.intent.extras?.getString("secondaryType", "") ?: ""
                val typeId = activity.intent.extras?.getString("secondaryId", "") ?: ""
                val subType = activity.intent.extras?.getString("secondaryScreenType", "") ?: ""
                if (!type.isBlank() && !typeId.isBlank()) {
                    // Lowercased first, so "Event" and "event" both match; any other type opens
                    // nothing.
                    when (type.toLowerCase()) {
                        "media" -> {
                            // Media opens only for the text or text-image subtypes, and the id is
                            // passed on as a string.
                            if (!subType.isBlank() && (VenueMedia.isTypeText(subType) || VenueMedia.isTypeTextImage(subType))) {
                                navigator.navigateTo(VenueMediaDetailScreen(typeId, venue!!, false))
                            }
                        }
                        "event" -> {
                            // The event id must parse as a Long; a non-numeric id gives -1 and no
                            // navigation.
                            val eventId = typeId.toLongOrNull() ?: -1L
                            if (eventId != -1L) {
                                navigator.navigateTo(VenueEventDetailScreen(eventId, venue!!.id, false))
                            }
                        }
                        "info" -> {
                            // Info needs one of four subtypes and a numeric id; for example,
                            // subtype set but id "abc" gives -1 and nothing opens.
                            if (!subType.isBlank() && (VenueInfo.typeIsText(subType) || VenueInfo.typeIsTextImage(subType) || VenueInfo.typeIsFullscreen(subType) || VenueInfo.typeIsLocation(subType))) {
                                val postId = typeId.toLongOrNull() ?: -1L
                                if (postId != -1L) {
                                    navigator.navigateTo(VenueInfoDetailScreen(postId, venue!!, false))
                                }
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Gives the current tab the raw insets for its status bar view and pads the container by
     * whatever part of the bottom inset the tab bar does not cover.
     */
    override fun onWindowInsetsChanged(windowInsets: WindowInsets): WindowInsets {
        val insets = super.onWindowInsetsChanged(windowInsets)

        currentSelectedScreen?.let { screen ->
            screen.view.updateStatusBarView(windowInsets)
        }

        // For example, a 150 px bottom inset with a 140 px tall tab bar gives 10 px of padding,
        // while a 100 px inset gives -40, which is clamped to 0.
        val bottomPaddingToAdd = if (insets.systemWindowInsetBottom > 0) {
            val tabbarHeight = view.tabBarView.bottom - view.tabBarView.top
            insets.systemWindowInsetBottom - tabbarHeight
        } else {
            0
        }

        view.containerView.bottomPadding = if (bottomPaddingToAdd < 0) 0 else bottomPaddingToAdd
        // The bottom inset is returned as 0, so it is used up here and nothing after this applies
        // it again.
        return insets.replaceSystemWindowInsets(
                windowInsets.systemWindowInsetLeft,
                windowInsets.systemWindowInsetTop,
                windowInsets.systemWindowInsetRight,
                0)
    }

    /**
     * Fetches the venue. On success it can start content and the deeplink push subscription; on
     * failure with nothing cached it shows a retry dialog.
     */
    internal fun requestVenue(requestedVenueId: Long) {
        // Skip while a request is still running or the error dialog is showing
        if ((venueRequest != null && venueRequest?.state != BaseRequest.State.DONE) || errorDialog?.isShowing == true) {
            // While the dialog is showing, a new fetch can only come from its retry button.
            return
        }

        // The loader becomes visible only when no tab is shown and no venue is cached.
        setLoading(true)

        venueRequest = VenueDashboardRequest(RequestManager.getInstance(), venueId = requestedVenueId).apply {
            callback = object : VenueDashboardRequest.Callback {
                override fun onSuccess(isModified: Boolean) {
                    setLoading(false)

                    // Checked before the re-query so the background is set only the first time a
                    // venue appears.
                    val isVenueNull = venue == null
                    venue = realm.where(Venue::class.java).equalTo("id", venueId).findFirst()
                    if (venue != null && isVenueNull) {
                        view.backgroundImageView.setVenue(venue!!)
                    }
                    // Covers a start with no cached venue: now that the venue may exist, a tab can
                    // be chosen. If the deeplink panel is up, showHomeOrReminder changes nothing.
                    if (currentSelectedScreen == null) {
                        showHomeOrReminder()
                    }

                    // Activate notify with a push message request. the callbacks control the button states by changing in realm: VenueSettings.setPushEnable
                    if (deeplinkSettingsPending) {
                        // Cleared before the work runs, so a later success does not subscribe
                        // again.
                        deeplinkSettingsPending = false
                        venue!!.setupDeeplinkSettings()
                        pushRequest = VenuePushRequest(RequestManager.getInstance(), venue = venue!!, subscribeForPush = true, callbackSuccess = {
                            val settings = this@VenueAppScreen.realm.obtainVenueSettings(venue!!.id)
                            this@VenueAppScreen.realm.beginTransaction()
                            settings.setPushEnable(true)
                            this@VenueAppScreen.realm.commitTransaction()
                        }, callbackFailure = {})
                                .apply {
                                    // On success, the callback stores the push-enabled flag in
                                    // Realm inside a transaction.
                                    enqueue()
                                }
                    }
                }

                // Showing the cached venue is enough after a failure; the dialog appears only when
                // Realm has no venue at all.
                override fun onFailure() {
                    setLoading(false)
                    val isVenueNull = venue == null
                    venue = realm.where(Venue::class.java).equalTo("id", venueId).findFirst()
                    if (venue == null) {
                        errorDialog = RequestManager.getInstance().showGenericRequestCancelOrRetryError(
                                context,
                                {
                                    errorDialog = null
                                    navigateBack()
                                },
                                {
                                    errorDialog = null
                                    // Retries with the same id; errorDialog was cleared first so
                                    // the guard allows it.
                                    requestVenue(venueId)
                                })
                    } else if (venue != null && isVenueNull) {
                        view.backgroundImageView.setVenue(venue!!)
                    }
                }
            }
        }

        // Enqueued only after the callback is attached, so no result is missed.
        venueRequest!!.enqueue()
    }

    internal fun navigateBack() {
        // Navigate back to root or go back currently there.

        if (navigator.atRoot()) {
            // At the root there is nothing to go back to, so the dashboard becomes the new root,
            // using a backward transition.
            navigator.navigateToNewRoot(DashboardScreen(), Direction.BACKWARD)
        } else {
            navigator.goBack()
        }
    }

    /**
     * Called from viewCreated, onResume and a successful request, so each branch must be safe to
     * run more than once.
     */
    private fun showHomeOrReminder() {
        // On the first deeplink pass, tooltips are turned back on and the panel is shown; a tab is
        // chosen only when its button is tapped.
        if (cameFromDeeplink && !showDeeplinkInfo) {
            // Note: Enable tooltips and info.
            context.sharedPreferences().setToolTipsAreShown(false)

            // Show deeplink info
            showDeeplinkInfo = true
            view.deeplinkInfoLinearLayout.visibility = View.VISIBLE
            view.deeplinkInfoLinearLayout.buttonTextView.setOnClickListener {
                showDeeplinkInfo = false
                // Clearing both flags sends every later call down the normal branch.
                cameFromDeeplink = false

                view.deeplinkInfoLinearLayout.visibility = View.GONE

                // Show start or venue
                venue?.let {
                    setAsContent(SCREEN.HOME, it)

                } ?: run {
                    requestVenue(venueId)
                }
            }
        } else if (!showDeeplinkInfo) {
            view.deeplinkInfoLinearLayout.visibility = View.GONE
            // An existing tab is only resumed; this path is reached through this screen's own
            // onResume.
            currentSelectedScreen?.let { screen ->
                screen.onResume()
            } ?: run {
                venue?.let {
                    // A launch from a local notification opens the line-up tab instead of home.
                    if ((context as AppCompatActivity).intent.getBooleanExtra("isLocalNotification", false)) {
                        setAsContent(SCREEN.LINE_UP, it)
                    } else {
                        setAsContent(SCREEN.HOME, it)
                    }
                } ?: run {
                    requestVenue(venueId)
                }
            }
        }
    }

    /**
     * The default argument reads the selected item. Nothing is logged until a tab has made the tab
     * bar visible.
     */
    private fun logTabVisited(selectedItemId: Int = view.tabBarView.selectedItemId) {
        if (view.tabBarView.visibility == View.VISIBLE) {
            when (selectedItemId) {
                SCREEN.HOME -> Analytics.logVenueHomeScreenVisited(context, venue!!)
                SCREEN.MEDIA -> Analytics.logVenueMediaScreenVisited(context, venue!!)
                SCREEN.LINE_UP -> Analytics.logVenueLineupScreenVisited(context, venue!!)
                SCREEN.INFO -> Analytics.logVenueInfoScreenVisited(context, venue!!)
            }
        }
    }

    /**
     * Logs the venue visit again when the app comes back to the foreground.
     */
    fun appDidBecomeActive() {
        Analytics.logVenueVisited(context, venueId)
    }

    override fun onStart() {
        super.onStart()

        // The venue is fetched again on every start, so returning to the screen picks up server
        // changes.
        currentSelectedScreen?.onStart()
        requestVenue(venueId)

        // Log visit since user will navigate here
        if (!firstOnStart) {
            logTabVisited()
        }
        // Set after the check, so only the very first start skips logging.
        firstOnStart = false
    }

    override fun onResume() {
        super.onResume()

        // Either resumes the current tab or, if none exists yet, tries again to show content.
        showHomeOrReminder()
    }

    override fun onPause() {
        // The child is paused before this screen, while onStop below stops this screen first and
        // then the child.
        currentSelectedScreen?.onPause()

        super.onPause()
    }

    override fun onStop() {
        super.onStop()
        currentSelectedScreen?.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Every tab that was built is destroyed, not just the current one, then the background is
        // cleared and Realm is closed.
        pushRequest?.cancelRequest()
        allTabbarScreens.forEach {
            it.onDestroy()
        }
        view.backgroundImageView.setVenue(null)
        realm.close()

        // Cancel request
        venueRequest?.cancelRequest()
    }

    /**
     * Feedback is shown only when nothing is on screen yet; refreshes behind a visible tab run
     * without the wheel.
     */
    private fun showLoader() {
        // Only give feedback if no screen is yet shown
        if (currentSelectedScreen == null && venue == null) {
            view.progressWheel.spin()
            view.progressWheel.visibility = View.VISIBLE
        }
    }

    private fun hideLoader() {
        // Always stops and hides the wheel, even if showLoader never showed it.
        view.progressWheel.stopSpinning()
        view.progressWheel.visibility = View.GONE
    }
}
