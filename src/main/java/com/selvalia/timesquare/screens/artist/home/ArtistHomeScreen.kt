/*
 * Shows one artist's profile: header image, title, trailer button, share action, city, country and
 * tagline. It also offers a settings dialog that toggles push subscription, home-screen artist and
 * favorite status. The screen fills its views once in setupViews, then registers a Realm change
 * listener that refreshes only the fields that changed. The isLoading flag drives a reusable
 * progress dialog while a push request runs. A chain of first-time tooltips (toolbar hotspot, then
 * settings button) is shown on resume and dismissed on pause. onDestroy closes the Realm, cancels
 * the pending request, dismisses the progress dialog and removes the listener.
 */
package com.selvalia.timesquare.screens.artist.home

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
import com.selvalia.timesquare.extensions.fitCenterCrop
import com.selvalia.timesquare.extensions.getHomeArtistId
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.extensions.obtainArtistSettings
import com.selvalia.timesquare.extensions.progressWheel
import com.selvalia.timesquare.extensions.setArtistAsHome
import com.selvalia.timesquare.extensions.setEnableLightStatusBar
import com.selvalia.timesquare.extensions.setToolTipsAreShown
import com.selvalia.timesquare.extensions.toolTipsAreShown
import com.selvalia.timesquare.models.realm.Favorite
import com.selvalia.timesquare.models.realm.artist.Artist
import com.selvalia.timesquare.models.realm.artist.ArtistSettings
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.screens.dashboard.DashboardScreen
import com.selvalia.timesquare.utils.Analytics
import io.realm.ObjectChangeSet
import io.realm.RealmObjectChangeListener
import nl.kevinvanmierlo.viewnavigation.Direction
import nl.selvalia.selvalia_extensions.dip
import nl.selvalia.selvalia_extensions.drawable
import nl.selvalia.selvalia_extensions.sharedPreferences
import nl.selvalia.selvalia_extensions.startActivityIfFound
import nl.selvalia.selvalia_extensions.webIntent
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.wrapContent

/**
 * forceTooltipDeeplink makes the tooltips appear even when preferences record them as already
 * shown; it is cleared once the second tooltip's button is pressed.
 */
class ArtistHomeScreen(val artist: Artist, var forceTooltipDeeplink: Boolean) : BaseScreen<ArtistHomeScreenView>() {
    /**
     * Opened when the screen is constructed and closed in onDestroy; all settings reads and write
     * transactions on this screen go through it.
     */
    private val realm = defaultRealm()
    /**
     * Kept in a field so onDestroy can cancel the push request.
     */
    private var pushRequest: ArtistPushRequest? = null
    /**
     * Assigned in setupViews only when the toolbar and its menu exist; reading it before that
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var shareMenuItem: MenuItem
    private var progressWheelDialog: AlertDialog? = null
    private var firstTimeTooltip: Tooltip? = null
    /**
     * Guards showTooltipIfNeeded so repeated resumes do not build or show the tooltip twice;
     * dismissTooltip resets it.
     */
    private var tooltipShowing: Boolean = false

    private var isLoading = false
        set(value) {
            // Acts only on transitions, so setting true twice shows the dialog once and setting
            // false while idle does nothing.
            if (field != value) {
                field = value
                if (value) showLoader()
                else hideLoader()
            }
        }

    /**
     * Held as a field so the same instance can be passed to removeChangeListener in onDestroy.
     */
    private val artistChangeListener = RealmObjectChangeListener<Artist> { _, changeSet -> artistChanged(changeSet) }

    override fun createView() = ArtistHomeScreenView(context)

    override fun viewCreated() {
        super.viewCreated()
        setupToolbar(true, "")
        view.toolbar?.navigationIcon = context.drawable(R.drawable.ic_home_btn)
        view.toolbar?.setNavigationOnClickListener {
            // At the root of the stack the dashboard replaces it with a backward transition;
            // otherwise this screen is popped.
            if (navigator.atRoot()) navigator.navigateToNewRoot(DashboardScreen(), Direction.BACKWARD)
            else navigator.goBack()
        }
        // Views are filled from the current artist state before the listener is added, so the
        // listener only has to handle later edits.
        setupViews()
        // progress dialog shown while loading
        progressWheelDialog = AlertDialog.Builder(context, R.style.transparant_dialog)
                .setView(LinearLayout(context).apply {
                    backgroundColor = Color.TRANSPARENT
                    gravity = Gravity.CENTER
                    lparamsMargin(wrapContent, wrapContent)
                    progressWheel()
                })
                .setCancelable(false)
                .create()
        // Added last, after every view it updates has been set up.
        artist.addChangeListener(artistChangeListener)
    }

    override fun onStart() {
        super.onStart()
        activity.window.setEnableLightStatusBar(false)
    }

    override fun onResume() {
        showTooltipIfNeeded()
        super.onResume()
    }

    override fun onPause() {
        dismissTooltip()
        super.onPause()
    }

    private fun artistChanged(changeSet: ObjectChangeSet?) {
        // A null change set updates nothing; each check compares against the Kotlin property name,
        // so a field only refreshes its own view.
        if (changeSet != null) {
            if (changeSet.isFieldChanged(Artist::title.name)) updateTitleView()
            if (changeSet.isFieldChanged(Artist::videoUrl.name)) updateVideoView()
            if (changeSet.isFieldChanged(Artist::imageUrl.name)) updateHeaderImageView()
            if (changeSet.isFieldChanged(Artist::shareText.name)) updateShareTextView()
            if (changeSet.isFieldChanged(Artist::city.name)) updateCityTextView()
            if (changeSet.isFieldChanged(Artist::country.name)) updateCountryTextView()
            if (changeSet.isFieldChanged(Artist::tagLine.name)) updateTaglineTextView()
        }
    }

    private fun updateHeaderImageView() {
        // A blank URL is passed as null rather than as a blank path, so no load is attempted and
        // the fallback drawable is used.
        Picasso.get().load(artist.imageUrl.takeIf { it.isNotBlank() }).fitCenterCrop().fallback(R.drawable.placeholder_image).into(view.artistSummaryView.headerImageView)
    }

    private fun updateShareTextView() {
        // The share action is hidden while there is no share text.
        shareMenuItem.isVisible = artist.shareText.isNotBlank()
    }

    private fun updateTitleView() {
        view.artistSummaryView.titleTextView.text = artist.title
    }

    private fun updateVideoView() {
        // Without a video URL the play button is hidden; otherwise it logs the press and opens the
        // URL with a web intent, reading artist.videoUrl at click time.
        if (artist.videoUrl.isBlank()) {
            view.artistSummaryView.playImageView.visibility = View.GONE
        } else {
            view.artistSummaryView.playImageView.let {
                it.visibility = View.VISIBLE
                it.setOnClickListener {
                    Analytics.logArtistTrailerPressed(context, artist)
                    context.startActivityIfFound(webIntent(artist.videoUrl))
                }
            }
        }
    }

    private fun updateCityTextView() {
        view.artistSummaryView.cityTextView.text = artist.city
    }

    private fun updateCountryTextView() {
        view.artistSummaryView.countryTextView.text = artist.country
    }

    private fun updateTaglineTextView() {
        view.artistSummaryView.taglineTextView.text = artist.tagLine
    }

    private fun setupViews() {
        view.toolbar?.apply {
            menu?.apply {
                // The menu is cleared first so a repeated setup cannot add a second share item.
                clear()
                shareMenuItem = add(this@ArtistHomeScreen.context.getString(R.string.share_intent_title)).apply {
                    // Starts hidden; updateShareTextView below reveals it once the share text is
                    // known to be non-blank.
                    isVisible = false
                    setIcon(R.drawable.ic_share_white)
                    setOnMenuItemClickListener {
                        val shareIntent = Intent()
                        shareIntent.action = Intent.ACTION_SEND
                        shareIntent.putExtra(Intent.EXTRA_TEXT, artist.shareText)
                        shareIntent.type = "text/plain"
                        // The send intent is wrapped in a chooser; returning true marks the click
                        // as handled.
                        ContextCompat.startActivity(this@ArtistHomeScreen.context, Intent.createChooser(shareIntent, this@ArtistHomeScreen.context.getString(R.string.share_intent_title)), null)
                        true
                    }
                    setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                }
            }
            background = BorderDrawable().apply { setBorderAlpha(76) }
        }
        view.artistSummaryView.settingsTSImageButton.setOnClickListener { openSettingsDialog() }
        // Initial fill of every field from the artist's current values.
        updateTitleView()
        updateHeaderImageView()
        updateVideoView()
        updateShareTextView()
        updateCityTextView()
        updateCountryTextView()
        updateTaglineTextView()
    }

    private fun openSettingsDialog() {
        val artistSettings = realm.obtainArtistSettings(artist.id)
        val settingsList = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            setPadding(0, dip(16), 0, 0)
        }
        val alertDialog = AlertDialog.Builder(context)
                .setTitle(R.string.menu_settings)
                .setView(settingsList)
                .show()
        // The checked states are a snapshot taken when the dialog opens.
        val pushItem = ArtistSettings.ArtistSettingItem(context.getString(R.string.menu_artist_setting_push), artistSettings.pushEnable)
        val homeItem = ArtistSettings.ArtistSettingItem(context.getString(R.string.menu_artist_setting_home), artistSettings.homescreenEnabled)
        val favoriteItem = ArtistSettings.ArtistSettingItem(context.getString(R.string.menu_artist_setting_favorite), Favorite.isFavorite(realm, artist))

        val itemClick: (ArtistSettings.ArtistSettingItem, ArtistSettingItemAdapter.ArtistSettingItemViewHolderView) -> Unit = { clickedItem, clickedView ->
            when (clickedItem) {
                pushItem -> {
                    // The request asks for the opposite of the stored push state. Only on success
                    // is pushEnable flipped inside a Realm write transaction. On failure the row's
                    // checkbox is toggled back, and an error dialog is shown only if the hosting
                    // activity is not finishing.
                    isLoading = true
                    pushRequest = ArtistPushRequest(
                            requestManager = RequestManager.getInstance(),
                            artist = artist,
                            subscribeForPush = !artistSettings.pushEnable,
                            callbackSuccess = {
                                isLoading = false
                                realm.apply {
                                    beginTransaction()
                                    artistSettings.pushEnable = !artistSettings.pushEnable
                                    commitTransaction()
                                }
                                Analytics.logArtistPushPressed(context, artist, artistSettings.pushEnable)
                            },
                            callbackFailure = {
                                // reverse checkbox change
                                clickedView.checkBox.let { checkBox -> checkBox.isChecked = !checkBox.isChecked }
                                isLoading = false
                                if ((context as? Activity)?.isFinishing != true) {
                                    AlertDialog.Builder(context).apply {
                                        setCancelable(false)
                                        setTitle(R.string.request_error_title)
                                        setMessage(R.string.request_error)
                                        setPositiveButton(context.getString(R.string.ok)) { _, _ -> }
                                    }.show()
                                }
                            })
                    pushRequest?.enqueue()
                }
                homeItem -> {
                    // Sets this artist as home unless it already is the home artist, in which case
                    // home is unset.
                    realm.setArtistAsHome(artistId = artist.id, setAsHome = !(realm.getHomeArtistId() == artist.id))
                    Analytics.logArtistHomescreenPressed(context, artist, artistSettings.homescreenEnabled)
                }
                favoriteItem -> {
                    artist.changeFavoriteSetting(realm)
                    // The logged favorite state is read back from Realm after the toggle.
                    Analytics.logArtistFavoritePressed(context, artist, Favorite.isFavorite(realm, artist))
                }
            }
        }

        // The dialog's own context is used, so the rows are themed like the dialog.
        settingsList.adapter = ArtistSettingItemAdapter(alertDialog.context, arrayListOf(pushItem, homeItem, favoriteItem), itemClick)
    }

    private fun showTooltipIfNeeded() {
        // Requires a toolbar with at least two children; the !! throws otherwise.
        val menuView = view.toolbar?.getChildAt(1)!!
        // Proceeds only when no tooltip is up and the tooltips are either forced or not yet
        // recorded as shown.
        if (!tooltipShowing && ((forceTooltipDeeplink || !context.sharedPreferences().toolTipsAreShown()))) {
            tooltipShowing = true
            if (firstTimeTooltip == null) {
                // Posted so the toolbar has been laid out and its coordinates are valid. With a
                // density of 2 and the toolbar at 0,0, the rect spans 0 to 40 px and is shifted to
                // 36 to 76 px.
                menuView.post {
                    val hotspotRect = RectF(view.toolbar!!.left.toFloat(), view.toolbar!!.top.toFloat(), view.toolbar!!.left.toFloat() + dip(20), view.toolbar!!.top.toFloat() + dip(20))
                    hotspotRect.offset(dip(18).toFloat(), dip(18).toFloat())
                    // Its button dismisses this tooltip and posts a second one on the settings
                    // button. That one's button stores the shown flag, clears the deeplink force
                    // and dismisses.
                    firstTimeTooltip = buildToolTip(view, hotspotRect, context.getString(R.string.timesquare), context.getString(R.string.first_time_artist_hint), context.getString(R.string.tooltip_ok)) {
                        firstTimeTooltip?.dismiss()
                        view.artistSummaryView.settingsTSImageButton.post {
                            firstTimeTooltip = view.artistSummaryView.settingsTSImageButton.showTooltipIfNeeded(view, title = context.getString(R.string.timesquare), description = context.getString(R.string.artist_first_time_settings_hint), buttonText = context.getString(R.string.tooltip_ok)) {
                                context.sharedPreferences().setToolTipsAreShown(true)
                                forceTooltipDeeplink = false
                                dismissTooltip()
                            }
                        }
                    }
                }
            } else if (forceTooltipDeeplink || !context.sharedPreferences().toolTipsAreShown()) {
                // Re-shows the existing tooltip on later resumes instead of rebuilding it.
                firstTimeTooltip?.show()
            }
        } else if (!tooltipShowing && (forceTooltipDeeplink || !context.sharedPreferences().toolTipsAreShown())) {
            firstTimeTooltip?.show()
            firstTimeTooltip?.let { tooltipShowing = it.isShowing }
        }
    }

    private fun dismissTooltip() {
        // The tooltip instance is kept so the next resume can show it again.
        tooltipShowing = false
        firstTimeTooltip?.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        realm.close()
        pushRequest?.cancelRequest()
        progressWheelDialog?.dismiss()
        artist.removeChangeListener(artistChangeListener)
    }

    fun showLoader() {
        progressWheelDialog?.show()
    }

    fun hideLoader() {
        // Hidden rather than dismissed so the same dialog can be shown again; it is dismissed in
        // onDestroy.
        progressWheelDialog?.hide()
    }
}
