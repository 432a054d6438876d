/*
 * Shows a venue's media items from the local Realm database in a list and refreshes them from the
 * network on every start and on pull-to-refresh. A lazily built query of the venue's media, sorted
 * by sortOrder, feeds the adapter, and Realm change listeners push new results into the list. A
 * separate listener passes playlist changes to the shared AudioPlayer when that playlist is the
 * one playing. A listener on the venue keeps the toolbar title and the Twitter menu item current.
 * Start and stop tell the visible audio view holders when they reattach or detach, and onDestroy
 * removes the listeners, cancels the request and closes the Realm.
 */
package com.selvalia.timesquare.screens.venue.media

import android.app.Activity
import android.view.MenuItem

import androidx.appcompat.app.AlertDialog

import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.flexibledivider.HorizontalDividerItemDecoration
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.models.realm.venue.Venue
import com.selvalia.timesquare.models.realm.venue.VenueMedia
import com.selvalia.timesquare.models.venue.VenueMediaAudioPlayerContent
import com.selvalia.timesquare.models.venue.VenueMediaInstagramContent
import com.selvalia.timesquare.models.venue.VenueMediaRecommendationsContent
import com.selvalia.timesquare.models.venue.VenueMediaSocialContent
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.BaseRequest
import com.selvalia.timesquare.screens.artist.tabbar.ArtistAppScreen
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.screens.dashboard.DashboardScreen
import com.selvalia.timesquare.screens.festival.tabbar.FestivalAppScreen
import com.selvalia.timesquare.screens.venue.general.VenueAppToolbar
import com.selvalia.timesquare.screens.venue.recommendations.VenueRecommendationsListScreen
import com.selvalia.timesquare.screens.venue.tabbar.VenueAppScreen
import com.selvalia.timesquare.utils.AudioPlayer
import com.selvalia.timesquare.utils.AudioPlayerPlaylist

import io.realm.ObjectChangeSet
import io.realm.RealmObjectChangeListener
import io.realm.RealmResults
import io.realm.Sort
import io.realm.kotlin.where

import nl.kevinvanmierlo.viewnavigation.Direction
import nl.selvalia.selvalia_extensions.dip
import nl.selvalia.selvalia_extensions.drawable
import nl.selvalia.selvalia_extensions.startActivityIfFound
import nl.selvalia.selvalia_extensions.webIntent

class VenueMediaScreen(
	venue: Venue
) : BaseScreen<VenueMediaScreenView>() {
	/**
	 * Mutable, and the callbacks and listeners read it when they run, not when they are created.
	 */
	var venue = venue

	/**
	 * This screen owns this Realm instance and closes it in onDestroy, so the queries and
	 * listeners below must not be used after that.
	 */
	private val realm = defaultRealm()
	/**
	 * Lazy, so the query first runs in viewCreated, after construction; the results are live and
	 * update when the database changes.
	 */
	private val mediaItems: RealmResults<VenueMedia> by lazy {
		realm.where<VenueMedia>()
				.equalTo("venueId", this.venue.id)
				.sort("sortOrder", Sort.ASCENDING)
				.findAll()
	}
	/**
	 * The adapter receives a copied List, not the live results, so the change listener in
	 * viewCreated must assign adapterData again on every change.
	 */
	private val venueMediaAdapter: VenueMediaAdapter by lazy {
		VenueMediaAdapter(mediaItems.toList(), playlistClickedCallback)
	}
	/**
	 * Narrows the already filtered media to items of type "audioplayer", so its listener reacts
	 * only to changes among those items.
	 */
	private val audioPlayers: RealmResults<VenueMedia> by lazy { mediaItems.where().equalTo("type", "audioplayer").findAll() }
	/**
	 * Holds the last request; requestVenueMedia starts a new one only when this is null or in the
	 * DONE state.
	 */
	private var venueMediaRequest: VenueMediaRequest? = null

	/**
	 * Assigned in viewCreated before updateTwitterMenuItem first reads it.
	 */
	private lateinit var twitterMenuItem: MenuItem

	/**
	 * Skips the reattach pass on the first start, because no onStop has detached any view holders
	 * yet.
	 */
	private var firstOnStart = true
	private var isLoading = false
		set(value) {
			if (field != value) {
				field = value
				if (value) {
					showLoader()
				} else {
					hideLoader()
				}
			}
		}

	override fun createView(): VenueMediaScreenView {
		return VenueMediaScreenView(context)
	}

	override fun viewCreated() {
		super.viewCreated()

		// Listen for database changes
		mediaItems.addChangeListener { _, _ ->
			venueMediaAdapter.adapterData = mediaItems.toList()
			venueMediaAdapter.notifyDataSetChanged()
		}
		audioPlayers.addChangeListener(audioPlayersChangeListener)

		connectAdapterToViews()

		setupToolbar(true, "")
		view.toolbar?.navigationIcon = context.drawable(R.drawable.ic_home_btn)
		view.toolbar?.setNavigationOnClickListener {
			// If the user is at the root level go to the Dashboard otherwise just go back
			if (navigator.atRoot()) {
				navigator.navigateToNewRoot(DashboardScreen(), Direction.BACKWARD)
			} else {
				navigator.goBack()
			}
		}
		// The item starts hidden; updateTwitterMenuItem shows it only when the venue has a
		// non-blank Twitter URL.
		view.toolbar?.menu?.let {
			// Add twitter menu item
			val menuItem = it.add(context.getString(R.string.twitter))
			menuItem.isVisible = false
			menuItem.setIcon(R.drawable.ic_twitter)
			menuItem.setOnMenuItemClickListener {
				context.startActivityIfFound(webIntent(venue.twitterUrl))
				return@setOnMenuItemClickListener true
			}
			menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
			twitterMenuItem = menuItem
		}

		updateTitle()
		updateTwitterMenuItem()

		view.swipeRefreshLayout.setOnRefreshListener {
			// Skips the pull-to-refresh when a load is already running.
			if (!isLoading) {
				requestVenueMedia(venue)
			}
		}

		// Registered after the first updateTitle and updateTwitterMenuItem calls, so later field
		// changes are the only ones still to handle.
		this.venue.addChangeListener(venueChangeListener)
	}

	override fun onStart() {
		super.onStart()
		if (!firstOnStart) {
			// Get all attached viewholders
			val childCount = view.recyclerView.childCount
			for (i in 0 until childCount) {
				val childViewHolder = view.recyclerView.getChildViewHolder(view.recyclerView.getChildAt(i))
				// If they're an audio player then notify that they're attached again
				if (childViewHolder is VenueMediaAudioPlayerContentViewHolder) {
					childViewHolder.viewAttached()
				}
			}
		}
		firstOnStart = false

		// Every start, including the first, asks the server for fresh media.
		requestVenueMedia(venue)
	}

	override fun onStop() {
		// Inform audio viewholders that screen is no longer visible
		val childCount = view.recyclerView.childCount
		for (i in 0 until childCount) {
			val childViewHolder = view.recyclerView.getChildViewHolder(view.recyclerView.getChildAt(i))
			// If they're an audio player then notify that they're detached
			if (childViewHolder is VenueMediaAudioPlayerContentViewHolder) {
				childViewHolder.viewDetached()
			}
		}
		super.onStop()
	}

	private val playlistClickedCallback = { playlist: AudioPlayerPlaylist ->
		navigator.navigateTo(VenuePlaylistScreen(this.venue, playlist))
	}

	/**
	 * A null change set is ignored; only changes to title or twitterUrl touch the toolbar.
	 */
	private val venueChangeListener = RealmObjectChangeListener({ _: Venue, changeSet: ObjectChangeSet? ->
		changeSet?.let {
			// If the title changed update it
			if (it.isFieldChanged("title")) {
				updateTitle()
			}
			if (it.isFieldChanged("twitterUrl")) {
				updateTwitterMenuItem()
			}
		}
	})

	private fun updateTitle() {
		(view.toolbar as? VenueAppToolbar)?.statusBarTitleTextView?.text = venue.title
	}

	private fun updateTwitterMenuItem() {
		twitterMenuItem.isVisible = venue.twitterUrl.isNotBlank()
	}

	private fun connectAdapterToViews() {
		venueMediaAdapter.setEmptyView(view.emptyListTextView)
		venueMediaAdapter.onItemClickListener = setOnItemClickListener@{
			// Picks the action by content type: Instagram and social items open their URL, audio
			// items ignore the click, and all other types open a detail screen.
			when(val content = it.content) {
				is VenueMediaInstagramContent -> activity.startActivityIfFound(webIntent(content.linkUrl))
				is VenueMediaSocialContent -> activity.startActivityIfFound(webIntent(content.url))
				// Audio is not clickable as a whole
				is VenueMediaAudioPlayerContent -> return@setOnItemClickListener
				// Open a detail view for the other types
				else -> navigator.navigateTo(VenueMediaDetailScreen(it.id, venue))
			}
		}
		venueMediaAdapter.onRecommendationSeeAllClickListener = {
			val content = it.content
			if (content is VenueMediaRecommendationsContent) {
				navigator.navigateTo(VenueRecommendationsListScreen(venue, it.title, content.appRecommendations))
			}
		}
		// A recommendation that is none of festival, venue or artist is ignored.
		venueMediaAdapter.onRecommendationItemClickListener = { _, appRecommendation ->
			when {
				appRecommendation.isTypeFestival -> navigator.navigateTo(FestivalAppScreen(appRecommendation.id))
				appRecommendation.isTypeVenue -> navigator.navigateTo(VenueAppScreen(appRecommendation.id))
				appRecommendation.isTypeArtist -> navigator.navigateTo(ArtistAppScreen(appRecommendation.id))
			}
		}

		// Draws 1dp dividers, and the adapter supplies each divider's margins.
		view.recyclerView.addItemDecoration(
			HorizontalDividerItemDecoration.Builder(context)
				.size(dip(1))
				.marginProvider(venueMediaAdapter)
				.build())
		view.recyclerView.adapter = venueMediaAdapter
	}

	/**
	 * For example, if AudioPlayer is playing playlist 7 and an audioplayer item with playlist id 7
	 * changes, its new tracks are passed to the player. Items with other playlist ids are skipped.
	 */
	private val audioPlayersChangeListener =
		{ newAudioPlayersMediaObjects: RealmResults<VenueMedia> ->
			newAudioPlayersMediaObjects.forEach {
				val content = it.content
				// There is an audioplayer update that changed a playlist
				// If it is being played then update tracks
				if (content is VenueMediaAudioPlayerContent
						&& AudioPlayer.playlistId == content.audioPlayerPlaylistId) {
					AudioPlayer.updateExistingPlaylistIfNeeded(content.audioPlayerTracks)
				}
			}
		}

	private fun requestVenueMedia(venue: Venue) {
		// Any other state means a request is still running, so this call is dropped instead of
		// starting a second one.
		if (venueMediaRequest == null || venueMediaRequest?.state == BaseRequest.State.DONE) {
			isLoading = true

			// The callback is set before enqueue so that the result is not missed.
			venueMediaRequest = VenueMediaRequest(RequestManager.getInstance(), venue)
			venueMediaRequest!!.setCallback(object : VenueMediaRequest.Callback {
				override fun onSuccess(isModified: Boolean) {
					isLoading = false
				}

				override fun onFailure() {
					// Only show dialog if there is no data and the screen is still visible
					if ((venueMediaAdapter.isEmpty || view.swipeRefreshLayout.isRefreshing)
							&& view.isAttachedToWindow) {
						// Of course only show dialog if the activity is not finishing
						if ((context as? Activity)?.isFinishing != true) {
							// The dialog cannot be dismissed by tapping outside it. Cancel only
							// closes it, while Retry turns the spinner back on and requests the
							// data again.
							AlertDialog.Builder(context).apply {
								setCancelable(false)
								setTitle(R.string.request_error_title)
								setMessage(R.string.request_error)
								setNegativeButton(context.getString(R.string.cancel)) { _, _ ->
									// Do nothing
								}
								setPositiveButton(context.getString(R.string.retry)) { _, _ ->
									// Make sure the loading indicator is visible
									view.swipeRefreshLayout.isRefreshing = true
									// Request the data
									requestVenueMedia(this@VenueMediaScreen.venue)
								}
							}.show()
						}
					}
					// Reset after the dialog is built so that the spinner hides whatever the
					// outcome.
					isLoading = false
				}
			})

			venueMediaRequest!!.enqueue()
		}
	}

	private fun showLoader() {
		// The spinner is forced on only for an empty list; when data is already shown, only the
		// swipe gesture's own indicator appears.
		if (venueMediaAdapter.isEmpty) {
			view.swipeRefreshLayout.isRefreshing = true
		}
	}

	private fun hideLoader() {
		view.swipeRefreshLayout.isRefreshing = false
	}

	override fun onDestroy() {
		super.onDestroy()

		// Listeners and the request are cleared before realm.close, because closing the Realm
		// while they are still attached would leave them on a closed instance.
		venue.removeChangeListener(venueChangeListener)
		venueMediaRequest?.cancelRequest()

		mediaItems.removeAllChangeListeners()
		audioPlayers.removeChangeListener(audioPlayersChangeListener)
		realm.close()
	}
}
