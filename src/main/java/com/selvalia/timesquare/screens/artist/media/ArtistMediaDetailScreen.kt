/*
 * Shows one artist media item, first from any copy already stored in Realm and then from a network
 * refresh through ArtistMediaItemRequest that always starts when the view is created. When the
 * response is modified, the screen reads the row from Realm again and redraws. The screen opens
 * its own Realm when it is built, and onDestroy cancels the pending request and then closes that
 * Realm. The loader shows only while a request runs and nothing is cached. A failure with nothing
 * cached asks the user to retry or leave. A visit is logged once the item is first shown, and
 * again on each later onStart.
 */
package com.selvalia.timesquare.screens.artist.media

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.squareup.picasso.Picasso
import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.fallback
import com.selvalia.timesquare.extensions.fitCenterCrop
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.extensions.setHtmlText
import com.selvalia.timesquare.models.artist.ArtistMediaTextContent
import com.selvalia.timesquare.models.artist.ArtistMediaTextImageContent
import com.selvalia.timesquare.models.realm.artist.Artist
import com.selvalia.timesquare.models.realm.artist.ArtistMedia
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
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.matchParent

class ArtistMediaDetailScreen(
    private var artistMediaId: String,
    var artist: Artist,
    val useBackup: Boolean = true
) : BaseScreen<ArtistMediaDetailScreenView>() {

    /**
     * Live Realm object for the current item. It stays null until it is found locally or fetched,
     * and while it is null the loader and the error dialog are allowed to appear.
     */
    private var artistMedia: ArtistMedia? = null
    /**
     * Most recent request. It is checked to prevent overlapping fetches and is cancelled in
     * onDestroy.
     */
    private var artistMediaRequest: ArtistMediaItemRequest? = null
    
    private var isLoading: Boolean = false
    /**
     * Acts only when the flag changes. Turning loading on while cached content is already shown
     * calls hideLoader, so a background refresh shows no spinner.
     */
    private fun setLoading(value: Boolean) {
        if (isLoading != value) {
            isLoading = value
            if (value && artistMedia == null) showLoader()
            else hideLoader()
        }
    }

    /**
     * Queried objects such as artistMedia stay valid only until this Realm is closed in onDestroy.
     */
    private val realm: Realm = Realm.getDefaultInstance()

    override fun createView(): ArtistMediaDetailScreenView {
        return ArtistMediaDetailScreenView(context)
    }

    override fun viewCreated() {
        super.viewCreated()

        setupToolbar(true, "")
        view.toolbar?.navigationIcon = drawable(context, R.drawable.ic_back_white)
        view.backgroundImageView.setArtist(artist)

        // Matches on both artistId and id, because the request classes store each item with the
        // artist's id.
        artistMedia = realm.where(ArtistMedia::class.java)
                .equalTo("artistId", artist.id)
                .equalTo("id", artistMediaId)
                .findFirst()
        // Logging here leaves artistMedia non-null, so the success callback will not log the same
        // visit a second time.
        artistMedia?.let {
            logMediaVisited()
            updateArtistMediaViews(it)
        }

        // Refreshes even when a cached copy exists, and passes useBackup on to the request.
        requestArtistMedia(artistMediaId)
    }

    private fun requestArtistMedia(artistMediaId: String) {
        // Skip while a previous request is still running
        if (artistMediaRequest != null && artistMediaRequest?.state != BaseRequest.State.DONE) return
        setLoading(true)

        // Replaces the previous request, which the check above allows only once that request
        // reports DONE.
        artistMediaRequest = ArtistMediaItemRequest(RequestManager.getInstance(), artist, artistMediaId, useBackup).apply {
            callback = object : ArtistMediaItemRequest.Callback {
                override fun onSuccess(isModified: Boolean) {
                    setLoading(false)

                    // On an unmodified response, whatever is already displayed stays as it is.
                    if (!isModified) return

                    // Captured before the query below replaces artistMedia, so a visit is logged
                    // only if nothing was shown before this response.
                    val needToLogVisit = artistMedia == null

                    // The old object is about to be replaced, so its listeners are dropped with
                    // it.
                    artistMedia?.removeAllChangeListeners()
                    artistMedia = realm.where(ArtistMedia::class.java)
                            .equalTo("artistId", artist.id)
                            .equalTo("id", artistMediaId)
                            .findFirst()
                    artistMedia?.let {
                        updateArtistMediaViews(it)
                        if (needToLogVisit) logMediaVisited()
                    } ?: run {
                        onFailure()
                    }
                }

                override fun onFailure() {
                    // Shows the dialog only when nothing is cached, the view is still attached and
                    // the Activity is not finishing, so no dialog is opened on a window that is
                    // going away.
                    if (artistMedia == null && view.isAttachedToWindow && (context as? Activity)?.isFinishing != true) {
                        AlertDialog.Builder(context).apply {
                            setCancelable(false)
                            setTitle(R.string.request_error_title)
                            setMessage(R.string.request_error)
                            setNegativeButton(context.getString(R.string.cancel)) { _, _ -> navigator.goBack() }
                            setPositiveButton(context.getString(R.string.retry)) { _, _ ->
                                requestArtistMedia(artistMediaId)
                            }
                        }.show()
                    }

                    // Runs after the dialog check, so the loader is hidden whether or not a dialog
                    // appears.
                    setLoading(false)
                }
            }
        }
        artistMediaRequest?.enqueue()
    }

    /**
     * The first onStart comes right after viewCreated, which already handles logging.
     */
    private var firstOnStart = true

    private fun logMediaVisited() {
        artistMedia?.let {
            Analytics.logArtistMediaItemVisited(context, it, artist)
        }
    }

    /**
     * Only ArtistMediaTextContent is drawn, and any other content type leaves the views unchanged.
     * The image variant shows a header and uses a 24dp title margin. The plain variant hides the
     * header and moves the title down by the action bar height as well; for example, a 56dp action
     * bar gives an 80dp top margin.
     */
    private fun updateArtistMediaViews(artistMedia: ArtistMedia) {
        val view = view
        val media = artistMedia.content

        when (media) {
            is ArtistMediaTextContent -> {
                view.titleTextView.text = artistMedia.title
                view.displayDateTextView.text = media.displayDate
                view.textTextView.setHtmlText(media.text, navigator)

                when (media) {
                    is ArtistMediaTextImageContent -> {
                        // A blank URL is passed as null rather than as an empty path.
                        Picasso.get().load(if (media.imageUrl.isNotBlank()) media.imageUrl else null)
                                .fitCenterCrop()
                                .fallback(R.drawable.placeholder_image)
                                .into(view.headerImageView)

                        view.titleTextView.lparamsMargin(matchParent, matchParent) {
                            horizontalMargin = view.context.dip(16)
                            topMargin = view.context.dip(24)
                        }
                        view.imageAndVideoFrameLayout.visibility = View.VISIBLE
                        // The play button appears only for a non-blank video URL. It opens that
                        // URL with a web intent, if an app can handle it.
                        if (media.videoUrl.isNotBlank()) {
                            view.playImageView.visibility = View.VISIBLE
                            view.playImageView.setOnClickListener {
                                context.startActivityIfFound(webIntent(media.videoUrl))
                            }
                        } else {
                            view.playImageView.visibility = View.GONE
                        }
                    }
                    else -> {
                        view.titleTextView.lparamsMargin(matchParent, matchParent) {
                            horizontalMargin = view.context.dip(16)
                            topMargin = view.context.dip(24) + view.context.attrDimen(R.attr.actionBarSize)
                        }
                        view.imageAndVideoFrameLayout.visibility = View.GONE
                        view.playImageView.visibility = View.GONE
                    }
                }
            }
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
        // The visited log is skipped if the item is still missing.
        if (!firstOnStart) logMediaVisited()
        firstOnStart = false
    }

    override fun onDestroy() {
        // The request is cancelled before the Realm is closed, because its callbacks query this
        // screen's Realm.
        artistMediaRequest?.cancelRequest()
        realm.close()
        super.onDestroy()
    }
}
