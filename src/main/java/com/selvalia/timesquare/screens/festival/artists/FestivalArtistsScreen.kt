/*
 * Hosts the line-up tab. It owns a Realm, the day and category filter state, and two list
 * controllers: one for artists and one for artist members. viewCreated builds the toolbar with a
 * filter action, recreates both controllers for the new view, and subscribes to Realm and design
 * changes. The filter dialog writes the choice back here, and filterChanged pushes it to the menu
 * icon and both controllers. Festival field changes go to the title, the line-up tab name or the
 * members controller. removeListeners undoes every subscription, and onDestroy then closes the
 * Realm.
 */
package com.selvalia.timesquare.screens.festival.artists

import android.content.res.ColorStateList
import android.view.MenuItem
import android.view.View

import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.BorderDrawable
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.extensions.isMainTimeSquareApp
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.models.realm.festival.FestivalArtistMember
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.screens.dashboard.DashboardScreen
import com.selvalia.timesquare.screens.festival.filter.FestivalFilterBottomSheetDialog
import com.selvalia.timesquare.utils.DesignManager
import com.selvalia.timesquare.utils.FestivalDesignManager

import io.realm.RealmObjectChangeListener
import io.realm.kotlin.where

import java.util.Locale

import nl.kevinvanmierlo.viewnavigation.Direction
import nl.selvalia.selvalia_extensions.drawable

import org.jetbrains.anko.textColor

/**
 * The line-up tab: the festival's artists and, when it has any, its artist members, each in a
 * list with search and the day / category filter.
 */
class FestivalArtistsScreen(val festival: Festival) : BaseScreen<FestivalArtistsScreenView>(), FestivalDesignManager.IDesignable {

	/**
	 * Owned by this screen and shared with both controllers; once onDestroy closes it, none of
	 * their results can be read any more.
	 */
	private val realm = defaultRealm()
	private val designManager by lazy { DesignManager.shared.getFestivalDesignManager(festival.id) }

	val days = FestivalFilterBottomSheetDialog.getFestivalDays(realm, festival.id)
	val categories = FestivalFilterBottomSheetDialog.getFestivalArtistCategories(realm, festival.id)
	private val artistMembers = realm.where<FestivalArtistMember>().equalTo("festivalId", festival.id).findAll()

	/**
	 * ALL_ID means no day filter; together with an empty chosenCategories, the screen counts as
	 * unfiltered.
	 */
	var currentFestivalDayId = FestivalDayAdapter.ALL_ID
	var chosenCategories: List<Long> = listOf()

	lateinit var festivalArtistsController: FestivalArtistsController
	private lateinit var festivalArtistMembersController: FestivalArtistMembersController
	private lateinit var filterMenuItem: MenuItem

	/**
	 * A null change set counts as no change to any field; only the three fields checked here
	 * trigger updates.
	 */
	private val festivalChangeListener = RealmObjectChangeListener<Festival> { _, changeSet ->
		if (changeSet?.isFieldChanged("title") == true) updateTitle()
		if (changeSet?.isFieldChanged("lineUpTitle") == true) updateLineUpTitle()
		if (changeSet?.isFieldChanged("artistMembersTitle") == true) festivalArtistMembersController.updateArtistMembersTitle()
	}

	override fun createView() = FestivalArtistsScreenView(context)

	override fun viewCreated() {
		super.viewCreated()
		// In the main app, the navigation icon goes home: at the root it replaces the stack with
		// the dashboard, sliding backward, and otherwise it goes back. In other apps a back icon
		// appears only when the screen is not the root.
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
		view.toolbar?.background = BorderDrawable().apply { borderAlpha = 76 }
		view.toolbar?.menu?.apply {
			clear()
			// filterMenuItem must be assigned here, before updateDesign, which sets its visibility
			// and tint.
			filterMenuItem = add(context.getString(R.string.festival_filter_title)).apply {
				setIcon(R.drawable.ic_filter)
				setOnMenuItemClickListener {
					openFilterDialog()
					true
				}
				setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
			}
		}

		// The tab host recreates the view on every tab switch: the listeners of the last view go.
		if (::festivalArtistsController.isInitialized) removeListeners()
		// Both controllers get the new view's lists; the previous controllers lost their listeners
		// just above.
		festivalArtistsController = FestivalArtistsController(this, realm, festival, designManager, view.artistsListView)
		festivalArtistMembersController = FestivalArtistMembersController(this, realm, festival, designManager, view.artistMembersListView)
		// Both controllers must exist before the Realm listeners, updateLineUpTitle and
		// updateDesign below, since all of these call into them.
		festivalArtistsController.viewCreated()
		festivalArtistMembersController.viewCreated()

		view.topTabBar.leftTabView.setOnClickListener { showArtistMembers(false) }
		view.topTabBar.rightTabView.setOnClickListener { showArtistMembers(true) }
		artistMembers.addChangeListener { _, _ -> updateTopTabBar() }
		// A change to the festival's days or categories reruns the whole filter update, including
		// the menu item's visibility.
		days.addChangeListener { _, _ -> filterChanged() }
		categories.addChangeListener { _, _ -> filterChanged() }

		updateTitle()
		updateLineUpTitle()
		updateTopTabBar()
		// Subscribed after the first updateTitle and updateLineUpTitle, so later changes touch
		// only the fields that changed.
		festival.addChangeListener(festivalChangeListener)
		designManager.addUpdateListener(this)
		updateDesign()
	}

	override fun updateDesign() {
		view.festivalAppToolbar.statusBarTitleTextView.textColor = designManager.getLineupPageTitleColor()
		view.festivalAppToolbar.statusBarTitleTextView.typeface = designManager.getLineupPageTitleFont()
		view.topTabBar.updateDesign(designManager.getLineupTabSelectedTitleColor(), designManager.getLineupTabSelectedTitleFont(),
				designManager.getLineupTabSelectedLineColor(), designManager.getLineupTabTitleColor(), designManager.getLineupTabTitleFont())
		updateFilterMenuItem()
		festivalArtistsController.updateDesign()
		festivalArtistMembersController.updateDesign()
	}

	override fun onStart() {
		super.onStart()
		festivalArtistsController.onStart()
		festivalArtistMembersController.onStart()
	}

	private fun updateTitle() {
		view.festivalAppToolbar.statusBarTitleTextView.text = festival.title
	}

	private fun updateLineUpTitle() {
		view.topTabBar.leftTabView.title = festival.getLineUpTitleOrDefault(context)
		festivalArtistsController.updateLineUpTitle()
	}

	/**
	 * The tab bar shows only for a festival with artist members; without them the artists list
	 * is shown.
	 */
	private fun updateTopTabBar() {
		// Example: a festival with no members hides the bar and forces the artists list visible.
		// Once members appear, the bar shows but the current list stays as it is.
		view.topTabBar.visibility = if (artistMembers.isEmpty()) View.GONE else View.VISIBLE
		if (artistMembers.isEmpty()) showArtistMembers(false)
	}

	private fun showArtistMembers(show: Boolean) {
		view.artistsListView.visibility = if (show) View.GONE else View.VISIBLE
		view.artistMembersListView.visibility = if (show) View.VISIBLE else View.GONE
		// Moves the tab bar's selection to index 1 for members and 0 for artists, with an offset
		// of 0.
		view.topTabBar.pagerScrollChanged(if (show) 1 else 0, 0f)
	}

	private fun updateFilterMenuItem() {
		// Shown only when canFilter allows it for these days and categories.
		filterMenuItem.isVisible = FestivalFilterBottomSheetDialog.canFilter(days, categories)
		// Example: day ALL_ID with chosen categories [4] still counts as filtered, so the icon
		// gets the "on" colour.
		val isFiltered = currentFestivalDayId != FestivalDayAdapter.ALL_ID || chosenCategories.isNotEmpty()
		filterMenuItem.icon?.setTintList(ColorStateList.valueOf(if (isFiltered) designManager.getLineupFilterIconOnColor() else designManager.getLineupFilterIconOffColor()))
	}

	private fun filterChanged() {
		updateFilterMenuItem()
		festivalArtistsController.filterChanged()
		festivalArtistMembersController.filterChanged()
	}

	fun openFilterDialog() {
		val dialog = FestivalFilterBottomSheetDialog(view.context, festival, currentFestivalDayId, chosenCategories) { dayId, chosen ->
			currentFestivalDayId = dayId
			// Copied into a new List, so the screen keeps its own snapshot of the choice.
			chosenCategories = chosen.toList()
			filterChanged()
		}
		dialog.backgroundImageView.setFestival(festival)
		dialog.show()
	}

	override fun onDestroy() {
		super.onDestroy()
		// A tab that was never shown has no view and no listeners.
		if (::festivalArtistsController.isInitialized) removeListeners()
		// Closed after removeListeners, because the listeners removed there belong to results of
		// this Realm.
		realm.close()
	}

	private fun removeListeners() {
		// Mirrors every subscription made in viewCreated, controllers included. It runs before a
		// new view subscribes again and on destroy.
		festival.removeChangeListener(festivalChangeListener)
		designManager.removeUpdateListener(this)
		festivalArtistsController.onDestroy()
		festivalArtistMembersController.onDestroy()
		artistMembers.removeAllChangeListeners()
		days.removeAllChangeListeners()
		categories.removeAllChangeListeners()
	}
}
