/*
 * Shows one festival media item, styled by its festival's design settings. When the view is
 * created, the screen reads any cached FestivalMedia from Realm, then starts a
 * FestivalMediaItemRequest and queries Realm again only if the request reports a change.
 * updateDesign applies colours and fonts, and then fills the content views if an item is loaded,
 * so both a restyle and new data lead to the same render path. The Realm instance, the running
 * request and the design listener are held for the screen's lifetime and released together in
 * onDestroy. A visit is logged the first time content appears and again on each later onStart.
 */
package com.selvalia.timesquare.screens.festival.media

import android.app.Activity
import android.graphics.Typeface
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.squareup.picasso.Picasso
import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.fallback
import com.selvalia.timesquare.extensions.fitCenterCrop
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.extensions.setHtmlText
import com.selvalia.timesquare.models.festival.FestivalMediaTextContent
import com.selvalia.timesquare.models.festival.FestivalMediaTextImageContent
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.models.realm.festival.FestivalMedia
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.BaseRequest
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.utils.Analytics
import com.selvalia.timesquare.utils.DesignManager
import com.selvalia.timesquare.utils.FestivalDesignManager
import io.realm.Realm
import nl.selvalia.selvalia_extensions.attrDimen
import nl.selvalia.selvalia_extensions.drawable
import nl.selvalia.selvalia_extensions.startActivityIfFound
import nl.selvalia.selvalia_extensions.webIntent
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.linkTextColor
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor

class FestivalMediaDetailScreen(
    private var festivalMediaId: String,
    var festival: Festival,
    val useBackup: Boolean = true
) : BaseScreen<FestivalMediaDetailScreenView>(), FestivalDesignManager.IDesignable {

    //variables
    private val realm: Realm = Realm.getDefaultInstance()
    /**
     * Stays null until a record is found in Realm; while it is null the loader may show and a
     * failed request opens the error dialog.
     */
    private var festivalMedia: FestivalMedia? = null
    /**
     * Kept so requestFestivalMedia can tell whether an earlier request is still running, and so
     * onDestroy can cancel it.
     */
    private var festivalMediaRequest: FestivalMediaItemRequest? = null
    private var isLoading = false
    /**
     * Makes the first render log a visit only once; later visits are logged from onStart.
     */
    private var loggedVisited = false
    /**
     * Font map from the design manager, handed to setHtmlText for the body text; it stays null
     * until updateDesign has run.
     */
    private var textFonts: HashMap<Int, Typeface>? = null
    /**
     * Lazy, so the design manager is looked up on first use in viewCreated, not at construction.
     */
    private val designManager: FestivalDesignManager by lazy {
        DesignManager.shared.getFestivalDesignManager(festival.id)
    }

    /**
     * Acts only when the value changes, and shows the loader only while loading with nothing
     * cached. For example, with a cached item, setLoading(true) sets isLoading and takes the else
     * branch, so the cached content stays visible during the refresh.
     */
    private fun setLoading(value: Boolean) {
        if (isLoading != value) {
            isLoading = value
            if (isLoading && festivalMedia == null) {
                showLoader()
            }
            else {
                hideLoader()
            }
        }
    }

    override fun createView(): FestivalMediaDetailScreenView {
        return FestivalMediaDetailScreenView(context)
    }


    //functions
    override fun viewCreated() {
        super.viewCreated()

        // Registered so design changes reach updateDesign while the screen lives; it is removed
        // again in onDestroy.
        designManager.addUpdateListener(this)

        setupToolbar(true, "")
        view.toolbar?.navigationIcon = context.drawable(R.drawable.ic_back_white)

        view.backgroundImageView.setFestival(festival)

        //retrieve object from realm
        festivalMedia = realm.where(FestivalMedia::class.java)
            .equalTo("festivalId", festival.id)
            .equalTo("id", festivalMediaId)
            .findFirst()

        // Runs even when a cached record was found, so the item can be refreshed.
        requestFestivalMedia(festivalMediaId)

        // Runs after the Realm lookup, so a cached item is rendered with the current fonts at
        // once.
        updateDesign()
    }

    override fun updateDesign() {

        view.titleTextView.textColor = designManager.newsDetailPageTitleColor
        view.titleTextView.typeface = designManager.newsDetailPageTitleFont

        view.displayDateTextView.textColor = designManager.newsDetailPageDateColor
        view.displayDateTextView.typeface = designManager.newsDetailPageDateFont

        view.textTextView.textColor = designManager.newsDetailPageBodyColor
        view.textTextView.linkTextColor = designManager.newsDetailPageBodyHyperlinkColor

        textFonts = designManager.newsDetailPageBodyFontFamily

        // Re-rendering here lets a font change also reach the HTML body, which reads textFonts.
        updateFestivalMediaViewsIfPossible()
    }

    private fun updateFestivalMediaViewsIfPossible() {

        festivalMedia?.let {
            if (!loggedVisited) {
                logMediaVisited()
                loggedVisited = true
            }
            updateFestivalMediaViews(it)
        }
    }

    private fun logMediaVisited() {

        festivalMedia?.let {
            Analytics.logFestivalMediaItemVisited(
                context = context,
                festivalMedia = it,
                festival = festival
            )
        }
    }

    private fun requestFestivalMedia(festivalMediaId: String) {

        // only start a new request when none is running
        if (festivalMediaRequest == null || festivalMediaRequest?.state == BaseRequest.State.DONE) {
            // With a cached item this hides the loader rather than showing it; see setLoading.
            setLoading(true)

            festivalMediaRequest = FestivalMediaItemRequest(
                requestManager = RequestManager.instance,
                festival = festival,
                festivalMediaId = festivalMediaId,
                useBackup = useBackup
            )
            festivalMediaRequest?.callback = object : FestivalMediaItemRequest.Callback {
                override fun onSuccess(isModified: Boolean) {

                    setLoading(false)

                    // When nothing changed, the cached object and the views are left as they are.
                    if (isModified) {

                        // Drops listeners on the old Realm object before the field is pointed at
                        // the fresh query result.
                        festivalMedia?.removeAllChangeListeners()

                        festivalMedia = realm.where(FestivalMedia::class.java)
                            .equalTo("festivalId", festival.id)
                            .equalTo("id", festivalMediaId)
                            .findFirst()

                        if (festivalMedia != null) {
                            updateFestivalMediaViewsIfPossible()
                        } else {
                            // A reported change with no matching record is handled like a failed
                            // request; because festivalMedia is now null, the error dialog is
                            // shown.
                            onFailure()
                        }
                    }
                }

                override fun onFailure() {
                    //display error if the festival media is null
                    if (this@FestivalMediaDetailScreen.festivalMedia == null &&
                        view.isAttachedToWindow
                    ) {

                        // Skips the dialog when the hosting activity is finishing; if the context
                        // is not an Activity, the dialog is still shown.
                        if (((context as? Activity)?.isFinishing != true)) {

                            AlertDialog.Builder(context).apply {
                                // Not cancelable, so the user must choose either to go back or to
                                // retry.
                                setCancelable(false)
                                setTitle(R.string.request_error_title)
                                setMessage(R.string.request_error)
                                setNegativeButton(context.getString(R.string.cancel)) { _, _ ->
                                    navigator.goBack()
                                }
                                setPositiveButton(context.getString(R.string.retry)) { _, _ ->
                                    requestFestivalMedia(festivalMediaId)
                                }
                                show()
                            }
                        }
                    }

                    // Runs after any dialog, whether or not one was shown.
                    setLoading(false)
                }
            }

            festivalMediaRequest?.enqueue()
        }
    }

    private fun updateFestivalMediaViews(festivalMedia: FestivalMedia) {

        with (view) {
            // Only text content, and its image subtype, fills the views; any other content type
            // leaves them untouched.
            when (val content = festivalMedia.content) {
                is FestivalMediaTextContent -> {
                    titleTextView.text = festivalMedia.title
                    displayDateTextView.text = content.displayDate

                    textTextView.setHtmlText(content.text, navigator, textFonts)

                    if (content is FestivalMediaTextImageContent) {
                        // A blank URL is passed as null rather than as an empty path, and the
                        // placeholder is given as the fallback.
                        Picasso.get()
                            .load(content.imageUrl.takeIf { it.isNotBlank() })
                            .fitCenterCrop()
                            .fallback(R.drawable.placeholder_image)
                            .into(headerImageView)

                        // With a header image, the title sits 24dp below that image.
                        titleTextView.lparamsMargin(matchParent, matchParent) {
                            horizontalMargin = context.dip(16)
                            topMargin = context.dip(24)
                        }

                        imageAndVideoFrameLayout.visibility = View.VISIBLE

                        // The play button appears only for a non-blank video URL and opens it
                        // through a web intent, but only if some activity can handle it.
                        if (content.videoUrl.isNotBlank()) {
                            playImageView.visibility = View.VISIBLE
                            playImageView.setOnClickListener {
                                this@FestivalMediaDetailScreen.context.startActivityIfFound(
                                    webIntent(content.videoUrl)
                                )
                            }
                        } else {
                            playImageView.visibility = View.GONE
                        }
                    } else {
                        // Without a header image, the top margin also adds the action bar height,
                        // so the title clears the toolbar.
                        titleTextView.lparamsMargin(matchParent, matchParent) {
                            horizontalMargin = context.dip(16)
                            topMargin = context.dip(24) + context.attrDimen(R.attr.actionBarSize)
                        }

                        imageAndVideoFrameLayout.visibility = View.GONE
                        playImageView.visibility = View.GONE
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

    private var firstOnStart = true
    override fun onStart() {
        super.onStart()
        // The first onStart is skipped because the first visit is logged when content first
        // renders; returning to the screen logs again, and this does nothing while no item is
        // loaded.
        if (!firstOnStart) {
            logMediaVisited()
        }
        firstOnStart = false
    }

    override fun onDestroy() {
        // Cancels the pending request, closes the Realm opened at construction and unregisters
        // from design updates.
        festivalMediaRequest?.cancelRequest()
        realm.close()
        designManager.removeUpdateListener(this)
        super.onDestroy()
    }
}
