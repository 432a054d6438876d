/*
 * Shows one venue event from the local Realm database and keeps it up to date. viewCreated reads
 * the cached event, fills the views through setupViews, attaches a Realm change listener and then
 * starts a network request. When the request reports modified data, the event is queried again,
 * the listener is re-attached and every view is rebuilt. After that, field-level change sets
 * refresh only the views whose fields changed. Whether an event has been found yet decides the
 * loader, the error dialog and the visit logging, and onDestroy detaches the listeners, cancels
 * the request and closes the screen's Realm.
 */
package com.selvalia.timesquare.screens.venue.event

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.squareup.picasso.Picasso
import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.extensions.fallback
import com.selvalia.timesquare.extensions.fitCenterCrop
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.extensions.setHtmlText
import com.selvalia.timesquare.models.realm.Favorite
import com.selvalia.timesquare.models.realm.venue.Venue
import com.selvalia.timesquare.models.realm.venue.VenueEvent
import com.selvalia.timesquare.models.realm.venue.VenueEventGenre
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.BaseRequest
import com.selvalia.timesquare.screens.artist.tabbar.ArtistAppScreen
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.screens.venue.tabbar.VenueAppScreen
import com.selvalia.timesquare.utils.Analytics
import io.realm.ObjectChangeSet
import io.realm.RealmObjectChangeListener
import nl.selvalia.selvalia_extensions.dip
import nl.selvalia.selvalia_extensions.drawable
import nl.selvalia.selvalia_extensions.startActivityIfFound
import nl.selvalia.selvalia_extensions.webIntent
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.imageView
import org.jetbrains.anko.textResource
import org.jetbrains.anko.wrapContent

/**
 * useBackup is only passed on to VenueEventItemRequest. When loadVenue is false, venue stays null,
 * so no analytics are logged, setHtmlText gets no navigator, and a link button to the venue screen
 * is shown instead.
 */
class VenueEventDetailScreen(private var venueEventId: Long, var venueId: Long, val useBackup: Boolean = true, val loadVenue: Boolean = true) : BaseScreen<VenueEventDetailScreenView>() {

    /**
     * A Realm instance owned by this screen. Every query and the favorite toggle use it, and it is
     * closed in onDestroy.
     */
    private val realm = defaultRealm()
    private var venueEvent: VenueEvent? = null
    /**
     * Resolved once, at construction. A venue that is stored later is not picked up by this
     * screen.
     */
    private val venue: Venue? = if (loadVenue) realm.where(Venue::class.java).equalTo("id", venueId).findFirst() else null
    private var venueEventRequest: VenueEventItemRequest? = null
    private var isLoading = false
    /**
     * Lets onStart skip the first visit log, because viewCreated or the first successful load
     * already logs it.
     */
    private var firstOnStart = true
    /**
     * Assigned in setupViews. updateShareTextView depends on it, so it must not run before
     * setupViews.
     */
    private lateinit var shareMenuItem: MenuItem

    override fun createView() = VenueEventDetailScreenView(context)

    override fun viewCreated() {
        super.viewCreated()

        setupToolbar(true, "")
        view.toolbar?.navigationIcon = drawable(context, R.drawable.ic_back_white)
        view.backgroundImageView.venue = venue

        // The cached copy is shown at once, before any network result arrives.
        venueEvent = realm.where(VenueEvent::class.java).equalTo("venueId", venueId).equalTo("id", venueEventId).findFirst()
        venueEvent?.let {
            it.addChangeListener(venueEventChangeListener)
            logEventVisited()
            setupViews(it)
        }
        // The request is sent even when a cached event exists, so cached content is refreshed from
        // the server.
        requestVenueEvent(venueEventId)
    }

    // region Setup
    private fun setupViews(venueEvent: VenueEvent) {
        // The menu is cleared because setupViews runs again after every modified response; without
        // this, share items would pile up.
        view.toolbar?.menu?.apply {
            clear()

            val itemName = context.getString(R.string.share_intent_title)
            shareMenuItem = add(itemName).apply {
                // Starts hidden; updateShareTextView shows it only when shareText is not blank.
                isVisible = false
                setIcon(R.drawable.ic_share_white)
                setOnMenuItemClickListener {
                    val shareIntent = Intent().apply {
                        action = Intent.ACTION_SEND
                        putExtra(Intent.EXTRA_TEXT, venueEvent.shareText)
                        type = "text/plain"
                    }

                    ContextCompat.startActivity(context, Intent.createChooser(shareIntent, context.getString(R.string.share_intent_title)), null)
                    true
                }
                setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            }
        }

        // Toggles the favorite in Realm, then reads the stored state again for the button and for
        // analytics, which is only logged when a venue is loaded.
        view.favoriteTSImageButton.setOnClickListener {
            venueEvent.changeFavoriteSetting(context, realm)
            updateFavoriteButton(venueEvent)
            venue?.let {
                Analytics.logVenueEventFavoritePressed(context, venueEvent, it, Favorite.isFavorite(realm, venueEvent))
            }
        }

        updateHeaderImageView(venueEvent)
        updateTicketStatusView(venueEvent)
        updateDisplayDate(venueEvent)
        updateStageTitle(venueEvent)
        updateTicketButton(venueEvent)
        updateTextView(venueEvent)
        updateTitleView(venueEvent)
        updateVideoView(venueEvent)
        updateShareTextView(venueEvent)
        updateLinksView(venueEvent)
        updateFavoriteButton(venueEvent)

        // The extra information section is hidden as a whole, and its rows are filled only when it
        // is visible.
        view.extraInformationLayout.visibility = if (venueEvent.hasExtraInformation()) View.VISIBLE else View.GONE

        if (venueEvent.hasExtraInformation()) {
            updateTicketPriceTextView(venueEvent)
            updateDoorPriceTextView(venueEvent)
            updateMinimumAgeTextView(venueEvent)
            updateGenresTextView(venueEvent)
        }

        // Without a loaded venue, the screen offers navigation to the venue's own screen.
        if (!loadVenue) {
            view.linkButtonTextView.visibility = View.VISIBLE
            view.linkButtonTextView.setOnClickListener {
                navigator.navigateTo(VenueAppScreen(venueId))
            }
        }
    }

    private fun updateTicketPriceTextView(venueEvent: VenueEvent) {
        // The string is formatted even for a blank price, and the visibility line below hides it
        // in that case.
        view.ticketPriceTextView.text = context.getString(R.string.venue_event_information_ticket_price, venueEvent.ticketPrice)
        view.ticketPriceTextView.visibility = if (venueEvent.ticketPrice.isBlank()) View.GONE else View.VISIBLE
    }

    private fun updateDoorPriceTextView(venueEvent: VenueEvent) {
        view.doorPriceTextView.text = context.getString(R.string.venue_event_information_ticket_door_price, venueEvent.doorPrice)
        view.doorPriceTextView.visibility = if (venueEvent.doorPrice.isBlank()) View.GONE else View.VISIBLE
    }

    private fun updateMinimumAgeTextView(venueEvent: VenueEvent) {
        view.minimumAgeTextView.text = context.getString(R.string.venue_event_information_minimum_age, venueEvent.minimumAge)
        view.minimumAgeTextView.visibility = if (venueEvent.minimumAge.isBlank()) View.GONE else View.VISIBLE
    }

    private fun updateGenresTextView(venueEvent: VenueEvent) {
        // genres holds ids that are each resolved against VenueEventGenre. An unknown id still
        // adds its separator, so ids [3, 7, 9] with 7 missing give "Rock, , Jazz".
        view.genresTextView.visibility = if (venueEvent.genres.isEmpty()) View.GONE else View.VISIBLE
        if (venueEvent.genres.isNotEmpty()) {
            var text = ""

            venueEvent.genres.forEachIndexed { index, id ->
                val title = realm.where(VenueEventGenre::class.java).equalTo("id", id).findFirst()?.title

                if (index != 0)
                    text += ", "

                if (title != null)
                    text += title
            }

            view.genresTextView.text = context.getString(R.string.venue_event_information_genres, text)
        }
    }

    /**
     * Repeated calls with the same value do nothing. The spinner appears only when no event is
     * cached, so refreshing cached content stays silent; for example, setLoading(true) with a
     * cached event calls hideLoader.
     */
    private fun setLoading(value: Boolean) {
        if (isLoading == value) {
            return
        }

        isLoading = value

        if (value && venueEvent == null) {
            showLoader()
        } else {
            hideLoader()
        }
    }

    private fun updateFavoriteButton(venueEvent: VenueEvent) {
        view.favoriteTSImageButton.isChecked = Favorite.isFavorite(realm, venueEvent)
    }

    private fun updateTicketStatusView(venueEvent: VenueEvent) {
        // isFree is checked first, so an event that is both free and sold out shows the free
        // label.
        when {
            venueEvent.isFree -> {
                view.ticketStatusTextView.visibility = View.VISIBLE
                view.ticketStatusTextView.textResource = R.string.venue_event_free
            }
            venueEvent.soldOut -> {
                view.ticketStatusTextView.visibility = View.VISIBLE
                view.ticketStatusTextView.textResource = R.string.venue_event_sold_out
            }
            else -> view.ticketStatusTextView.visibility = View.GONE
        }
    }

    private fun updateShareTextView(venueEvent: VenueEvent) {
        shareMenuItem.isVisible = !venueEvent.shareText.isBlank()
    }

    private fun updateVideoView(venueEvent: VenueEvent) {
        if (!venueEvent.videoUrl.isBlank()){
            view.playImageView.visibility = View.VISIBLE

            view.playImageView.setOnClickListener {
                startActivityIfFound(context, webIntent(venueEvent.videoUrl))
            }
        } else {
            view.playImageView.visibility = View.GONE
        }
    }

    private fun updateHeaderImageView(venueEvent: VenueEvent) {
        // A blank URL is passed as null rather than as an empty path, so the fallback placeholder
        // image is used.
        Picasso.get()
            .load(if (venueEvent.imageUrl.isBlank()) null else venueEvent.imageUrl)
            .fitCenterCrop()
            .fallback(R.drawable.placeholder_image)
            .into(view.headerImageView)
    }

    private fun updateTextView(venueEvent: VenueEvent) {
        // Links inside the HTML text get the navigator only when a venue is loaded.
        view.textTextView.setHtmlText(venueEvent.text, if (venue == null) null else navigator)
    }

    private fun updateStageTitle(venueEvent: VenueEvent) {
        view.infoBanner.bottomTextView.text = venueEvent.stageTitle
    }

    private fun updateDisplayDate(venueEvent: VenueEvent){
        view.infoBanner.topTextView.text = venueEvent.displayDate
    }

    private fun updateTitleView(venueEvent: VenueEvent) {
        view.titleTextView.text = venueEvent.title
    }

    private fun updateTicketButton(venueEvent: VenueEvent) {
        // The click listener is set only for a non-blank URL. An earlier listener is left in
        // place, but the button is then hidden.
        view.ticketTSImageButton.visibility = if (venueEvent.ticketUrl.isBlank()) View.GONE else View.VISIBLE

        if (!venueEvent.ticketUrl.isBlank()) {
            view.ticketTSImageButton.setOnClickListener {
                startActivityIfFound(context, webIntent(venueEvent.ticketUrl))

                venue?.let {
                    Analytics.logVenueEventTicketPressed(context, venueEvent, it)
                }
            }
        }
    }

    private fun updateLinksView(venueEvent: VenueEvent) {
        val linksLinearLayout = view.linksLinearLayout
        // Cleared first, because this runs again on every linksJson change and after each reload.
        linksLinearLayout.removeAllViews()

        venueEvent.getLinksArray().forEach { venueEventLink ->
            if (venueEventLink.isLegitType()) {
                // Links of a valid type that have no icon are skipped.
                val drawable = venueEventLink.getImageForType(linksLinearLayout.context) ?: return@forEach

                linksLinearLayout.imageView {
                    setColorFilter(Color.WHITE)

                    setOnClickListener {
                        // A TimeSquare link holds an artist id. A value that is not a number does
                        // nothing when tapped.
                        if (venueEventLink.isTypeTimeSquare()) {
                            venueEventLink.value.toLongOrNull()?.let {
                                navigator.navigateTo(ArtistAppScreen(it))
                            }
                        } else {
                            startActivityIfFound(context, webIntent(venueEventLink.value))
                        }
                    }

                    setImageDrawable(drawable)
                }.lparamsMargin(wrapContent, dip(30)) {
                    horizontalMargin = dip(8)
                }
            }
        }
    }
    // endregion

    // region Realm/API
    private val venueEventChangeListener = RealmObjectChangeListener<VenueEvent> { _, changeSet ->
        updateVenueViews(changeSet)
    }
    /**
     * Updates only the views whose fields appear in the change set, and does nothing when the
     * change set is null or no event is held. isFree and soldOut both feed the same status view.
     */
    private fun updateVenueViews(changeSet: ObjectChangeSet?) {
        val venueEvent = venueEvent ?: return

        changeSet?.let {
            if (it.isFieldChanged("displayDate")) {
                updateDisplayDate(venueEvent)
            }
            if (it.isFieldChanged("isFree")) {
                updateTicketStatusView(venueEvent)
            }
            if (it.isFieldChanged("soldOut")) {
                updateTicketStatusView(venueEvent)
            }
            if (it.isFieldChanged("stageTitle")) {
                updateStageTitle(venueEvent)
            }
            if (it.isFieldChanged("ticketUrl")) {
                updateTicketButton(venueEvent)
            }
            if (it.isFieldChanged("shareText")) {
                updateShareTextView(venueEvent)
            }
            if (it.isFieldChanged("videoUrl")) {
                updateVideoView(venueEvent)
            }
            if (it.isFieldChanged("text")) {
                updateTextView(venueEvent)
            }
            if (it.isFieldChanged("title")) {
                updateTitleView(venueEvent)
            }
            if (it.isFieldChanged("linksJson")) {
                updateLinksView(venueEvent)
            }

            // Visibility is recomputed on every change. A row inside the section is refreshed only
            // if its own field changed, so a newly visible section shows the rows set by the
            // latest setupViews or field update.
            view.extraInformationLayout.visibility = if (venueEvent.hasExtraInformation()) View.VISIBLE else View.GONE

            if (venueEvent.hasExtraInformation()) {
                if (it.isFieldChanged("ticketPrice")) {
                    updateTicketPriceTextView(venueEvent)
                }
                if (it.isFieldChanged("doorPrice")) {
                    updateDoorPriceTextView(venueEvent)
                }
                if (it.isFieldChanged("minimumAge")) {
                    updateMinimumAgeTextView(venueEvent)
                }
                if (it.isFieldChanged("genres")) {
                    updateGenresTextView(venueEvent)
                }
            }
        }
    }

    /**
     * While an earlier request is still in progress (state not DONE), a new call returns at once,
     * so Retry or a repeat call cannot run two requests.
     */
    private fun requestVenueEvent(venueEventId: Long) {
        venueEventRequest?.let {
            if (it.state != BaseRequest.State.DONE) {
                return
            }
        }

        setLoading(true)

        venueEventRequest = VenueEventItemRequest(RequestManager.getInstance(), venueId, venueEventId, useBackup).apply {
            setCallback(object : VenueEventItemRequest.Callback {
                // isModified false means nothing new was stored, so the current views stay as they
                // are.
                override fun onSuccess(isModified: Boolean) {
                    setLoading(false)

                    if (isModified) {
                        // Remembers whether this is the first time an event was found, so the
                        // visit is logged only once.
                        val firstLoad = venueEvent == null
                        // Listeners are removed from the old object before it is replaced, so a
                        // stale object cannot update the views.
                        venueEvent?.removeAllChangeListeners()
                        venueEvent = realm.where(VenueEvent::class.java).equalTo("venueId", venueId).equalTo("id", venueEventId).findFirst()

                        // If the event still cannot be found after a modified response, onFailure
                        // handles it the same way as a failed request.
                        venueEvent?.let {
                            if (firstLoad) {
                                logEventVisited()
                            }
                            it.addChangeListener(venueEventChangeListener)
                            setupViews(it)
                        } ?: onFailure()
                    }
                }

                override fun onFailure() {
                    // The blocking dialog appears only when there is nothing to show and the view
                    // is attached, and it is skipped if the activity is finishing. Cancel leaves
                    // the screen, and Retry calls requestVenueEvent again.
                    if (venueEvent == null && view.isAttachedToWindow) {
                        val context = context
                        val isCancelled = (context as? Activity)?.isFinishing ?: false
                        if (!isCancelled) {
                            val builder = AlertDialog.Builder(context).setCancelable(false)
                            builder.setTitle(R.string.request_error_title)
                            builder.setMessage(R.string.request_error)

                            builder.setNegativeButton(context.getString(R.string.cancel)) { _, _ ->
                                navigator.goBack()
                            }

                            builder.setPositiveButton(context.getString(R.string.retry)) { _, _ ->
                                requestVenueEvent(venueEventId)
                            }

                            builder.show()
                        }
                    }

                    // The loader is hidden in every failure case, with or without the dialog.
                    setLoading(false)
                }
            })
        }

        // The request is enqueued only after its callback has been attached.
        venueEventRequest?.run {
            enqueue()
        }
    }
    // endregion

    // region Helpers
    fun showLoader() {
        view.progressWheel.spin()
        view.progressWheel.visibility = View.VISIBLE
    }

    fun hideLoader() {
        view.progressWheel.stopSpinning()
        view.progressWheel.visibility = View.GONE
    }

    private fun logEventVisited() {
        // Both the venue and the event are needed for the analytics call.
        if (venue == null || venueEvent == null) return

        Analytics.logVenueEventVisited(context, venueEvent!!, venue)
    }
    // endregion

    // region Lifecycle
    override fun onStart() {
        super.onStart()

        // The first start is already logged when the event is loaded
        if (!firstOnStart) {
            logEventVisited()
        }
        firstOnStart = false
    }

    override fun onDestroy() {
        super.onDestroy()

        // Clears the venue from the background view so it no longer references this screen's Realm
        // object.
        view.backgroundImageView.venue = null
        venueEvent?.removeAllChangeListeners()
        venueEventRequest?.cancelRequest()
        // Closed last, after listeners are removed and the request is cancelled, because those
        // steps still touch Realm objects.
        realm.close()
    }
    // endregion
}
