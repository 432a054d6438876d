/*
 * Shows one artist shop item from the local Realm store and keeps it current from the network.
 * When the view is created, it reads the cached item, listens for changes to it and fills the
 * views, then starts an ArtistShopItemRequest. When that request reports new data, the item is
 * queried again and the views are rebuilt, while the Realm listener refreshes single views as
 * stored fields change. The loader shows only while a request runs with no item on screen, and a
 * retry dialog appears when loading fails with nothing cached. onDestroy detaches everything and
 * closes the Realm opened at construction.
 */
package com.selvalia.timesquare.screens.artist.shop

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.squareup.picasso.Picasso
import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.extensions.fallback
import com.selvalia.timesquare.extensions.fitCenterCrop
import com.selvalia.timesquare.extensions.setHtmlText
import com.selvalia.timesquare.models.realm.artist.Artist
import com.selvalia.timesquare.models.realm.artist.ArtistShopItem
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.BaseRequest
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.utils.Analytics
import io.realm.ObjectChangeSet
import io.realm.RealmObjectChangeListener
import io.realm.kotlin.where
import nl.selvalia.selvalia_extensions.drawable

class ArtistShopDetailScreen(private var artistShopItemId: Long, artistId: Long, val useBackup: Boolean = true)
    : BaseScreen<ArtistShopDetailScreenView>() {


    private val realm = defaultRealm()
    /**
     * Looked up once at construction; when no artist is stored this stays null, which blocks
     * ordering and analytics logging and keeps the navigator from being passed to the HTML text.
     */
    private val artist = realm.where<Artist>().equalTo("id", artistId).findFirst()

    var artistId = artistId

    private var artistShopItem: ArtistShopItem? = null
    private var artistShopItemRequest: ArtistShopItemRequest? = null

    private var firstOnStart = true

    /**
     * The setter only acts on a real change, and shows the loader only while no item is displayed,
     * so a background refresh over cached content stays silent.
     */
    private var isLoading: Boolean = false
        set(value) {

            if (field != value) {
                field = value

                if (field && artistShopItem == null) {
                    showLoader()
                } else {
                    hideLoader()
                }
            }
        }

    override fun createView(): ArtistShopDetailScreenView {
        return ArtistShopDetailScreenView(context)
    }

    /**
     * Realm calls this whenever the managed item changes; a null changeset is ignored downstream.
     */
    private val artistShopItemChangeListener = RealmObjectChangeListener<ArtistShopItem> { _, changeset ->
        updateArtistShopItemViews(changeset)
    }

    override fun viewCreated() {
        super.viewCreated()
        setupToolbar(showHomeButton = true, title = "")
        view.toolbar?.navigationIcon = context.drawable(R.drawable.ic_back_white)
        view.backgroundImageView.setArtist(artist)
        view.orderImageButton.setOnClickListener {
            // Local copies let the null checks smart-cast the mutable properties.
            val artist = artist
            val artistShopItem = artistShopItem
            if (artist != null && artistShopItem != null) {
                navigator.navigateTo(
                    ArtistShopPlaceOrderScreen(
                        artist,
                        artistShopItemId,
                        artistShopItem.title,
                        artistShopItem.itemPrice
                    )
                )
            }
        }

        // Matching on both artistId and id; null when nothing is cached, in which case the views
        // stay empty until the request succeeds.
        artistShopItem = realm.where<ArtistShopItem>()
            .equalTo("artistId", artistId)
            .equalTo("id", artistShopItemId)
            .findFirst()

        artistShopItem?.let {
            it.addChangeListener(artistShopItemChangeListener)
            logShopItemVisited()
            setupViews(it)
        }

        // Requested even when a cached item exists, so a newer server version can replace it.
        requestArtistShopItem(artistShopItemId)
    }

    /**
     * Only views whose field appears in the changeset are redrawn, instead of the whole layout.
     */
    private fun updateArtistShopItemViews(changeset: ObjectChangeSet?) {

        artistShopItem?.let { artistShopItem ->

            changeset?.let { changeset ->
                if (changeset.isFieldChanged("title")) {
                    updateTitleView(artistShopItem)
                }

                if (changeset.isFieldChanged("text")) {
                    updateTextView(artistShopItem)
                }

                if (changeset.isFieldChanged("imageUrl")) {
                    updateHeaderImageView(artistShopItem)
                }

                if (changeset.isFieldChanged("itemPrice")) {
                    updateItemPriceView(artistShopItem)
                }
            }
        }
    }

    private fun updateHeaderImageView(artistShopItem: ArtistShopItem) {
        // A blank URL is turned into null, which Picasso treats as no image to load rather than as
        // a path.
        Picasso.get().load(artistShopItem.imageUrl.ifBlank { null })
            .fitCenterCrop().fallback(R.drawable.placeholder_image).into(view.headerImageView)
    }

    private fun updateTitleView(artistShopItem: ArtistShopItem) {
        view.titleTextView.text = artistShopItem.title
    }

    private fun updateItemPriceView(artistShopItem: ArtistShopItem) {
        // A blank price hides the view; otherwise "12,50" becomes "€ 12,50".
        view.priceTextView.visibility = if (artistShopItem.itemPrice.isBlank()) View.GONE else View.VISIBLE
        view.priceTextView.text = "€ ${artistShopItem.itemPrice}"
    }

    private fun updateTextView(artistShopItem: ArtistShopItem) {
        // A navigator is passed only when the artist is known.
        view.textTextView.setHtmlText(artistShopItem.text, if (artist == null) null else navigator)
    }

    private fun setupViews(artistShopItem: ArtistShopItem) {
        updateHeaderImageView(artistShopItem)
        updateTitleView(artistShopItem)
        updateItemPriceView(artistShopItem)
        updateTextView(artistShopItem)
    }

    /**
     * Needs both artist and item, so a visit is logged only once the item exists, either from the
     * cache or after the first successful fetch.
     */
    private fun logShopItemVisited() {
        if (artist != null && artistShopItem != null) {
            Analytics.logArtistShopItemVisited(context, artistShopItem!!, artist)
        }
    }

    private fun requestArtistShopItem(artistShopItemId: Long) {

        // Skip while a previous request is still running
        artistShopItemRequest?.let {
            // Any state other than DONE counts as running, so calls made during a request are
            // dropped.
            if (it.state != BaseRequest.State.DONE) {
                return
            }
        }

        // Set before enqueueing so the loader appears when there is no cached item.
        isLoading = true

        artistShopItemRequest = ArtistShopItemRequest(RequestManager.getInstance(), artistId, artistShopItemId, useBackup)
        artistShopItemRequest!!.callback = object : ArtistShopItemRequest.Callback {

            // isModified false means nothing new arrived, and the views already shown are kept.
            override fun onSuccess(isModified: Boolean) {
                isLoading = false
                if (isModified) {
                    // Old listeners are removed before the item is queried again, so the new
                    // managed object ends up with exactly one listener.
                    val isFirstLoad = artistShopItem == null
                    artistShopItem?.removeAllChangeListeners()
                    artistShopItem = realm.where<ArtistShopItem>()
                        .equalTo("artistId", artistId)
                        .equalTo("id", artistShopItemId)
                        .findFirst()
                    if (artistShopItem != null) {
                        if (isFirstLoad) {
                            logShopItemVisited()
                        }
                        artistShopItem!!.addChangeListener(artistShopItemChangeListener)
                        setupViews(artistShopItem!!)
                    } else {
                        // Data was written but no matching row was found, so this is handled as a
                        // failure, which shows the dialog when nothing is displayed.
                        onFailure()
                    }
                }
            }

            override fun onFailure() {
                // When an item is already shown, a failure only clears the loading flag and the
                // cached content stays.
                if (artistShopItem == null) {
                    if (view.isAttachedToWindow) {
                        val context = context
                        val screen = this@ArtistShopDetailScreen
                        val artistShopItemId = artistShopItemId

                        // A dialog on a finishing Activity is skipped; contexts that are not an
                        // Activity count as valid.
                        val isInvalidActivity =
                            (context as? Activity)?.let { activity ->
                                activity.isFinishing
                            } ?: false

                        if (!isInvalidActivity) {
                            AlertDialog.Builder(context).apply {
                                setCancelable(false)
                                setTitle(R.string.request_error_title)
                                setMessage(R.string.request_error)
                                // Cancel leaves the screen, and with setCancelable(false) the user
                                // has to pick one of the two buttons.
                                setNegativeButton(this.context.getString(R.string.cancel)) { _, _ ->
                                    screen.navigator.goBack()
                                }
                                setPositiveButton(this.context.getString(R.string.retry)) { _, _ ->
                                    screen.requestArtistShopItem(artistShopItemId)
                                }
                            }.show()
                        }
                    }
                }
                // Cleared after the dialog decision so the loader hides in every failure case.
                isLoading = false
            }
        }

        artistShopItemRequest!!.enqueue()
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
        // The first start is skipped because viewCreated or the first fetch already logs the
        // visit; later returns to the screen log it again.
        if (!firstOnStart) {
            logShopItemVisited()
        }
        firstOnStart = false
    }

    override fun onDestroy() {
        super.onDestroy()
        view.backgroundImageView.setArtist(null)
        // Listeners are removed and the request cancelled before the Realm that owns the managed
        // item is closed.
        artistShopItem?.removeAllChangeListeners()
        artistShopItemRequest?.cancelRequest()
        realm.close()
    }
}
