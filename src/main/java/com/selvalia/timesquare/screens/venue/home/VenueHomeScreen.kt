/*
 * Shows one venue's home page: header image, title, location, trailer button, share action, a
 * short list of its latest published events with favorite marks, and a settings dialog. All data
 * comes from a Realm instance opened when the screen is constructed, and live query results with
 * change listeners keep the list and header in step with the database. The constructor builds the
 * event results and then the favorite results that depend on their ids, viewCreated draws the
 * views and attaches the venue listener, onStart rebuilds both queries, and onDestroy releases the
 * Realm, listeners and pending request. A two-step tooltip sequence is shown on resume and hidden
 * on pause.
 */
package com.selvalia.timesquare.screens.venue.home

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.RectF
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.BorderDrawable
import com.selvalia.timesquare.customviews.tooltip.Tooltip
import com.selvalia.timesquare.customviews.tooltip.buildToolTip
import com.selvalia.timesquare.customviews.tooltip.showTooltipIfNeeded
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.extensions.fallback
import com.selvalia.timesquare.extensions.filterAfterNewDayTime
import com.selvalia.timesquare.extensions.fitCenterCrop
import com.selvalia.timesquare.extensions.getHomeVenueId
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.extensions.obtainVenueSettings
import com.selvalia.timesquare.extensions.progressWheel
import com.selvalia.timesquare.extensions.setEnableLightStatusBar
import com.selvalia.timesquare.extensions.setToolTipsAreShown
import com.selvalia.timesquare.extensions.setVenueAsHome
import com.selvalia.timesquare.extensions.toolTipsAreShown
import com.selvalia.timesquare.models.realm.Favorite
import com.selvalia.timesquare.models.realm.venue.Venue
import com.selvalia.timesquare.models.realm.venue.VenueEvent
import com.selvalia.timesquare.models.realm.venue.VenueSettings.VenueSettingItem
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.screens.dashboard.DashboardScreen
import com.selvalia.timesquare.screens.venue.event.VenueEventDetailScreen
import com.selvalia.timesquare.utils.Analytics
import io.realm.ObjectChangeSet
import io.realm.RealmObjectChangeListener
import io.realm.RealmResults
import io.realm.Sort
import io.realm.kotlin.oneOf
import io.realm.kotlin.where
import nl.kevinvanmierlo.viewnavigation.Direction
import nl.selvalia.selvalia_extensions.dip
import nl.selvalia.selvalia_extensions.drawable
import nl.selvalia.selvalia_extensions.sharedPreferences
import nl.selvalia.selvalia_extensions.startActivityIfFound
import nl.selvalia.selvalia_extensions.webIntent
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.wrapContent

class VenueHomeScreen(val venue: Venue, var forceTooltipDeeplink: Boolean) : BaseScreen<VenueHomeScreenView>() {
    /**
     * Declared before justAnnouncedEvents because property initializers run in declaration order
     * and the event query needs this Realm.
     */
    internal val realm = defaultRealm()
    /**
     * Replaced on every start; the adapter is created with the first results and later receives
     * new ones through updateData.
     */
    private var justAnnouncedEvents = getJustAnnouncedEvents()
    private val justAnnouncedAdapter: VenueJustAnnouncedAdapter by lazy {
        VenueJustAnnouncedAdapter(justAnnouncedEvents)
    }
    /**
     * Kept as a field so the same listener instance can be removed from the venue in onDestroy.
     */
    private val venueChangeListener = RealmObjectChangeListener<Venue> { _, changeSet -> venueChanged(changeSet) }

    /**
     * Held so a push toggle still in flight can be cancelled when the screen is destroyed.
     */
    internal var pushRequest: VenuePushRequest? = null
    private lateinit var shareMenuItem: MenuItem
    private lateinit var favoriteJustAnnouncedEvents: RealmResults<Favorite>

    private var isLoading: Boolean = false
    private var tooltipShowing = false
    private var firstTimeTooltip: Tooltip? = null
    private var progressWheelDialog: AlertDialog? = null

    init {
        updateFavoriteJustAnnouncedEvents()
    }

    /**
     * Acts only on a real change, so calling it with true twice does not show the loader again.
     */
    internal fun setLoading(value: Boolean) {
        if (isLoading != value) {
            isLoading = value
            if (value) showLoader() else hideLoader()
        }
    }

    override fun createView() = VenueHomeScreenView(context)

    override fun viewCreated() {
        super.viewCreated()
        setupToolbar(true, "")

        view.toolbar?.setNavigationIcon(context.drawable(R.drawable.ic_home_btn))
        view.toolbar?.setNavigationOnClickListener {
            // At the root of the navigator stack there is nothing to pop, so the dashboard becomes
            // the new root with a backward animation; otherwise the previous screen is restored.
            if (navigator.atRoot()) {
                navigator.navigateToNewRoot(DashboardScreen(), Direction.BACKWARD)
            } else {
                navigator.goBack()
            }
        }

        setupViews()

        // Transparent, non-cancelable dialog holding a centred progress wheel, shown and hidden
        // through setLoading while the push setting request runs.
        progressWheelDialog = AlertDialog.Builder(context, R.style.transparant_dialog)
                .setView(LinearLayout(context).apply {
                    backgroundColor = Color.TRANSPARENT
                    setGravity(Gravity.CENTER)
                    lparamsMargin(wrapContent, wrapContent)
                    progressWheel()
                }).setCancelable(false)
                .create()

        justAnnouncedAdapter.onItemClickListener = { item ->
            navigator.navigateTo(VenueEventDetailScreen(item.id, venue.id))
        }
        // Registered after setupViews, which draws the initial values and assigns shareMenuItem;
        // later edits to the venue are redrawn through venueChanged.
        venue.addChangeListener(venueChangeListener)
        view.venueSummaryView.justAnnouncedRecyclerView.adapter = justAnnouncedAdapter
    }

    override fun onPause() {
        // Clears tooltipShowing as well, so the next onResume may show the tooltip again.
        dismissTooltip()
        super.onPause()
    }

    override fun onResume() {
        showTooltipIfNeeded()

        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        activity.window.setEnableLightStatusBar(false)
        // Rebuilds the event and favorite queries on every start instead of keeping the results
        // from construction.
        updateJustAnnouncedEvents()
    }

    /**
     * Events of this venue with a positive published timestamp, passed through
     * filterAfterNewDayTime, newest first and capped at five; eight matches yield only the five
     * most recently published.
     */
    private fun getJustAnnouncedEvents() = realm.where<VenueEvent>()
            .equalTo("venueId", venue.id)
            .greaterThan("publishedDateTimestamp", 0)
            .filterAfterNewDayTime()
            .sort("publishedDateTimestamp", Sort.DESCENDING)
            .limit(5)
            .findAll()

    /**
     * Old results lose their listeners before being replaced so they stop triggering refreshes;
     * the favorite query is rebuilt after the events because it filters on their ids.
     */
    private fun updateJustAnnouncedEvents() {
        justAnnouncedEvents.removeAllChangeListeners()
        justAnnouncedEvents = getJustAnnouncedEvents()
        addJustAnnouncedEventsListener()

        favoriteJustAnnouncedEvents.removeAllChangeListeners()
        updateFavoriteJustAnnouncedEvents()
        setFavoriteJustAnnouncedEventsListener()

        // Events first, then favorite ids, then one full redraw, so rows are bound with both
        // pieces of data present.
        justAnnouncedAdapter.updateData(justAnnouncedEvents)
        updateRecyclerViewWithFavorites()
        justAnnouncedAdapter.notifyDataSetChanged()
    }

    private fun addJustAnnouncedEventsListener() {
        // The favorite query stores the event ids fixed when it was built, so any change to the
        // event results rebuilds it and its listener with the current ids.
        justAnnouncedEvents.addChangeListener { _, _ ->
            favoriteJustAnnouncedEvents.removeAllChangeListeners()
            updateFavoriteJustAnnouncedEvents()
            setFavoriteJustAnnouncedEventsListener()
            updateRecyclerViewWithFavorites()
        }
    }

    private fun updateFavoriteJustAnnouncedEvents() {
        // Snapshot of the current event ids used to select their favorites.
        val ids = justAnnouncedEvents.map { it.id }.toTypedArray()

        favoriteJustAnnouncedEvents = realm.where<Favorite>()
                .equalTo("objectType", Favorite.VENUE_EVENT)
                .oneOf("objectId", ids)
                .findAll()
    }

    private fun setFavoriteJustAnnouncedEventsListener() {
        // A favorite added or removed for a listed event pushes the new ids and rebinds every row;
        // with five events rows 0 to 4 are redrawn.
        favoriteJustAnnouncedEvents.addChangeListener {
            _,
            _ ->
            updateRecyclerViewWithFavorites()
            justAnnouncedAdapter.notifyItemRangeChanged(0, justAnnouncedAdapter.itemCount)
        }
    }

    private fun updateRecyclerViewWithFavorites() {
        // The favorite objectIds are the event ids the adapter marks as favorites.
        val ids = favoriteJustAnnouncedEvents.map { it.objectId }
        justAnnouncedAdapter.updateFavoriteVenueEventIds(ids)
    }

    private fun venueChanged(changeSet: ObjectChangeSet?) {
        // Nothing is redrawn when no change set is delivered.
        changeSet ?: return

        // Only views tied to changed fields are refreshed; a change to imageUrl alone reloads just
        // the header image.
        if (changeSet.isFieldChanged("title")) updateTitleView()
        if (changeSet.isFieldChanged("locationTitle")) updateLocationView()
        if (changeSet.isFieldChanged("videoUrl")) updateVideoView()
        if (changeSet.isFieldChanged("imageUrl")) updateHeaderImageView()
        if (changeSet.isFieldChanged("shareText")) updateShareTextView()
    }

    private fun updateHeaderImageView() {
        // Blank URLs become null, which Picasso accepts as no request, whereas an empty path
        // string is rejected.
        Picasso.get().load(venue.imageUrl.ifBlank { null })
                .fitCenterCrop()
                .fallback(R.drawable.placeholder_image)
                .into(view.venueSummaryView.headerImageView)
    }

    private fun updateShareTextView() {
        // The share item is created hidden and appears only when the venue has non-blank share
        // text.
        shareMenuItem.isVisible = venue.shareText.isNotBlank()
    }

    private fun updateTitleView() {
        view.venueSummaryView.titleTextView.text = venue.title
    }

    private fun updateLocationView() {
        view.venueSummaryView.locationTextView.text = venue.locationTitle
    }

    private fun updateVideoView() {
        // No trailer URL hides the play button; otherwise it is shown and its click logs the
        // press, then opens the URL through a web intent if an app can handle it.
        val blank = venue.videoUrl.isBlank()
        if (blank) view.venueSummaryView.playImageView.visibility = View.GONE
        else if (!blank) {
            view.venueSummaryView.playImageView.visibility = View.VISIBLE
            view.venueSummaryView.playImageView.setOnClickListener {
                Analytics.logVenueTrailerPressed(context, venue)
                context.startActivityIfFound(webIntent(venue.videoUrl))
            }
        }
    }

    private fun setupViews() {
        view.toolbar?.run {
            menu?.run {
                // The menu is cleared first so building it again does not add a second share item.
                clear()
                shareMenuItem = add(this@VenueHomeScreen.context.getString(R.string.share_intent_title))
                        .apply {
                            isVisible = false
                            setIcon(R.drawable.ic_share_white)
                            setOnMenuItemClickListener {
                                // Plain-text send intent wrapped in a chooser, so the user picks
                                // the target app each time.
                                with(Intent()) {
                                    action = Intent.ACTION_SEND
                                    putExtra(Intent.EXTRA_TEXT, venue.shareText)
                                    type = "text/plain"
                                    ContextCompat.startActivity(this@VenueHomeScreen.context, Intent.createChooser(
                                            this,
                                            this@VenueHomeScreen.context.getString(R.string.share_intent_title)),
                                            null
                                    )
                                }
                                true
                            }
                            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                        }
            }
            background = BorderDrawable().apply { borderAlpha = 0x4C }
        }

        view.venueSummaryView.settingsTSImageButton
                .setOnClickListener { openSettingsDialog() }

        // Initial fill of every venue field; afterwards each view is refreshed only through
        // venueChanged.
        updateLocationView()
        updateTitleView()
        updateHeaderImageView()
        updateVideoView()
        updateShareTextView()
    }

    private fun openSettingsDialog() {
        // Settings are read when the dialog opens, so the checkboxes start from the stored push,
        // home and favorite values.
        val venueSettings = realm.obtainVenueSettings(venue.id)

        val settingsRecyclerView = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            setPadding(0, dip(16), 0, 0)
        }

        val dialog = AlertDialog.Builder(context)
                .setTitle(R.string.menu_settings)
                .setView(settingsRecyclerView)
                .show()

        val items = arrayListOf<VenueSettingItem>()

        val pushSetting = VenueSettingItem(context.getString(R.string.menu_venue_setting_push),
                venueSettings.pushEnable)
        val homeSetting = VenueSettingItem(context.getString(R.string.menu_venue_setting_home),
                venueSettings.homescreenEnabled)
        val faveSetting = VenueSettingItem(context.getString(R.string.menu_venue_setting_favorite),
                Favorite.isFavorite(realm, venue))

        items.add(pushSetting)
        items.add(homeSetting)
        items.add(faveSetting)

        // The clicked row is matched by equality against the three items built above to pick the
        // action.
        settingsRecyclerView.adapter = VenueSettingItemAdapter(dialog.context, items) { item, view ->
            when {
                item == pushSetting -> {
                    // The request asks for the inverse of the stored push value; only on success
                    // is the local flag flipped inside a write transaction and logged with its new
                    // value.
                    setLoading(true)
                    pushRequest = VenuePushRequest(RequestManager.getInstance(), venue, !venueSettings.pushEnable, {
                        setLoading(false)
                        realm.beginTransaction()
                        venueSettings.pushEnable = !venueSettings.pushEnable
                        realm.commitTransaction()
                        Analytics.logVenuePushPressed(context, venue, venueSettings.pushEnable)
                    }, {
                        // On failure the checkbox, already toggled by the tap, is set back, and an
                        // error alert is shown unless the context is an Activity that is
                        // finishing.
                        view.checkBox.isChecked = !view.checkBox.isChecked
                        setLoading(false)
                        with(context as? Activity) {
                            if (this == null || !this.isFinishing) {
                                with(AlertDialog.Builder(context)) {
                                    setCancelable(false)
                                    setTitle(R.string.request_error_title)
                                    setMessage(R.string.request_error)
                                    setPositiveButton(context.getString(R.string.ok)) { _, _ -> }
                                    show()
                                }
                            }
                        }
                    })
                    pushRequest?.enqueue()
                }

                item == homeSetting -> {
                    // Passes false when this venue is already the home venue and true otherwise,
                    // so each tap toggles it; with the stored home id equal to venue.id the venue
                    // is unset.
                    realm.setVenueAsHome(venue.id, realm.getHomeVenueId() != venue.id)
                    Analytics.logVenueHomescreenPressed(context, venue, venueSettings.homescreenEnabled)
                }

                // The favorite is toggled first, and the logged value is read back afterwards so
                // it reflects the new state.
                item == faveSetting -> venue.changeFavoriteSetting(realm).apply {
                    Analytics.logVenueFavoritePressed(context, venue, Favorite.isFavorite(realm, venue))
                }
            }
        }
    }

    private fun showTooltipIfNeeded() {
        // The home button is taken as the toolbar's child at index 1 and is used only to post work
        // until after layout.
        val homeButtonView = view.toolbar?.getChildAt(1)!!
        // Runs when no tooltip is up and either a deep link forces it or the stored flag says
        // tooltips were not yet shown.
        if (!tooltipShowing && (forceTooltipDeeplink || !(context.sharedPreferences().toolTipsAreShown()))) {
            tooltipShowing = true
            // The first tooltip is built once and reused; later resumes only show it again.
            if (firstTimeTooltip == null) {
                homeButtonView.post {
                    // A 20dp square at the toolbar's top-left, then moved 18dp right and down;
                    // with the toolbar at 0,0 it spans 18dp to 38dp on both axes.
                    val tooltipRect = RectF(view.toolbar!!.left.toFloat(), view.toolbar!!.top.toFloat(), view.toolbar!!.left.toFloat() + dip(20), view.toolbar!!.top.toFloat() + dip(20))

                    tooltipRect.left += dip(18)
                    tooltipRect.top += dip(18)
                    tooltipRect.bottom += dip(18)
                    tooltipRect.right += dip(18)

                    firstTimeTooltip = view.buildToolTip(tooltipRect,
                            context.getString(R.string.timesquare),
                            context.getString(R.string.first_time_venue_hint),
                            context.getString(R.string.tooltip_ok)) {
                        // Confirming the first tooltip closes it and chains a second one anchored
                        // on the settings button.
                        firstTimeTooltip?.dismiss()
                        view.venueSummaryView.settingsTSImageButton.post {
                            firstTimeTooltip = view.venueSummaryView.settingsTSImageButton.showTooltipIfNeeded(
                                    view = view,
                                    title = context.getString(R.string.timesquare),
                                    description = context.getString(R.string.venue_first_time_settings_hint),
                                    buttonText = context.getString(R.string.tooltip_ok)) {
                                // Only the second confirmation stores the shown flag, so leaving
                                // after the first tooltip makes the sequence show again later.
                                context.sharedPreferences().setToolTipsAreShown(true)
                                // Only show tooltip(s) once when deep linking is used.
                                forceTooltipDeeplink = false
                                dismissTooltip()
                            }
                        }
                    }
                }
            } else if (forceTooltipDeeplink || !(context.sharedPreferences().toolTipsAreShown())) firstTimeTooltip?.show()
        } else if (!tooltipShowing && (forceTooltipDeeplink || !(context.sharedPreferences().toolTipsAreShown()))) {
            firstTimeTooltip?.show()
            if (firstTimeTooltip?.isShowing() == true) tooltipShowing = true
        }
    }

    private fun dismissTooltip() {
        // Reset before dismissing so showTooltipIfNeeded is not blocked on the next resume.
        tooltipShowing = false
        firstTimeTooltip?.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the Realm, detaches every change listener, cancels a pending push request and
        // closes the loader.
        realm.close()
        venue.removeChangeListener(venueChangeListener)
        justAnnouncedEvents.removeAllChangeListeners()
        favoriteJustAnnouncedEvents.removeAllChangeListeners()
        pushRequest?.cancelRequest()
        progressWheelDialog?.dismiss()
    }

    fun showLoader() {
        progressWheelDialog?.show()
    }

    fun hideLoader() {
        // Hidden rather than dismissed so the same dialog can be shown again on the next load.
        progressWheelDialog?.hide()
    }
}
