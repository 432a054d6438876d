/*
 * Drives one artists list. It watches the festival's artists, gigs and favorites in Realm, plus
 * the search box, and rebuilds the adapter's items on each change. updateItems narrows the artists
 * by the screen's day and category choice, then by the search text, and splits out the favorites.
 * viewCreated must run first to attach the listeners and the adapter and do the first fill.
 * onStart catches up on changes missed while detached, and onDestroy removes the Realm listeners.
 * The screen owns the filter state and the Realm; this class only reads them.
 */
package com.selvalia.timesquare.screens.festival.artists

import android.text.Editable
import android.text.TextWatcher

import com.selvalia.timesquare.R
import com.selvalia.timesquare.models.realm.Favorite
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.models.realm.festival.FestivalArtist
import com.selvalia.timesquare.models.realm.festival.FestivalGig
import com.selvalia.timesquare.utils.FestivalDesignManager

import io.realm.Case
import io.realm.Realm
import io.realm.RealmQuery
import io.realm.RealmResults
import io.realm.Sort
import io.realm.kotlin.oneOf
import io.realm.kotlin.where

import java.util.Locale

import nl.selvalia.selvalia_extensions.string

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.textColor

/**
 * Keeps the artists tab of the line-up in sync with the search text, the day and category filter,
 * the favorites and live changes in the Realm data (twin of FestivalArtistMembersController).
 */
class FestivalArtistsController(
	private val screen: FestivalArtistsScreen,
	private val realm: Realm,
	private val festival: Festival,
	private val designManager: FestivalDesignManager,
	private val listView: FestivalArtistsTabListView
) {

	/**
	 * A getter, so it always follows whichever view the screen holds now.
	 */
	private val context get() = screen.view.context

	/**
	 * Live results sorted by title; artistsBasedOnFilter builds its query on top of them.
	 */
	val artists: RealmResults<FestivalArtist> = realm.where<FestivalArtist>().equalTo("festivalId", festival.id).sort("title", Sort.ASCENDING).findAll()
	val gigs: RealmResults<FestivalGig> = realm.where<FestivalGig>().equalTo("festivalId", festival.id).findAll()
	/**
	 * Holds every Favorite in the Realm, of any type; updateItems keeps only the gig favorites.
	 */
	private val favorites = realm.where<Favorite>().findAll()

	private val listAdapter = FestivalArtistsAdapter()
	private var query = ""
	/**
	 * Set when Realm data changes while the view is off screen; onStart reads it and clears it.
	 */
	private var shouldUpdateViews = false

	fun viewCreated() {
		updateLineUpTitle()
		artists.addChangeListener { _, _ -> dataChanged() }
		gigs.addChangeListener { _, _ -> dataChanged() }
		favorites.addChangeListener { _, _ -> dataChanged() }
		// On each edit, stores the text, then picks the matching empty message and refills the
		// list.
		listView.searchbarEditText.addTextChangedListener(object : TextWatcher {
			override fun afterTextChanged(s: Editable?) {
				query = s.toString()
				updateEmptyText()
				updateItems()
			}

			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
		})
		listView.currentFilterTextView.setOnClickListener { screen.openFilterDialog() }
		listAdapter.emptyView = listView.emptyListTextView
		listAdapter.onItemClickListener = { screen.navigator.navigateTo(FestivalArtistDetailScreen(it.id, festival.id)) }
		listView.recyclerView.adapter = listAdapter
		updateAppliedFilterView()
		updateItems()
		updateDesign()
	}

	/**
	 * Redraws once, however many changes were missed while detached.
	 */
	fun onStart() {
		if (shouldUpdateViews) {
			updateItems()
		}
		shouldUpdateViews = false
	}

	fun updateDesign() {
		listView.searchbarEditText.backgroundColor = designManager.lineupSearchBackgroundColor
		listView.searchbarEditText.textColor = designManager.lineupSearchTextColor
		listView.searchbarEditText.typeface = designManager.lineupSearchTextFont
		listView.searchbarEditText.hintTextColor = designManager.lineupSearchPlaceholderColor
		listView.currentFilterTextView.updateDesign(designManager.lineupAllDaysTitleColor, designManager.lineupAllDaysTitleFont)
		listAdapter.updateDesign(designManager.lineupArtistTitleColor, designManager.lineupArtistTitleFont,
				designManager.lineupSectionTitleColor, designManager.lineupSectionTitleFont, designManager.getLineupArtistFavoriteIconColor())
	}

	/**
	 * The line-up title is used here, in lower case, as the search hint. Through updateEmptyText
	 * and updateItems it also becomes the empty message and the section title.
	 */
	fun updateLineUpTitle() {
		val title = festival.getLineUpTitleOrDefault(context)
		listView.searchbarEditText.hint = context.getString(R.string.search_artists_hint, title.lowercase(Locale.ROOT))
		updateEmptyText()
		updateItems()
	}

	private fun updateEmptyText() {
		if (listView.searchbarEditText.string.isEmpty()) {
			listView.emptyListTextView.text = context.getString(R.string.no_artists, festival.getLineUpTitleOrDefault(context))
		} else {
			listView.emptyListTextView.setText(R.string.festival_artists_search_no_results)
		}
	}

	/**
	 * This festival's artists on the chosen day (-10 = every day) and in any of the chosen
	 * categories (none = every category).
	 */
	fun artistsBasedOnFilter(): RealmQuery<FestivalArtist> {
		// Example: if day 7 has gigs by artists 3 and 5, and the one chosen category lists artists
		// 5 and 9, both oneOf conditions hold only for artist 5.
		val filtered = artists.where()
		if (screen.currentFestivalDayId != FestivalDayAdapter.ALL_ID) {
			// An artist with several gigs that day just repeats its id in the array.
			filtered.oneOf("id", gigs.filter { it.dayId == screen.currentFestivalDayId }.map { it.artistId }.toTypedArray())
		}
		if (screen.chosenCategories.isNotEmpty()) {
			filtered.oneOf("id", screen.categories.filter { screen.chosenCategories.contains(it.id) }.flatMap { it.artistsIds }.toTypedArray())
		}
		return filtered
	}

	private fun dataChanged() {
		// While the view is detached, the redraw waits for onStart.
		if (screen.view.isAttachedToWindow) {
			updateItems()
		} else {
			shouldUpdateViews = true
		}
	}

	fun filterChanged() {
		updateAppliedFilterView()
		updateItems()
	}

	fun updateAppliedFilterView() {
		listView.currentFilterTextView.updateTitleAndVisibility(screen.days, screen.categories, screen.currentFestivalDayId, screen.chosenCategories)
	}

	private fun updateItems() {
		// Case-insensitive substring match on the title, applied after the day and category
		// filter, and sorted by title for display.
		val shown = artistsBasedOnFilter().contains("title", query, Case.INSENSITIVE).sort("title", Sort.ASCENDING).findAll()
		// The favorites section is left out while searching.
		val favoriteGigIds = favorites.filter { it.objectType == Favorite.FESTIVAL_GIG }.map { it.objectId }
		// Artists with at least one favorited gig; the objectType check above leaves out favorites
		// of any other type.
		val artistIdsWithFavoriteGig = gigs.filter { favoriteGigIds.contains(it.id) }.map { it.artistId }
		// An artist counts if one of its gigs is a favorite or the artist itself is a favorite. It
		// is drawn only from shown, so the day and category filter apply here too.
		val favoriteArtists = if (query.isNotBlank()) listOf() else shown.filter { artistIdsWithFavoriteGig.contains(it.id) || Favorite.isFavorite(realm, it) }
		// The lower section is titled with the line-up title in upper case.
		listAdapter.updateItems(context, shown, favoriteArtists, festival.getLineUpTitleOrDefault(context).uppercase(Locale.ROOT))
	}

	/**
	 * Called from the screen's removeListeners, which runs before the shared Realm is closed.
	 */
	fun onDestroy() {
		artists.removeAllChangeListeners()
		gigs.removeAllChangeListeners()
		favorites.removeAllChangeListeners()
	}
}
