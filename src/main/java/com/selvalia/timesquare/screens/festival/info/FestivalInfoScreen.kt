/*
 * Shows the festival's info items from the local Realm, sorted by sortOrder, and asks the server
 * for fresh data through FestivalInfoRequest. The screen never hands a response to the adapter;
 * the list reads only the Realm query, and the screen itself drives just the isLoading flag, the
 * refresh spinner and the error dialog. viewCreated wires the toolbar, the live title and the
 * design listeners, and onStart sends a request. onDestroy detaches the listeners and cancels the
 * request before closing the Realm that the adapter's results come from.
 */
package com.selvalia.timesquare.screens.festival.info

import android.app.Activity
import androidx.appcompat.app.AlertDialog

import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.BorderDrawable
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.extensions.isMainTimeSquareApp
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.models.realm.festival.FestivalInfo
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.BaseRequest
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.screens.dashboard.DashboardScreen
import com.selvalia.timesquare.screens.festival.map.FestivalMapScreen
import com.selvalia.timesquare.utils.DesignManager
import com.selvalia.timesquare.utils.FestivalDesignManager

import io.realm.RealmObjectChangeListener
import io.realm.Sort

import nl.kevinvanmierlo.viewnavigation.Direction
import nl.selvalia.selvalia_extensions.drawable

import org.jetbrains.anko.textColor

/**
 * The info tab (twin of VenueInfoScreen): the festival's info items, refreshed on every start and
 * by pulling; an item opens its detail page, or the festival map for the map type.
 */
class FestivalInfoScreen(val festival: Festival) : BaseScreen<FestivalInfoScreenView>(), FestivalDesignManager.IDesignable {

	/**
	 * Opened for this screen and closed in onDestroy; the adapter's RealmResults belong to it and
	 * cannot be used after the close.
	 */
	private val realm = defaultRealm()
	private val designManager by lazy { DesignManager.shared.getFestivalDesignManager(festival.id) }
	/**
	 * Last request sent. It is null until the first one and is kept after it finishes, so its
	 * state can gate the next send.
	 */
	private var festivalInfoRequest: FestivalInfoRequest? = null

	private val festivalInfoAdapter by lazy {
		// Lazy, so the query runs on first use in viewCreated. It keeps only rows with this
		// festival's id, ordered by ascending sortOrder.
		FestivalInfoAdapter(realm.where(FestivalInfo::class.java).equalTo("festivalId", festival.id).sort("sortOrder", Sort.ASCENDING).findAll())
	}

	/**
	 * Toggles the refresh spinner only on a real change.
	 */
	private var isLoading = false
		set(value) {
			if (field != value) {
				field = value
				// The spinner is forced only while the list is empty; a pull shows its own.
				if (!value) view.swipeRefreshLayout.isRefreshing = false
				else if (festivalInfoAdapter.isEmpty) view.swipeRefreshLayout.isRefreshing = true
			}
		}

	/**
	 * Only a change to the title field redraws the toolbar title; edits to other fields of the
	 * festival are ignored.
	 */
	private val festivalChangeListener = RealmObjectChangeListener<Festival> { _, changeSet ->
		if (changeSet?.isFieldChanged("title") == true) updateTitle()
	}

	override fun createView() = FestivalInfoScreenView(context)

	override fun viewCreated() {
		super.viewCreated()
		// In the main app the navigation icon is home. At the root it replaces the stack with the
		// dashboard, sliding backward; deeper in the stack it just goes back.
		if (isMainTimeSquareApp()) {
			setupToolbar(true, "")
			view.toolbar?.setNavigationIcon(context.drawable(R.drawable.ic_home_btn))
			view.toolbar?.setNavigationOnClickListener {
				if (navigator.atRoot()) {
					navigator.navigateToNewRoot(DashboardScreen(), Direction.BACKWARD)
				} else {
					navigator.goBack()
				}
			}
		} else if (!navigator.atRoot()) {
			setupToolbar(true, "")
			view.toolbar?.setNavigationIcon(context.drawable(R.drawable.ic_back_white))
			view.toolbar?.setNavigationOnClickListener { navigator.goBack() }
		}
		// The border alpha is 76 of 255, about 30 % opacity.
		view.toolbar?.background = BorderDrawable().apply { borderAlpha = 76 }

		updateTitle()
		// Removed first so that a second viewCreated call does not register the listener twice;
		// the same pattern is used for the design listener below.
		festival.removeChangeListener(festivalChangeListener)
		festival.addChangeListener(festivalChangeListener)

		festivalInfoAdapter.emptyView = view.emptyListTextView
		// An item of the map type opens the festival map; every other item opens its detail page
		// by id.
		festivalInfoAdapter.onItemClickListener = {
			if (it.typeIsMap()) {
				navigator.navigateTo(FestivalMapScreen(festival))
			} else {
				navigator.navigateTo(FestivalInfoDetailScreen(it.id, festival))
			}
		}
		view.recyclerView.adapter = festivalInfoAdapter
		view.swipeRefreshLayout.setOnRefreshListener {
			// A pull during a load is ignored; the running request ends the refresh.
			if (!isLoading) {
				requestFestivalInfo()
			}
		}
		designManager.removeUpdateListener(this)
		designManager.addUpdateListener(this)
		updateDesign()
	}

	/**
	 * Runs once from viewCreated and again whenever the design manager reports an update; it
	 * restyles the title and every list item.
	 */
	override fun updateDesign() {
		view.festivalAppToolbar.statusBarTitleTextView.textColor = designManager.getInfoPageTitleColor()
		view.festivalAppToolbar.statusBarTitleTextView.typeface = designManager.getInfoPageTitleFont()
		festivalInfoAdapter.updateDesign(designManager.getInfoPageListItemTitleColor(), designManager.getInfoPageListItemTitleFont())
	}

	override fun onStart() {
		super.onStart()
		// Sent on every start; unchanged data comes back as not modified.
		requestFestivalInfo()
	}

	private fun updateTitle() {
		view.festivalAppToolbar.statusBarTitleTextView.text = festival.title
	}

	private fun requestFestivalInfo() {
		// One request at a time.
		if (festivalInfoRequest?.state ?: BaseRequest.State.DONE != BaseRequest.State.DONE) {
			return
		}
		// Set before enqueue, so a pull that arrives while the request runs finds isLoading true
		// and is ignored.
		isLoading = true
		festivalInfoRequest = FestivalInfoRequest(RequestManager.getInstance(), festival)
		festivalInfoRequest?.callback = object : FestivalInfoRequest.Callback {
			// isModified is not read, because the list follows the Realm query rather than the
			// response.
			override fun onSuccess(isModified: Boolean) {
				isLoading = false
			}

			override fun onFailure() {
				// The error dialog appears only when the list is empty or the user pulled.
				if ((festivalInfoAdapter.isEmpty || view.swipeRefreshLayout.isRefreshing) && view.isAttachedToWindow && (context as? Activity)?.isFinishing != true) {
					AlertDialog.Builder(context).apply {
						setCancelable(false)
						setTitle(R.string.request_error_title)
						setMessage(R.string.request_error)
						setNegativeButton(context.getString(R.string.cancel)) { _, _ -> }
						// Retry shows the spinner first, so a second failure counts as a pull and
						// shows the dialog again.
						setPositiveButton(context.getString(R.string.retry)) { _, _ ->
							view.swipeRefreshLayout.isRefreshing = true
							requestFestivalInfo()
						}
					}.show()
				}
				// Reset only after the dialog check, because clearing isLoading also clears
				// isRefreshing, which that check reads.
				isLoading = false
			}
		}
		festivalInfoRequest?.enqueue()
	}

	override fun onDestroy() {
		super.onDestroy()
		festival.removeChangeListener(festivalChangeListener)
		designManager.removeUpdateListener(this)
		// Cancelled before the realm closes.
		festivalInfoRequest?.cancelRequest()
		realm.close()
	}
}
