/*
 * Shows one artist as five tab screens under a bottom tab bar. The artist comes from the local
 * Realm and is refreshed through ArtistDashboardRequest. viewCreated builds the tab items and
 * calls showHomeOrReminder, which does one of three things: shows the deeplink info panel, picks
 * the first tab, or requests the artist. setAsContent creates the child screens lazily and drives
 * their lifecycle by hand; after that the host passes its own onStart, onResume, onPause and
 * onStop calls on to the selected child. The artist, currentSelectedScreen and the deeplink flags
 * are shared by these paths, and the Realm opened at construction is closed in onDestroy.
 */
package com.selvalia.timesquare.screens.artist.tabbar

import android.app.Dialog
import android.graphics.Color
import android.view.View
import android.view.WindowInsets
import androidx.appcompat.app.AppCompatActivity
import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.InsetsScreenContainer
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.extensions.obtainArtistSettings
import com.selvalia.timesquare.extensions.setToolTipsAreShown
import com.selvalia.timesquare.models.realm.artist.Artist
import com.selvalia.timesquare.models.realm.artist.ArtistInfo
import com.selvalia.timesquare.models.realm.artist.ArtistMedia
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.BaseRequest
import com.selvalia.timesquare.screens.artist.event.ArtistEventScreen
import com.selvalia.timesquare.screens.artist.home.ArtistHomeScreen
import com.selvalia.timesquare.screens.artist.home.ArtistPushRequest
import com.selvalia.timesquare.screens.artist.info.ArtistInfoDetailScreen
import com.selvalia.timesquare.screens.artist.info.ArtistInfoScreen
import com.selvalia.timesquare.screens.artist.media.ArtistMediaDetailScreen
import com.selvalia.timesquare.screens.artist.media.ArtistMediaScreen
import com.selvalia.timesquare.screens.artist.shop.ArtistShopScreen
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.screens.dashboard.DashboardScreen
import com.selvalia.timesquare.utils.Analytics
import nl.kevinvanmierlo.viewnavigation.Direction
import nl.selvalia.selvalia_extensions.drawable
import nl.selvalia.selvalia_extensions.removeFromSuperView
import nl.selvalia.selvalia_extensions.sharedPreferences
import org.jetbrains.anko.bottomPadding
import java.util.Locale

/**
 * artistId defaults to -1; every Realm lookup and request in this class uses it as given.
 */
class ArtistAppScreen(var artistId: Long = -1, var cameFromDeeplink: Boolean = false, var cameFromPushMessage: Boolean = false): BaseScreen<ArtistAppScreenView>() {

    internal val realm = defaultRealm()
    /**
     * Looked up once at construction, so it is null when the artist is not cached yet; the request
     * callbacks fill it in later.
     */
    internal var artist: Artist? = realm.where(Artist::class.java).equalTo("id", artistId).findFirst()
    private var currentSelectedScreen: BaseScreen<*>? = null
    /**
     * onStart logs the current tab only from its second call on, because setAsContent already logs
     * a tab the first time it is shown.
     */
    private var firstOnStart = true
    /**
     * True while the deeplink info panel is visible; in that state showHomeOrReminder neither
     * picks a tab nor requests.
     */
    private var showDeeplinkInfo = false
    // Cleared once the deeplink settings ran, not by the panel's OK, which may come before the first load.
    private var deeplinkSettingsPending = cameFromDeeplink
    /**
     * The setter only acts on a real change, so setting true twice does not restart the loader.
     */
    private var isLoading = false
    set(value) {
        if (field != value) {
            field = value
            if (field) {
                showLoader()
            } else {
                hideLoader()
            }
        }
    }

    /**
     * These values are both the tab item ids and the indexes into allTabbarScreens, so they must
     * match the order the screens are added in setAsContent.
     */
    object SCREEN {
        const val NEWS = 0
        const val MEDIA = 1
        const val EVENTS = 2
        const val SHOP = 3
        const val INFO = 4
    }

    /**
     * Filled once by setAsContent and destroyed all together in onDestroy.
     */
    private val allTabbarScreens = mutableListOf<BaseScreen<*>>()
    private var artistRequest: ArtistDashboardRequest? = null
    private var pushRequest: ArtistPushRequest? = null

    internal var errorDialog: Dialog? = null

    override fun createView() = ArtistAppScreenView(context)

    override fun viewCreated() {
        super.viewCreated()
        setupToolbar(true, "")
        view.toolbar?.setNavigationIcon(context.drawable(R.drawable.ic_home_btn))
        view.toolbar?.setNavigationOnClickListener { navigateBack() }

        // The tab bar and its divider stay hidden until setAsContent shows a tab.
        view.tabBarView.visibility = View.GONE
        view.tabBarDividerView.visibility = View.GONE

        view.tabBarView.addItem(SCREEN.NEWS).apply {
            setTitleRes(R.string.artist_tab_home)
            setTitleColor(Color.WHITE, context.getColor(R.color.artistYellow))
            setIconTintList(Color.WHITE, context.getColor(R.color.artistYellow))
            setIconImage(R.drawable.ic_bottombar_microphone_outline, R.drawable.ic_bottombar_microphone)
        }
        view.tabBarView.addItem(SCREEN.MEDIA).apply {
            setTitleRes(R.string.artist_tab_media)
            setTitleColor(Color.WHITE, context.getColor(R.color.artistYellow))
            setIconTintList(Color.WHITE, context.getColor(R.color.artistYellow))
            setIconImage(R.drawable.ic_bottombar_media_outline, R.drawable.ic_bottombar_media)
        }
        view.tabBarView.addItem(SCREEN.EVENTS).apply {
            setTitleRes(R.string.artist_tab_events)
            setTitleColor(Color.WHITE, context.getColor(R.color.artistYellow))
            setIconTintList(Color.WHITE, context.getColor(R.color.artistYellow))
            setIconImage(R.drawable.ic_bottombar_live, R.drawable.ic_bottombar_live)
        }
        view.tabBarView.addItem(SCREEN.SHOP).apply {
            setTitleRes(R.string.artist_tab_shop)
            setTitleColor(Color.WHITE, context.getColor(R.color.artistYellow))
            setIconTintList(Color.WHITE, context.getColor(R.color.artistYellow))
            setIconImage(R.drawable.ic_bottombar_shop, R.drawable.ic_bottombar_shop)
        }
        view.tabBarView.addItem(SCREEN.INFO).apply {
            setTitleRes(R.string.artist_tab_info)
            setTitleColor(Color.WHITE, context.getColor(R.color.artistYellow))
            setIconTintList(Color.WHITE, context.getColor(R.color.artistYellow))
            setIconImage(R.drawable.ic_bottombar_info_outline, R.drawable.ic_bottombar_info)
        }

        // Tab clicks are ignored until an artist has been loaded.
        view.tabBarView.setOnItemClickListener { itemId -> if (artist != null) setAsContent(itemId, artist!!) }

        artist?.let { view.backgroundImageView.artist = it }

        if (cameFromDeeplink) Analytics.logArtistDeeplinkVisited(context, artistId)
        Analytics.logArtistVisited(context, artistId)

        showHomeOrReminder()
    }

    private fun setAsContent(selectedScreenId: Int, artist: Artist) {

        // Lazy creation on the first call; all five screens keep the artist instance passed in
        // that call.
        if (allTabbarScreens.size == 0 && this.artist != null) {
            allTabbarScreens += ArtistHomeScreen(artist, cameFromDeeplink)
            allTabbarScreens += ArtistMediaScreen(artist)
            allTabbarScreens += ArtistEventScreen(artist)
            allTabbarScreens += ArtistShopScreen(artist)
            allTabbarScreens += ArtistInfoScreen(artist)
        }

        // Selecting the tab that is already shown does nothing, and that includes the push message
        // handling below.
        if (currentSelectedScreen != allTabbarScreens[selectedScreenId]) {
            // The old screen is detached first and then paused and stopped, in the order a normal
            // screen would get.
            currentSelectedScreen?.let { oldScreen ->
                (oldScreen.view as View).removeFromSuperView()
                oldScreen.onPause()
                oldScreen.onStop()
            }
            if (selectedScreenId in 0..4) {
                view.tabBarView.visibility = View.VISIBLE
                view.tabBarDividerView.visibility = View.VISIBLE
                currentSelectedScreen = allTabbarScreens[selectedScreenId]
                // While a tab is shown, the host's toolbar and status bar view are hidden; the
                // child's own view gets the insets through updateStatusBarView.
                view.toolbar?.visibility = View.GONE
                view.statusBarView.visibility = View.GONE
                currentSelectedScreen!!.setNavigator(navigator)
                currentSelectedScreen!!.setActivity(activity)
                currentSelectedScreen!!.recreateView()
                // The child's view is freshly recreated and missed the earlier inset dispatch, so
                // it is handed the container's current insets; this cast requires the navigator's
                // container to be an InsetsScreenContainer.
                currentSelectedScreen!!.view.updateStatusBarView((navigator.container as InsetsScreenContainer).windowInsets)
                // The child is started and resumed before its view is added to the container.
                currentSelectedScreen!!.onStart()
                currentSelectedScreen!!.onResume()
                view.containerView.addView(currentSelectedScreen!!.view as View)

                logTabVisited(selectedScreenId)
            }

            view.tabBarView.setItemCheckedWithId(selectedScreenId)

            // The push extras are handled once: the flag is cleared here, so later tab switches do
            // not open the detail screen again.
            if (cameFromPushMessage) {
                cameFromPushMessage = false

                val secondaryType = activity.intent.extras?.getString("secondaryType", "") ?: ""
                val secondaryId = activity.intent.extras?.getString("secondaryId", "") ?: ""
                val secondaryScreenType = activity.intent.extras?.getString("secondaryScreenType", "") ?: ""

                // Both type and id must be non-blank; the type is matched case-insensitively using
                // Locale.ROOT.
                if ((!secondaryType.isBlank()) && (!secondaryId.isBlank())) {
                    when (secondaryType.toLowerCase(Locale.ROOT)) {
                        "media" -> {
                            // Only the text and text-image media types open a detail screen, and
                            // the media id is passed as the raw string.
                            if (!secondaryScreenType.isBlank() && (ArtistMedia.isTypeText(secondaryScreenType) || ArtistMedia.isTypeTextImage(secondaryScreenType))) {
                                navigator.navigateTo(ArtistMediaDetailScreen(artistMediaId = secondaryId, artist = this.artist!!, useBackup = false))
                            }
                        }
                        "event" -> {

                        }
                        "info" -> {
                            if (!secondaryScreenType.isBlank() && (ArtistInfo.typeIsText(secondaryScreenType) || ArtistInfo.typeIsTextImage(secondaryScreenType) || ArtistInfo.typeIsFullscreen(secondaryScreenType) || ArtistInfo.typeIsLocation(secondaryScreenType))) {
                                // The info id must parse as a Long: "42" becomes 42 and opens the
                                // detail screen, while "abc" becomes -1 and nothing opens.
                                val id = secondaryId.toLongOrNull() ?: -1L

                                if (id != -1L) {
                                    navigator.navigateTo(ArtistInfoDetailScreen(id, artist = this.artist!!, useBackup = false))
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Consumes the bottom inset for the tab bar and pads the content only by whatever inset is
     * left beyond the tab bar's height.
     */
    override fun onWindowInsetsChanged(windowInsets: WindowInsets): WindowInsets {
        val insets = super.onWindowInsetsChanged(windowInsets)
        currentSelectedScreen?.view?.updateStatusBarView(windowInsets)

        var bottom = 0
        if (insets.systemWindowInsetBottom > 0) {
            // Example: a bottom inset of 126 with a tab bar 56 high gives a padding of 70; an
            // inset of 40 gives -14, which is then clamped to 0.
            val tabBarViewHeight = view.tabBarView.bottom - view.tabBarView.top
            bottom = insets.systemWindowInsetBottom - tabBarViewHeight
        }
        if (bottom < 0) bottom = 0

        view.containerView.bottomPadding = bottom

        // The bottom inset is reported as 0 to the caller, and left, top and right come from the
        // original insets.
        return insets.replaceSystemWindowInsets(windowInsets.systemWindowInsetLeft, windowInsets.systemWindowInsetTop, windowInsets.systemWindowInsetRight, 0)
    }

    internal fun requestArtist(artistId: Long) {
        // Returns without requesting while an earlier request is still not DONE or the error
        // dialog is showing, so taps and lifecycle calls cannot stack requests.
        if ((artistRequest != null && artistRequest!!.state != BaseRequest.State.DONE) || errorDialog?.isShowing == true) return
        isLoading = true

        artistRequest = ArtistDashboardRequest(RequestManager.getInstance(), artistId).apply {
            setCallback(object : ArtistDashboardRequest.Callback {
                override fun onSuccess(isModified: Boolean) {
                    isLoading = false

                    // Remembered so the background image is set only when the artist first shows
                    // up, not on every refresh.
                    val wasNull = artist == null

                    artist = realm.where(Artist::class.java).equalTo("id", artistId).findFirst()

                    if (artist != null && wasNull) view.backgroundImageView.artist = artist

                    // Nothing is shown yet, so the choice between the deeplink panel and a tab is
                    // made again now that the artist may exist.
                    if (currentSelectedScreen == null) showHomeOrReminder()

                    // Runs once per host, after the first successful load of a deeplinked artist.
                    // The push request's success sets pushEnable inside a Realm transaction, and
                    // its failure is ignored.
                    if (deeplinkSettingsPending) {
                        deeplinkSettingsPending = false
                        artist!!.setupDeeplinkSettings()
                        pushRequest = ArtistPushRequest(
                            RequestManager.getInstance(),
                            artist!!,
                            true,
                            {
                                val artistSettings = realm.obtainArtistSettings(artist!!.id)
                                realm.beginTransaction()
                                artistSettings.pushEnable = true
                                realm.commitTransaction()
                            },
                            {
                                // Silence
                            }
                        )
                        pushRequest!!.enqueue()
                    }
                }

                // On failure the cached artist is used when there is one. Otherwise a
                // cancel-or-retry dialog is shown, and it blocks requestArtist until one of its
                // two actions clears errorDialog.
                override fun onFailure() {
                    isLoading = false
                    val wasNull = artist == null
                    artist = realm.where(Artist::class.java).equalTo("id", artistId).findFirst()
                    if (artist == null) {
                        errorDialog = RequestManager.getInstance().showGenericRequestCancelOrRetryError(context,
                            {
                                errorDialog = null
                                navigateBack()
                            },
                            {
                                errorDialog = null
                                requestArtist(artistId)
                            }
                        )
                    } else if (artist != null && wasNull) {
                        view.backgroundImageView.artist = artist
                    }
                }
            })
        }

        artistRequest!!.enqueue()
    }

    /**
     * When this screen is the root, it is replaced by the dashboard with a backward transition;
     * otherwise the navigator pops.
     */
    internal fun navigateBack() {
        if (navigator.atRoot()) {
            navigator.navigateToNewRoot(DashboardScreen(), Direction.BACKWARD)
        } else {
            navigator.goBack()
        }
    }

    private fun showHomeOrReminder() {
        // The deeplink panel is shown only once per deeplinked visit, and showing it also turns
        // tooltips back on. Its button clears both deeplink flags, then either loads the artist or
        // shows the home tab.
        if (cameFromDeeplink && !showDeeplinkInfo) {
            context.sharedPreferences().setToolTipsAreShown(false)
            showDeeplinkInfo = true
            view.deeplinkInfoLinearLayout.visibility = View.VISIBLE
            view.deeplinkInfoLinearLayout.buttonTextView.setOnClickListener {
                showDeeplinkInfo = false
                cameFromDeeplink = false
                view.deeplinkInfoLinearLayout.visibility = View.GONE
                if (artist == null) {
                    requestArtist(artistId)
                } else {
                    setAsContent(SCREEN.NEWS, artist!!)
                }
            }
        } else if (!showDeeplinkInfo) {
            view.deeplinkInfoLinearLayout.visibility = View.GONE
            if (currentSelectedScreen == null && artist != null) {
                // A launch whose intent has isLocalNotification set opens on the events tab
                // instead of home.
                if ((context as AppCompatActivity).intent.getBooleanExtra("isLocalNotification", false)) {
                    setAsContent(SCREEN.EVENTS, artist!!)
                } else {
                    setAsContent(SCREEN.NEWS, artist!!)
                }
            } else if (currentSelectedScreen != null) {
                currentSelectedScreen!!.onResume()
            } else {
                requestArtist(artistId)
            }
        }
    }

    /**
     * The default argument takes the tab bar's selected item. Nothing is logged while the tab bar
     * is hidden, and the else branch returns Unit so both branches give the same type.
     */
    private fun logTabVisited(selectedItemId: Int = view.tabBarView.selectedItemId) = if (view.tabBarView.visibility == View.VISIBLE) when (selectedItemId) {
        SCREEN.NEWS -> Analytics.logArtistHomeScreenVisited(context, artist!!)
        SCREEN.MEDIA -> Analytics.logArtistMediaScreenVisited(context, artist!!)
        SCREEN.EVENTS -> Analytics.logArtistLineupScreenVisited(context, artist!!)
        SCREEN.SHOP -> Analytics.logArtistShopScreenVisited(context, artist!!)
        SCREEN.INFO -> Analytics.logArtistInfoScreenVisited(context, artist!!)
        else -> {}
    } else {
        Unit
    }

    fun appDidBecomeActive() {
        Analytics.logArtistVisited(context, artistId)
    }

    override fun onStart() {
        super.onStart()
        currentSelectedScreen?.onStart()

        // The artist is refreshed on every start; requestArtist's guard drops the call if a
        // request is already running.
        requestArtist(artistId)

        if (!firstOnStart) {
            logTabVisited()
        }

        firstOnStart = false
    }

    override fun onResume() {
        super.onResume()
        showHomeOrReminder()
        currentSelectedScreen?.onResume()
    }

    override fun onPause() {
        // The child is paused before the host, and in onStop it is stopped after the host.
        currentSelectedScreen?.onPause()
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
        currentSelectedScreen?.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending requests are cancelled, the child screens destroyed and the background unbound
        // before the Realm instance is closed.
        pushRequest?.cancelRequest()
        allTabbarScreens.forEach { it.onDestroy() }
        view.backgroundImageView.artist = null
        realm.close()
        artistRequest?.cancelRequest()
    }

    private fun showLoader() {
        // The spinner only appears when there is neither a shown tab nor a cached artist, so
        // background refreshes stay silent.
        if (currentSelectedScreen == null && artist == null) {
            view.progressWheel.spin()
            view.progressWheel.visibility = View.VISIBLE
        }

    }

    private fun hideLoader() {
        view.progressWheel.stopSpinning()
        view.progressWheel.visibility = View.GONE
    }
}
