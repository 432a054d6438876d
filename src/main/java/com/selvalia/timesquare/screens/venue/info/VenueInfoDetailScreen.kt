/*
 * Shows one venue info item, first from the local Realm copy and then refreshed by a network
 * request. viewCreated looks up the cached item by venue id and item id, renders and logs it, then
 * starts a VenueInfoItemRequest. When that request reports a modified result, the callback queries
 * Realm again and renders the new object. updateVenueInfoViews picks a layout from the item type:
 * a fullscreen zoomable image, a location with a static map and route button, plain text, or text
 * with an image and optional video link. The isLoading setter drives the loader, and the Realm
 * instance and pending request are released in onDestroy.
 */
package com.selvalia.timesquare.screens.venue.info

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.fallback
import com.selvalia.timesquare.extensions.fitCenterCrop
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.extensions.setHtmlText
import com.selvalia.timesquare.models.realm.venue.Venue
import com.selvalia.timesquare.models.realm.venue.VenueInfo
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.BaseRequest
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.utils.Analytics
import io.realm.Realm
import kotlin.math.max
import kotlin.math.min
import nl.kevinvanmierlo.viewnavigation.whenMeasured
import nl.selvalia.selvalia_extensions.attrDimen
import nl.selvalia.selvalia_extensions.drawable
import nl.selvalia.selvalia_extensions.logd
import nl.selvalia.selvalia_extensions.startActivityIfFound
import nl.selvalia.selvalia_extensions.webIntent
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.matchParent

/**
 * useBackup is passed unchanged to every VenueInfoItemRequest this screen creates.
 */
class VenueInfoDetailScreen(
    var venueInfoId: Long,
    var venue: Venue,
    val useBackup: Boolean = true
) : BaseScreen<VenueInfoDetailScreenView>() {

    /**
     * Opened when the screen is built and closed in onDestroy; venueInfo is a managed object read
     * from this instance, so it must not be used after destroy.
     */
    private val realm = Realm.getDefaultInstance()
    private var venueInfoItemRequest: VenueInfoItemRequest? = null
    private var venueInfo: VenueInfo? = null
    /**
     * Acts only when the value changes. The spinner is shown only while loading with no cached
     * item, so a refresh over cached content hides it instead.
     */
    private var isLoading: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                when {
                    value && venueInfo == null -> showLoader()
                    else -> hideLoader()
                }
            }
        }
    /**
     * The first onStart follows viewCreated, which already logs the visit, so only later starts
     * log again.
     */
    private var firstOnStart = true
    override fun createView(): VenueInfoDetailScreenView =
        VenueInfoDetailScreenView(context)

    override fun viewCreated() {
        super.viewCreated()
        setupToolbar(true, "")
        view.toolbar?.navigationIcon = context.drawable(R.drawable.ic_back_white)

        view.backgroundImageView.setVenue(venue)
        // Either id alone is not enough; both the venue id and the item id must match, and the
        // result is null when nothing is cached yet.
        venueInfo = realm.where(VenueInfo::class.java).equalTo("venueId", venue.id).equalTo("id", venueInfoId).findFirst()
        venueInfo?.apply {
            logInfoVisited()
            updateVenueInfoViews(this)
        }
        requestVenueInfo(venueInfoId)
    }

    private fun updateVenueInfoViews(venueInfo: VenueInfo) {
        view.playImageView.visibility = View.GONE
        // takeIf turns a blank URL into null rather than passing an empty string to Picasso.
        Picasso.get().load(venueInfo.imageUrl.takeIf { it.isNotBlank() }).fitCenterCrop().fallback(R.drawable.placeholder_image).into(view.headerImageView)
        // Types other than text and text-image go here; only fullscreen and location get a layout,
        // and any other type leaves the views as they are.
        if (!venueInfo.typeIsText() && !venueInfo.typeIsTextImage()) {
            view.playImageView.visibility = View.GONE
            if (venueInfo.typeIsFullscreen()) {
                view.locationInformationLinearLayout.visibility = View.GONE
                view.textTextView.visibility = View.GONE
                view.titleTextView.visibility = View.GONE
                view.headerImageView.visibility = View.GONE
                view.fullscreenPhotoView.visibility = View.VISIBLE
                Picasso.get().load(venueInfo.imageUrl.takeIf { it.isNotBlank() }).fallback(R.drawable.placeholder_image).into(view.fullscreenPhotoView, object : Callback {
                    override fun onSuccess() {
                        view.fullscreenPhotoView.whenMeasured {
                            view.fullscreenPhotoView.apply {
                                // Initial scale makes the image fill the whole view
                                val imageHeight = drawable?.intrinsicHeight ?: 1
                                val imageWidth = drawable?.intrinsicWidth ?: 1
                                // Example: a 1080x1920 view with a 1000x1000 image gives ratios
                                // 1.08 and 1.92, so initialScale = 1.92 / 1.08 ≈ 1.78 and
                                // maximumScale ≈ 3.56.
                                val widthRatio = width.toFloat() / imageWidth.toFloat()
                                val heightRatio = height.toFloat() / imageHeight.toFloat()
                                val minRatio = min(widthRatio, heightRatio)
                                val maxRatio = max(widthRatio, heightRatio)
                                val initialScale = (1f / minRatio) * maxRatio

                                maximumScale = initialScale * 2
                                mediumScale = initialScale
                                // Applied at pivot 0,0 with no animation, after whenMeasured, so
                                // width and height are real values rather than zero.
                                setScale(initialScale, 0f, 0f, false)
                            }
                        }
                        view.fullscreenPhotoView.requestLayout()
                    }

                    override fun onError(e: Exception) = Unit
                })
            } else if (venueInfo.typeIsLocation()) {
                view.fullscreenPhotoView.visibility = View.GONE
                view.locationInformationLinearLayout.visibility = View.VISIBLE
                // Passing the navigator lets links inside the HTML text be handled by this
                // screen's navigator.
                view.textTextView.setHtmlText(venueInfo.text, navigator)
                view.textTextView.visibility = View.VISIBLE
                logd("https://maps.googleapis.com/maps/api/staticmap?size=640x400&zoom=15&markers=${venueInfo.lat},${venueInfo.lng}")
                Picasso
                    .get()
                    .load("https://maps.googleapis.com/maps/api/staticmap?size=640x400&zoom=15&markers=${venueInfo.lat},${venueInfo.lng}&key=YOUR_GOOGLE_MAPS_API_KEY")
                    .placeholder(R.drawable.placeholder_image)
                    .error(R.drawable.placeholder_image)
                    .into(view.headerImageView)
                // The route button opens this place URL, built from the same lat and lng as the
                // map image, through a web intent that starts only if an app can handle it.
                val location = "http://www.google.com/maps/place/${venueInfo.lat},${venueInfo.lng}"
                view.titleTextView.text = venueInfo.title
                view.locationVenueTitleTextView.text = venue.title
                view.locationTitleTextView.text = venueInfo.locationTitle
                view.routeTSImageButton.setOnClickListener {
                    view.context.startActivityIfFound(webIntent(location))
                }
            }
        } else {
            view.locationInformationLinearLayout.visibility = View.GONE
            view.titleTextView.text = venueInfo.title
            view.textTextView.setHtmlText(venueInfo.text, navigator)
            view.textTextView.visibility = View.VISIBLE
            view.fullscreenPhotoView.visibility = View.GONE
            if (venueInfo.typeIsText()) {
                // With the image block hidden, the title must clear the toolbar, so the action bar
                // height is added to the 24dp margin; the text-image case uses 24dp alone.
                view.titleTextView.lparamsMargin(matchParent, matchParent) {
                    horizontalMargin = view.context.dip(16)
                    topMargin = view.context.dip(24) + view.context.attrDimen(R.attr.actionBarSize)
                }
                view.imageAndVideoFrameLayout.visibility = View.GONE
            } else if (venueInfo.typeIsTextImage()) {
                view.titleTextView.lparamsMargin(matchParent, matchParent) {
                    horizontalMargin = view.context.dip(16)
                    topMargin = view.context.dip(24)
                }
                view.imageAndVideoFrameLayout.visibility = View.VISIBLE
                // The play button appears only for a non-blank video URL and opens it as a web
                // intent.
                if (venueInfo.videoUrl.isNotBlank()) {
                    view.playImageView.visibility = View.VISIBLE
                    view.playImageView.setOnClickListener {
                        context.startActivityIfFound(webIntent(venueInfo.videoUrl))
                    }
                } else {
                    view.playImageView.visibility = View.GONE
                }
            }
        }
    }

    private fun logInfoVisited() {
        venueInfo?.apply {
            Analytics.logVenueInfoItemVisited(context, this, venue)
        }
    }

    private fun requestVenueInfo(venueInfoId: Long) {
        val request = venueInfoItemRequest
        // A new request starts only when none exists or the previous one is DONE, so repeated
        // calls while a request is in flight do nothing.
        if (request == null || request.state == BaseRequest.State.DONE) {
            isLoading = true
            venueInfoItemRequest = VenueInfoItemRequest(RequestManager.getInstance(), venue, venueInfoId, useBackup)
            venueInfoItemRequest?.callback = object : VenueInfoItemRequest.Callback {
                override fun onSuccess(isModified: Boolean) {
                    isLoading = false
                    if (isModified) {
                        // A visit was logged in viewCreated only if a cached item existed, so it
                        // is logged here only when this is the first time the item is loaded.
                        val loadFirst = venueInfo == null
                        venueInfo?.apply {
                            // Change listeners on the old managed object are removed before the
                            // reference is replaced.
                            removeAllChangeListeners()
                        }
                        venueInfo = realm.where(VenueInfo::class.java).equalTo("venueId", venue.id).equalTo("id", venueInfoId).findFirst()
                        // If the query finds nothing after a modified response, the failure path
                        // runs and may show the error dialog.
                        venueInfo?.apply {
                            if (loadFirst) {
                                logInfoVisited()
                            }

                            updateVenueInfoViews(this)
                        } ?: onFailure()
                    }
                }

                override fun onFailure() {
                    // The dialog appears only when nothing is on screen, the view is attached and
                    // the activity is not finishing; with cached content, a failure just stops the
                    // loader.
                    if (venueInfo == null && view.isAttachedToWindow) {
                        with(context) {
                            if ((this as? Activity)?.isFinishing != true) {
                                AlertDialog.Builder(this).apply {
                                    // The dialog cannot be dismissed by tapping outside it, so the
                                    // user must choose Cancel or Retry.
                                    setCancelable(false)
                                    setTitle(R.string.request_error_title)
                                    setMessage(R.string.request_error)
                                    // Cancel leaves the screen, since no content can be shown.
                                    setNegativeButton(context.getString(R.string.cancel)) { _, _ ->
                                        navigator.goBack()
                                    }
                                    // Retry calls requestVenueInfo again, which creates a new
                                    // request only if the old one is DONE.
                                    setPositiveButton(context.getString(R.string.retry)) { _, _ ->
                                        requestVenueInfo(venueInfoId)
                                    }
                                }.show()
                            }
                        }
                    }
                    // Reset on every failure, whether or not the dialog was shown.
                    isLoading = false
                }
            }
            venueInfoItemRequest?.enqueue()
        }
    }

    fun showLoader() {
        view.progressWheel.spin()
        view.progressWheel.visibility = View.VISIBLE
    }

    fun hideLoader() {
        view.progressWheel.stopSpinning()
        view.progressWheel.visibility = View.GONE
    }

    override fun onStart() {
        super.onStart()
        // Returning to this screen later counts as a new visit for analytics.
        if (!firstOnStart) {
            logInfoVisited()
        }
        firstOnStart = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // The background image view's venue is cleared, and the pending request is cancelled
        // before the Realm instance is closed.
        view.backgroundImageView.setVenue(null)
        venueInfoItemRequest?.cancelRequest()
        realm.close()
    }
}
