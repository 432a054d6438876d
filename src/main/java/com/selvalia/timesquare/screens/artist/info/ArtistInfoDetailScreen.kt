/*
 * Shows one artist info item, which may be text, text with an image or video, a zoomable
 * fullscreen photo, or a location with a static map. On view creation it first draws any copy
 * already stored in Realm, then always asks the network for a fresh one through
 * ArtistInfoItemRequest. A successful, modified response queries Realm again and redraws. A
 * failure offers retry or back, but only when nothing is on screen yet. The loader, the visit
 * logging and the Realm instance are shared across these steps, and the Realm instance is closed
 * in onDestroy.
 */
package com.selvalia.timesquare.screens.artist.info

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
import com.selvalia.timesquare.models.realm.artist.Artist
import com.selvalia.timesquare.models.realm.artist.ArtistInfo
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.BaseRequest
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.utils.Analytics

import io.realm.Realm
import io.realm.kotlin.where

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
 * artistInfoId and artist together pick the stored item, and useBackup is passed on unchanged to
 * every request this screen makes.
 */
class ArtistInfoDetailScreen(
        var artistInfoId: Long,
        var artist: Artist,
        val useBackup: Boolean = true) : BaseScreen<ArtistInfoDetailScreenView>() {

    /**
     * Opened when the screen is constructed and closed in onDestroy, so ArtistInfo objects read
     * from it must not be used after destruction.
     */
    private val realm = Realm.getDefaultInstance()

    private var artistInfo: ArtistInfo? = null
    private var artistInfoItemRequest: ArtistInfoItemRequest? = null
    private var isLoading = false

    /**
     * Lets onStart skip its first call, because the first visit is logged from viewCreated or from
     * the first successful response.
     */
    private var firstOnStart = true

    /**
     * Acts only when the state changes. The wheel appears only while loading with no cached item,
     * so content already drawn from Realm is never covered by it.
     */
    private fun setLoading(loading: Boolean) {
        if (isLoading != loading) {
            isLoading = loading
            if (isLoading && artistInfo == null) {
                showLoader()
            } else {
                hideLoader()
            }
        }
    }

    override fun createView() = ArtistInfoDetailScreenView(context)

    override fun viewCreated() {
        super.viewCreated()

        setupToolbar(true, "")

        view.toolbar?.navigationIcon = drawable(context, R.drawable.ic_back_white)
        view.backgroundImageView.artist = artist

        artistInfo = realm.where<ArtistInfo>()
                .equalTo("artistId", artist.id).equalTo("id", artistInfoId)
                .findFirst()

        artistInfo?.let {
            logInfoVisited()
            updateArtistInfoViews(it)
        }

        requestArtistInfo(artistInfoId)
    }

    /**
     * The header image is loaded for every type first; each branch then hides or shows views so
     * that a redraw after a type change leaves no stale views visible.
     */
    private fun updateArtistInfoViews(artistInfo: ArtistInfo) {

        with(view) {
            playImageView.visibility = View.GONE

            // A blank URL is turned into null instead of being passed to Picasso as an empty path.
            Picasso.get()
                    .load(artistInfo.imageUrl.takeIf { it.isNotBlank() })
                    .fitCenterCrop()
                    .fallback(R.drawable.placeholder_image)
                    .into(headerImageView)

            if (artistInfo.typeIsText() || artistInfo.typeIsTextImage()) {

                locationInformationLinearLayout.visibility = View.GONE

                titleTextView.text = artistInfo.title
                textTextView.setHtmlText(artistInfo.text, navigator)
                textTextView.visibility = View.VISIBLE
                fullscreenPhotoView.visibility = View.GONE

                if (artistInfo.typeIsText()) {
                    // The text-only type shows no image frame, so the title is pushed below the
                    // action bar plus 24dp. The text-image branch uses only 24dp because the image
                    // area sits above the title.
                    titleTextView.lparamsMargin(matchParent, matchParent) {
                        horizontalMargin = dip(16)
                        topMargin = dip(24) + context.attrDimen(R.attr.actionBarSize)
                    }

                    imageAndVideoFrameLayout.visibility = View.GONE

                } else if (artistInfo.typeIsTextImage()) {
                    titleTextView.lparamsMargin(matchParent, matchParent) {
                        horizontalMargin = dip(16)
                        topMargin = dip(24)
                    }
                    imageAndVideoFrameLayout.visibility = View.VISIBLE

                    // The play button appears only when a video URL exists, and tapping it opens
                    // that URL through a web intent if an app can handle it.
                    if (artistInfo.videoUrl.isNotBlank()) {

                        playImageView.visibility = View.VISIBLE

                        playImageView.setOnClickListener {
                            this@ArtistInfoDetailScreen.context.startActivityIfFound(webIntent(artistInfo.videoUrl))
                        }
                    } else {
                        playImageView.visibility = View.GONE
                    }
                }

            } else if (artistInfo.typeIsFullscreen()) {

                locationInformationLinearLayout.visibility = View.GONE

                textTextView.visibility = View.GONE
                titleTextView.visibility = View.GONE
                headerImageView.visibility = View.GONE

                fullscreenPhotoView.visibility = View.VISIBLE

                Picasso.get()
                        .load(artistInfo.imageUrl.takeIf { it.isNotBlank() })
                        .fallback(R.drawable.placeholder_image)
                        .into(fullscreenPhotoView, object : Callback {
                            override fun onSuccess() {
                                // Start zoomed in so the image fills the whole view
                                fullscreenPhotoView.whenMeasured {
                                    // The fallback of 1 avoids dividing by zero when the loaded
                                    // drawable is missing.
                                    val height = fullscreenPhotoView?.drawable?.intrinsicHeight ?: 1
                                    val width = fullscreenPhotoView?.drawable?.intrinsicWidth ?: 1
                                    val widthRatio = fullscreenPhotoView.width / width.toFloat()
                                    val heightRatio = fullscreenPhotoView.height / height.toFloat()
                                    val minimumScale = min(widthRatio, heightRatio)
                                    // The larger fit ratio divided by the smaller is the extra
                                    // zoom that makes an image fitted on one side cover the other.
                                    // For example, a 1080x1920 view and a 1000x500 image give
                                    // ratios 1.08 and 3.84, so the zoom is about 3.56.
                                    val maximumScale = max(widthRatio, heightRatio) * (1 / minimumScale)

                                    fullscreenPhotoView.apply {
                                        // The computed fill zoom becomes the medium step and twice
                                        // it becomes the limit. Scaling from pivot 0,0 without
                                        // animation makes the photo open already filled.
                                        this.maximumScale = maximumScale * 2
                                        mediumScale = maximumScale
                                        setScale(maximumScale, 0f, 0f, false)
                                    }
                                }
                                fullscreenPhotoView.requestLayout()
                            }

                            override fun onError(e: Exception?) {

                            }
                        })

            } else if (artistInfo.typeIsLocation()) {

                fullscreenPhotoView.visibility = View.GONE
                locationInformationLinearLayout.visibility = View.VISIBLE

                textTextView.setHtmlText(artistInfo.text, navigator)
                textTextView.visibility = View.VISIBLE

                // The map size, the zoom and one marker come from the item's coordinates; the same
                // lat,lng pair feeds the link opened by the route button.
                val urlMaps = "https://maps.googleapis.com/maps/api/staticmap?size=640x400&zoom=15&markers=${artistInfo.lat},${artistInfo.lng}"
                logd(urlMaps)

                Picasso.get()
                        .load("$urlMaps&key=YOUR_GOOGLE_MAPS_API_KEY")
                        .placeholder(R.drawable.placeholder_image)
                        .error(R.drawable.placeholder_image)
                        .into(headerImageView)

                val urlMapsOpenApp = "http://www.google.com/maps/place/${artistInfo.lat},${artistInfo.lng}"

                titleTextView.text = artistInfo.title
                locationArtistTitleTextView.text = artist.title
                locationTitleTextView.text = artistInfo.locationTitle

                routeTSImageButton.setOnClickListener {
                    context.startActivityIfFound(webIntent(urlMapsOpenApp))
                }
            }
        }
    }

    /**
     * Logs a visit only when an item is loaded, so it does nothing while the screen is still
     * waiting for its first response.
     */
    private fun logInfoVisited() {
        if(artistInfo != null)
            Analytics.logArtistInfoItemVisited(context, artistInfo!!, artist)
    }


    private fun requestArtistInfo(artistInfoId: Long) {

        // Starts a request only when there is none or the previous one is DONE. A retry or
        // repeated call while a request is in flight is therefore ignored, not duplicated.
        if (artistInfoItemRequest == null || artistInfoItemRequest?.state == BaseRequest.State.DONE) {
            setLoading(true)
            artistInfoItemRequest = ArtistInfoItemRequest(
                            requestManager = RequestManager.getInstance(),
                            artist = artist,
                            artistInfoId = artistInfoId, useBackup = useBackup).apply {

                        callback = object : ArtistInfoItemRequest.Callback {
                            override fun onSuccess(modified: Boolean) {

                                setLoading(false)

                                if (modified) {

                                    // Recorded before the new query so that a visit is logged
                                    // exactly once, when the response fills a screen that had no
                                    // cached item.
                                    val wasFirst = artistInfo == null

                                    // Detaches listeners from the old object before the field is
                                    // replaced by the freshly queried one.
                                    artistInfo?.removeAllChangeListeners()

                                    // The response is read back from Realm instead of from the
                                    // callback, so the stored record stays the single source of
                                    // what is shown.
                                    artistInfo = realm.where<ArtistInfo>()
                                            .equalTo("artistId", this@ArtistInfoDetailScreen.artist.id)
                                            .equalTo("id", artistInfoId)
                                            .findFirst()

                                    // We check the artistInfo again, since it may be null.
                                    artistInfo?.let {

                                        if (wasFirst)
                                            logInfoVisited()

                                        updateArtistInfoViews(it)
                                    } ?: onFailure()

                                }
                            }

                            override fun onFailure() {
                                // The dialog appears only when nothing has been shown, the view is
                                // still attached and the Activity is not finishing. When stale
                                // content is visible, a failure is silent.
                                if (artistInfo == null && view.isAttachedToWindow) {
                                    // Captured as locals so the button lambdas refer to this
                                    // screen and id, not to the dialog builder's receiver.
                                    val context = context
                                    val screen = this@ArtistInfoDetailScreen
                                    val artistInfoId = artistInfoId
                                    if ((context as? Activity)?.isFinishing != true) {
                                        AlertDialog.Builder(context).apply {
                                            setCancelable(false)
                                            setTitle(R.string.request_error_title)
                                            setMessage(R.string.request_error)
                                            // Cancel leaves the screen, while retry calls
                                            // requestArtistInfo again; the earlier request is DONE
                                            // by then, so the guard lets the new one through.
                                            setNegativeButton(this.context.getString(R.string.cancel)) { _, _ ->
                                                screen.navigator.goBack()
                                            }
                                            setPositiveButton(this.context.getString(R.string.retry)) { _, _ ->
                                                screen.requestArtistInfo(artistInfoId)
                                            }
                                        }.show()
                                    }
                                }

                                // Runs on every failure, including the one reached from onSuccess
                                // when the queried item is null.
                                setLoading(false)
                            }
                        }

                    }

            artistInfoItemRequest?.enqueue()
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

    /**
     * Each later start, such as returning from another screen, counts as a new visit.
     */
    override fun onStart() {
        super.onStart()

        if (!firstOnStart)
            logInfoVisited()

        firstOnStart = false
    }

    override fun onDestroy() {
        super.onDestroy()

        // Releases the artist from the background view before the Realm that backs it is closed.
        view.backgroundImageView.artist = null
        realm.close()
    }

}
