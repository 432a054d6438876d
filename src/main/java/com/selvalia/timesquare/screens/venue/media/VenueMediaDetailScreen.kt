/*
 * Shows one venue media item. It first reads any cached VenueMedia from the default Realm by venue
 * id and media id and renders it, then always enqueues a VenueMediaItemRequest to refresh that
 * item. On a modified success the row is queried again and the views are rebuilt. On a failure
 * with nothing cached, a non-cancelable dialog offers retry or going back. The isLoading setter
 * drives the progress wheel, and analytics visits are logged when content first becomes available
 * and on each later onStart.
 */
package com.selvalia.timesquare.screens.venue.media

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.squareup.picasso.Picasso
import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.fallback
import com.selvalia.timesquare.extensions.fitCenterCrop
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.extensions.setHtmlText
import com.selvalia.timesquare.models.realm.venue.Venue
import com.selvalia.timesquare.models.realm.venue.VenueMedia
import com.selvalia.timesquare.models.venue.VenueMediaTextContent
import com.selvalia.timesquare.models.venue.VenueMediaTextImageContent
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.BaseRequest
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.utils.Analytics
import io.realm.Realm
import nl.selvalia.selvalia_extensions.attrDimen
import nl.selvalia.selvalia_extensions.drawable
import nl.selvalia.selvalia_extensions.startActivityIfFound
import nl.selvalia.selvalia_extensions.webIntent
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.setHorizontalMargin

class VenueMediaDetailScreen(
    private var venueMediaId: String,
    var venue: Venue,
    val useBackup: Boolean = true,
) : BaseScreen<VenueMediaDetailScreenView>() {

    /**
     * The setter acts only on a real change. Setting true while an item is already cached hides
     * the loader instead of showing it, so the spinner only appears when there is nothing yet to
     * show.
     */
    private var isLoading: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                if (value && venueMedia == null) {
                    showLoader()
                } else {
                    hideLoader()
                }
            }
        }

    /**
     * This is a managed Realm object, usable only while realm is open. It stays null until a
     * lookup finds the row.
     */
    private var venueMedia: VenueMedia? = null
    private var venueMediaRequest: VenueMediaItemRequest? = null
    /**
     * The Realm is opened when the screen is constructed and closed in onDestroy. Every query in
     * this screen runs on it.
     */
    private val realm: Realm = Realm.getDefaultInstance()
    /**
     * This lets onStart skip its first call. For cached content, viewCreated has already logged
     * that first visit.
     */
    private var firstOnStart = true

    override fun createView(): VenueMediaDetailScreenView {
        return VenueMediaDetailScreenView(context)
    }

    override fun viewCreated() {
        super.viewCreated()

        setupToolbar(true, "")
        view.toolbar?.navigationIcon = context.drawable(R.drawable.ic_back_white)

        view.backgroundImageView.setVenue(venue)

        // A cached copy is shown at once. The request below still runs either way, so the cached
        // data gets refreshed.
        venueMedia = realm.where(VenueMedia::class.java)
            .equalTo("venueId", venue.id)
            .equalTo("id", venueMediaId)
            .findFirst()
        venueMedia?.let {
            logMediaVisited()
            updateVenueMediaViews(it)
        }

        requestVenueMedia(venueMediaId)
    }

    private fun requestVenueMedia(venueMediaId: String) {
        // Don't start a new request while a previous one is still running
        val state = venueMediaRequest?.state
        // A null state means no request exists yet. A request whose state is anything but DONE is
        // still running, so the method returns without touching isLoading.
        if (state == null || state == BaseRequest.State.DONE) {
            isLoading = true
        } else {
            return
        }

        VenueMediaItemRequest(
            RequestManager.instance,
            venue,
            venueMediaId,
            useBackup
        ).let {
            // The request is kept so later calls can check its state and onDestroy can cancel it.
            venueMediaRequest = it
            it.setCallback(object : VenueMediaItemRequest.Callback {
                override fun onSuccess(isModified: Boolean) {
                    isLoading = false

                    // If the response is not modified, the current views stay as they are and only
                    // the loading flag is cleared.
                    if (isModified) {
                        // This is captured before the re-query, so the visit is logged here only
                        // when viewCreated found nothing cached and therefore logged nothing.
                        val firstLoad = venueMedia == null
                        // The old managed object's listeners are dropped before its reference is
                        // replaced by the fresh query result.
                        venueMedia?.removeAllChangeListeners()
                        venueMedia = realm.where(VenueMedia::class.java)
                            .equalTo("venueId", venue.id)
                            .equalTo("id", venueMediaId)
                            .findFirst()

                        // If the row is still missing after a modified response, this falls
                        // through to onFailure, which shows the retry dialog because nothing is
                        // cached.
                        venueMedia?.let { venueMedia ->
                            updateVenueMediaViews(venueMedia)
                            if (firstLoad) {
                                logMediaVisited()
                            }
                        } ?: onFailure()
                    }
                }

                override fun onFailure() {
                    // The dialog appears only when there is nothing to show. With cached content,
                    // a failed refresh is silent.
                    if (venueMedia == null) {
                        if (view.isAttachedToWindow) {
                            val context = context

                            // The dialog is skipped while the activity is finishing. A context
                            // that is not an Activity counts as not finishing.
                            if (!((context as? Activity)?.isFinishing ?: false)) {
                                AlertDialog.Builder(context)
                                    .apply {
                                        // The dialog cannot be dismissed, so the user must choose:
                                        // retry calls requestVenueMedia again, and cancel leaves
                                        // the screen through the navigator.
                                        setCancelable(false)
                                        setTitle(R.string.request_error_title)
                                        setMessage(R.string.request_error)
                                        setNegativeButton(context.getString(R.string.cancel)) { _, _ ->
                                            navigator.goBack()
                                        }
                                        setPositiveButton(context.getString(R.string.retry)) { _, _ ->
                                            requestVenueMedia(venueMediaId)
                                        }
                                    }
                                    .show()
                            }
                        }
                    }

                    // The flag is cleared after the dialog check. Since venueMedia is null here,
                    // this hides the loader.
                    isLoading = false
                }
            })

            venueMediaRequest?.enqueue()
        }
    }

    private fun logMediaVisited() {
        venueMedia?.let {
            Analytics.logVenueMediaItemVisited(context, it, venue)
        }
    }

    private fun updateVenueMediaViews(venueMedia: VenueMedia) {
        view.apply {
            // Only text content, and its text-with-image subtype, is rendered. Any other content
            // type leaves the views unchanged.
            when (val content = venueMedia.content) {
                is VenueMediaTextContent -> {
                    titleTextView.text = venueMedia.title
                    displayDateTextView.text = content.displayDate
                    textTextView.setHtmlText(content.text, navigator = navigator)

                    if (content is VenueMediaTextImageContent) {
                        // A blank imageUrl is passed to Picasso as null rather than as an empty
                        // path, and fallback supplies the placeholder drawable.
                        Picasso.get()
                            .load(content.imageUrl.takeIf { it.isNotBlank() })
                            .fitCenterCrop()
                            .fallback(R.drawable.placeholder_image)
                            .into(headerImageView)

                        // With a header image present, the title gets only a 24dp top margin
                        // beneath the image frame.
                        titleTextView.lparamsMargin(matchParent, matchParent) {
                            topMargin = context.dip(24)
                            setHorizontalMargin(context.dip(16))
                        }
                        imageAndVideoFrameLayout.visibility = View.VISIBLE

                        // The play button appears only when a video URL exists. Tapping it opens
                        // the URL through a web intent, if some activity can handle it.
                        if (content.videoUrl.isNotBlank()) {
                            playImageView.visibility = View.VISIBLE
                            playImageView.setOnClickListener {
                                context.startActivityIfFound(content.videoUrl.webIntent())
                            }
                        } else {
                            playImageView.visibility = View.GONE
                        }

                    } else {
                        // Without a header image the title sits below the toolbar
                        titleTextView.lparamsMargin(matchParent, matchParent) {
                            // The actionBarSize attribute is added to the 24dp, and both are in
                            // pixels.
                            topMargin =
                                context.dip(24) + context.attrDimen(R.attr.actionBarSize)
                            setHorizontalMargin(context.dip(16))
                        }
                        imageAndVideoFrameLayout.visibility = View.GONE
                        playImageView.visibility = View.GONE
                    }
                }
            }
        }
    }

    fun showLoader() {
        view.progressWheel.apply {
            spin()
            visibility = View.VISIBLE
        }
    }

    fun hideLoader() {
        view.progressWheel.apply {
            stopSpinning()
            visibility = View.GONE
        }
    }

    /**
     * Every start after the first counts as a new visit. logMediaVisited does nothing while
     * venueMedia is null.
     */
    override fun onStart() {
        super.onStart()
        if (!firstOnStart) {
            logMediaVisited()
        }
        firstOnStart = false
    }

    override fun onDestroy() {
        // The request is cancelled before the Realm is closed, because its callbacks query realm
        // and use venueMedia, which belong to that Realm.
        venueMediaRequest?.cancelRequest()
        realm.close()
        super.onDestroy()
    }
}
