/*
 * Shows the home page of one festival: header image, title, headliners, date, location, and
 * buttons for tickets, trailer, voting, settings, a linked festival and sharing. viewCreated sets
 * up the toolbar according to the app build. setupViews then fills every view from the Festival,
 * and only after that are a Realm object listener and a design-manager listener registered.
 * festivalChanged re-runs just the update method for each changed field, while updateDesign
 * re-applies colors and fonts. onResume refreshes the vote button and may run a two-step tooltip
 * sequence; onPause dismisses the tooltip, and onDestroy closes the Realm and removes both
 * listeners.
 */
package com.selvalia.timesquare.screens.festival.home

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.RectF
import android.view.MenuItem
import android.view.View
import androidx.core.widget.TextViewCompat
import com.squareup.picasso.Picasso
import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.BorderDrawable
import com.selvalia.timesquare.customviews.tooltip.Tooltip
import com.selvalia.timesquare.customviews.tooltip.buildToolTip
import com.selvalia.timesquare.customviews.tooltip.showTooltipIfNeeded
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.extensions.fallback
import com.selvalia.timesquare.extensions.fitCenterCrop
import com.selvalia.timesquare.extensions.isMainTimeSquareApp
import com.selvalia.timesquare.extensions.obtainFestivalSettings
import com.selvalia.timesquare.extensions.setToolTipsAreShown
import com.selvalia.timesquare.extensions.toolTipsAreShown
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.screens.dashboard.DashboardScreen
import com.selvalia.timesquare.screens.festival.tabbar.FestivalAppScreen
import com.selvalia.timesquare.screens.festival.vote.FestivalVoteResultsScreen
import com.selvalia.timesquare.screens.festival.vote.FestivalVoteScreen
import com.selvalia.timesquare.utils.Analytics
import com.selvalia.timesquare.utils.DesignManager
import com.selvalia.timesquare.utils.FestivalDesignManager
import io.realm.ObjectChangeSet
import io.realm.Realm
import io.realm.RealmObjectChangeListener
import nl.kevinvanmierlo.viewnavigation.Direction
import nl.kevinvanmierlo.viewnavigation.transitions.ModalTransition
import nl.selvalia.selvalia_extensions.dip
import nl.selvalia.selvalia_extensions.drawable
import nl.selvalia.selvalia_extensions.drawableTinted
import nl.selvalia.selvalia_extensions.sdkOreoOrNewer
import nl.selvalia.selvalia_extensions.sharedPreferences
import nl.selvalia.selvalia_extensions.startActivityIfFound
import nl.selvalia.selvalia_extensions.webIntent
import org.jetbrains.anko.textColor

/**
 * forceTooltipDeeplink makes the first-time tooltips appear even when preferences already record
 * them as shown; it is reset to false once the settings tooltip is dismissed.
 */
class FestivalHomeScreen(val festival: Festival, var forceTooltipDeeplink: Boolean) : BaseScreen<FestivalHomeScreenView>(), FestivalDesignManager.IDesignable {

    /**
     * Lazy, so the design manager is looked up by festival id on first use, which is the
     * updateDesign call at the end of setupViews.
     */
    private val designManager by lazy { DesignManager.shared.getFestivalDesignManager(festival.id) }
    /**
     * Opened when the screen is constructed and closed in onDestroy; updateVoteView reads the
     * festival settings through it.
     */
    private val realm: Realm = defaultRealm()

    override fun createView(): FestivalHomeScreenView {
        return FestivalHomeScreenView(context)
    }

    /**
     * Only the change set is passed on; each update method reads the current value again through
     * the festival property.
     */
    private val festivalChangeListener = RealmObjectChangeListener<Festival> { _, changeSet -> festivalChanged(changeSet) }

    override fun viewCreated() {
        super.viewCreated()
        // In the main app the navigation icon acts as a home button. At the navigator root it
        // replaces the stack with the dashboard, moving backward; otherwise it pops. In other
        // builds a back arrow appears only when there is a screen to return to.
        if (isMainTimeSquareApp()) {
            setupToolbar(true, "")
            view.toolbar?.setNavigationIcon(drawable(context, R.drawable.ic_home_btn))
            view.toolbar?.setNavigationOnClickListener {
                if (navigator.atRoot()) {
                    navigator.navigateToNewRoot(DashboardScreen(), Direction.BACKWARD)
                } else {
                    navigator.goBack()
                }
            }
        } else if (!navigator.atRoot()) {
            setupToolbar(true, "")
            view.toolbar?.setNavigationIcon(drawable(context, R.drawable.ic_back_white))
            view.toolbar?.setNavigationOnClickListener { navigator.goBack() }
        }

        // setupViews creates shareMenuItem, which updateDesign and updateShareTextView write to,
        // so it runs before either listener can call back.
        setupViews()
        festival.addChangeListener(festivalChangeListener)
        designManager.addUpdateListener(this)
    }

    override fun updateDesign() {
        // The menu item tint list setter exists only from API 26 (Oreo), so older versions tint
        // the icon drawable itself.
        if (sdkOreoOrNewer()) {
            shareMenuItem.iconTintList = ColorStateList.valueOf(designManager.homeShareIconColor)
        } else {
            shareMenuItem.icon?.setTint(designManager.homeShareIconColor)
        }

        view.festivalHomeView.titleTextView.textColor = designManager.homePageTitleColor
        view.festivalHomeView.titleTextView.typeface = designManager.homePageTitleFont

        view.festivalHomeView.headlinersTextView.textColor = designManager.homeSloganColor
        view.festivalHomeView.headlinersTextView.typeface = designManager.homeSloganFont

        view.festivalHomeView.dateTextView.textColor = designManager.homeDateIconAndTextColor
        view.festivalHomeView.dateTextView.typeface = designManager.homeDateFont
        // The date and location icons are compound drawables, tinted with the same color as their
        // text.
        TextViewCompat.setCompoundDrawableTintList(view.festivalHomeView.dateTextView, ColorStateList.valueOf(designManager.homeDateIconAndTextColor))

        view.festivalHomeView.locationTextView.textColor = designManager.homeLocationIconAndTextColor
        view.festivalHomeView.locationTextView.typeface = designManager.homeLocationFont
        TextViewCompat.setCompoundDrawableTintList(view.festivalHomeView.locationTextView, ColorStateList.valueOf(designManager.homeLocationIconAndTextColor))
        view.festivalHomeView.ticketsTSImageButton.updateDesign(designManager.homeTicketBackgroundColor, designManager.homeTicketIconAndTextColor, designManager.homeTicketFont)
        view.festivalHomeView.settingsTSImageButton.updateDesign(designManager.homeSettingsBackgroundColor, designManager.homeSettingsIconAndTextColor, designManager.homeSettingsFont)

        view.festivalHomeView.switchButtonView.setColor(designManager.homeSwitchButtonColor)
        view.festivalHomeView.switchButtonIconView.imageTintList = ColorStateList.valueOf(designManager.homeSwitchButtonIconAndTextColor)
        view.festivalHomeView.switchButtonTextView.textColor = designManager.homeSwitchButtonIconAndTextColor
        view.festivalHomeView.switchButtonTextView.typeface = designManager.homeSwitchButtonTextFont
    }

    /**
     * dismissTooltip also resets tooltipShowing, so the next onResume may show the tooltip again.
     */
    override fun onPause() {
        dismissTooltip()
        super.onPause()
    }

    /**
     * hasVoted comes from the festival settings, not from Festival, so festivalChanged never
     * refreshes it; the vote view is therefore re-read on every resume.
     */
    override fun onResume() {
        showTooltipIfNeeded()
        updateVoteView()
        super.onResume()
    }

    /**
     * A null change set does nothing. Fields are matched by their name as a string, so renaming a
     * Festival property also means changing its string here. Both linked-festival fields lead to
     * the same update.
     */
    private fun festivalChanged(changeSet: ObjectChangeSet?) {
        changeSet?.run {
            if (isFieldChanged("title")) { updateTitleView() }
            if (isFieldChanged("displayDate")) { updateDateView() }
            if (isFieldChanged("headlines")) { updateHeadlinersView() }
            if (isFieldChanged("locationTitle")) { updateLocationView() }
            if (isFieldChanged("ticketUrl")) { updateTicketsView() }
            if (isFieldChanged("videoUrl")) { updateVideoView() }
            if (isFieldChanged("imageUrl")) { updateHeaderImageView() }
            if (isFieldChanged("enableVote")) { updateVoteView() }
            if (isFieldChanged("shareText")) { updateShareTextView() }
            if (isFieldChanged("linkedFestivalId") || isFieldChanged("linkedFestivalButtonText")) { updateLinkedFestival() }
        }
    }

    /**
     * A blank URL is turned into null, so Picasso requests nothing for it; fallback names the
     * placeholder drawable for that case.
     */
    private fun updateHeaderImageView() {
        Picasso.get()
                .load(festival.imageUrl.takeIf { it.isNotBlank() })
                .fitCenterCrop()
                .fallback(R.drawable.placeholder_image)
                .into(view.festivalHomeView.headerImageView)
    }

    private fun updateShareTextView() {
        // The share action appears only in the main app and only when shareText has non-whitespace
        // content.
        shareMenuItem.isVisible = isMainTimeSquareApp() && festival.shareText.isNotBlank()
    }

    private fun updateTitleView() {
        view.festivalHomeView.titleTextView.text = festival.title
    }

    private fun updateHeadlinersView() {
        view.festivalHomeView.headlinersTextView.text = festival.headlines
    }

    private fun updateDateView() {
        view.festivalHomeView.dateTextView.text = festival.displayDate
    }

    private fun updateLocationView() {
        view.festivalHomeView.locationTextView.text = festival.locationTitle
    }

    /**
     * A blank URL hides the button and returns before any listener is set. When the URL is
     * present, the click reads festival.ticketUrl at click time, so a later URL change takes
     * effect without rebinding.
     */
    private fun updateTicketsView() {
        val isBlank = festival.ticketUrl.isBlank()
        if (isBlank) view.festivalHomeView.ticketsTSImageButton.visibility = View.GONE

        if (isBlank) return
        view.festivalHomeView.ticketsTSImageButton.visibility = View.VISIBLE
        view.festivalHomeView.ticketsTSImageButton.setOnClickListener {
            context.startActivityIfFound(webIntent(festival.ticketUrl))
            Analytics.logFestivalTicketLinkPressed(context, festival)
        }
    }

    /**
     * Same pattern as the tickets button, except the analytics event is logged before the activity
     * starts.
     */
    private fun updateVideoView() {
        val isBlank = festival.videoUrl.isBlank()
        if (isBlank) view.festivalHomeView.playImageView.visibility = View.GONE

        if (isBlank) return
        view.festivalHomeView.playImageView.visibility = View.VISIBLE
        view.festivalHomeView.playImageView.setOnClickListener {
            Analytics.logFestivalTrailerPressed(context, festival)
            context.startActivityIfFound(webIntent(festival.videoUrl))
        }
    }

    /**
     * When voting is enabled the button is shown. It opens the results screen if the settings
     * record a vote and the vote screen otherwise, both with a modal transition. When voting is
     * disabled the button is hidden.
     */
    private fun updateVoteView() {
        val isEnabled = festival.enableVote
        if (isEnabled) view.festivalHomeView.voteNowTextView.visibility = View.VISIBLE

        if (isEnabled) {
            val settings = obtainFestivalSettings(realm, festival.id)
            if (settings.hasVoted) {
                view.festivalHomeView.voteNowTextView.text = context.getString(R.string.hasvoted)
                view.festivalHomeView.voteNowTextView.setOnClickListener {
                    navigator.overrideTransition(ModalTransition()).navigateTo(FestivalVoteResultsScreen(festival))
                }
            } else {
                view.festivalHomeView.voteNowTextView.setOnClickListener {
                    navigator.overrideTransition(ModalTransition()).navigateTo(FestivalVoteScreen(festival))
                }
            }
        } else if (!isEnabled) {
            view.festivalHomeView.voteNowTextView.visibility = View.GONE
        }
    }

    private fun updateLinkedFestival() {
        // Visibility and the click listener both follow hasLinkedFestival. Without a link the
        // listener is removed, so the hidden view keeps no old target. The button text is assigned
        // in both cases.
        view.festivalHomeView.switchButtonView.visibility = if (festival.hasLinkedFestival()) View.VISIBLE else View.GONE
        view.festivalHomeView.switchButtonTextView.text = festival.linkedFestivalButtonText
        if (festival.hasLinkedFestival()) {
            view.festivalHomeView.switchButtonView.setOnClickListener {
                navigator.navigateTo(FestivalAppScreen(festival.linkedFestivalId))
            }
        } else {
            view.festivalHomeView.switchButtonView.setOnClickListener(null)
        }
    }

    /**
     * Assigned in setupViews; as a lateinit, any read before that throws.
     */
    private lateinit var shareMenuItem : MenuItem
    private fun setupViews() {
        view.toolbar?.menu?.run {
            // The menu is cleared first, so afterwards it holds only the share item.
            clear()
            shareMenuItem = add(context.getString(R.string.share_intent_title)).apply {
                // Starts hidden; updateShareTextView, run at the end of setupViews, decides
                // whether it is visible.
                isVisible = false
                icon = drawableTinted(context, R.drawable.ic_share_white, Color.WHITE)
                setOnMenuItemClickListener {
                    // Builds a plain-text ACTION_SEND intent carrying shareText and wraps it in a
                    // chooser; returning true marks the click as handled.
                    val sendIntent = Intent()
                    sendIntent.action = Intent.ACTION_SEND
                    sendIntent.putExtra(Intent.EXTRA_TEXT, festival.shareText)
                    sendIntent.type = "text/plain"
                    context.startActivity(
                        Intent.createChooser(sendIntent, context.getString(R.string.share_intent_title)))
                    true
                }
                setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            }
        }

        val background = BorderDrawable()
        // 30 percent of 255 is 76.5, which toInt truncates to an alpha of 76.
        background.setBorderAlpha((255 * 0.3).toInt())
        view.toolbar?.background = background

        view.festivalHomeView.settingsTSImageButton.setOnClickListener { navigator.navigateTo(FestivalSettingsScreen(festival)) }

        // Every field-specific update runs once here, so the screen starts in the same state the
        // change listener would produce; updateDesign comes last and styles views that are already
        // filled.
        updateVoteView()
        updateTicketsView()
        updateLocationView()
        updateHeadlinersView()
        updateDateView()
        updateTitleView()
        updateHeaderImageView()
        updateVideoView()
        updateShareTextView()
        updateLinkedFestival()
        updateDesign()
    }

    /**
     * tooltipShowing stops the sequence from starting twice. firstTimeTooltip holds whichever
     * tooltip is current: first the toolbar one, then the settings one.
     */
    private var tooltipShowing = false
    private var firstTimeTooltip: Tooltip? = null
    private fun showTooltipIfNeeded() {
        if (isMainTimeSquareApp()) {
            // Runs when nothing is showing and either the deeplink forces it or preferences say
            // the tooltips have not been shown yet.
            if (!tooltipShowing && (forceTooltipDeeplink || !context.sharedPreferences().toolTipsAreShown())) {
                tooltipShowing = true
                if (firstTimeTooltip == null) {
                    // Posted on the toolbar child at index 1, so the tooltip is built only after
                    // layout, when the toolbar's left and top are known.
                    view.toolbar?.getChildAt(1)!!.post {
                        // The anchor is a 20 by 20 dip square at the toolbar's top-left, shifted
                        // 18 dip right and down. With left 0 and top 0 it spans 18 to 38 dip on
                        // both axes.
                        val anchor = RectF(view.toolbar?.left!!.toFloat(),
                                view.toolbar?.top!!.toFloat(),
                                view.toolbar?.left!!.toFloat() + dip(20),
                                view.toolbar?.top!!.toFloat() + dip(20))
                        anchor.left += dip(18)
                        anchor.top += dip(18)
                        anchor.bottom += dip(18)
                        anchor.right += dip(18)

                        // Dismissing the first tooltip leads straight into the settings tooltip.
                        // It is posted on the settings button and replaces firstTimeTooltip.
                        firstTimeTooltip = view.buildToolTip(anchor, context.getString(R.string.timesquare),
                            context.getString(R.string.first_time_festival_hint),
                            context.getString(R.string.tooltip_ok),
                            onDismiss = {
                                firstTimeTooltip?.dismiss()

                                // Show settings tooltip
                                view.festivalHomeView.settingsTSImageButton.post {
                                    // Preferences are written only in this callback, so the
                                    // tooltips count as shown only after the settings tooltip is
                                    // dismissed.
                                    firstTimeTooltip = view.festivalHomeView.settingsTSImageButton.showTooltipIfNeeded(view,
                                            title = context.getString(R.string.timesquare),
                                            message = context.getString(R.string.festival_first_time_settings_hint),
                                            buttonText = context.getString(R.string.tooltip_ok),
                                            onDismiss = {
                                                context.sharedPreferences().setToolTipsAreShown(true)
                                                forceTooltipDeeplink = false
                                                dismissTooltip()
                                            })
                                }
                            })
                    }
                } else if (forceTooltipDeeplink || !context.sharedPreferences().toolTipsAreShown()) {
                    // The tooltip already exists, for example after a pause, so the current one is
                    // shown again instead of being rebuilt.
                    firstTimeTooltip?.show()
                }
            } else if (!tooltipShowing && (forceTooltipDeeplink || !context.sharedPreferences().toolTipsAreShown())){
                firstTimeTooltip?.show()
                tooltipShowing = firstTimeTooltip?.isShowing ?: false
            }
        }
    }

    /**
     * The flag is reset before dismissing, so the next showTooltipIfNeeded can start again.
     */
    private fun dismissTooltip() {
        tooltipShowing = false
        firstTimeTooltip?.dismiss()
    }

    private var pushRequest: FestivalPushRequest? = null
    /**
     * Closes this screen's Realm, detaches the festival and design listeners, and cancels a push
     * request if one is held.
     */
    override fun onDestroy() {
        super.onDestroy()
        realm.close()
        festival.removeChangeListener(festivalChangeListener)
        pushRequest?.cancelRequest()
        designManager.removeUpdateListener(this)
    }
}
