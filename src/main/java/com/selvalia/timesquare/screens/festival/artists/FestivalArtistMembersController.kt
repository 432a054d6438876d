/*
 * Runs the artist-members tab of the festival artists screen. It loads the festival's members from
 * Realm, narrows them by the search text and by the screen's day and category filter, and hands
 * the sorted result to the list adapter. viewCreated must run first, because it fills
 * filteredArtistMembers and wires the change listener, search watcher, filter click and adapter.
 * If Realm data changes while the view is detached, a flag is set and onStart acts on it. Day,
 * category and artist filter state is read from the screen and its festivalArtistsController on
 * every access.
 */
package com.selvalia.timesquare.screens.festival.artists

import android.text.Editable
import android.text.TextWatcher

import com.selvalia.timesquare.R
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.models.realm.festival.FestivalArtist
import com.selvalia.timesquare.models.realm.festival.FestivalArtistMember
import com.selvalia.timesquare.models.realm.festival.FestivalDay
import com.selvalia.timesquare.models.realm.festival.FestivalGig
import com.selvalia.timesquare.utils.FestivalDesignManager

import io.realm.Case
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import io.realm.kotlin.oneOf
import io.realm.kotlin.where

import java.util.Locale

import nl.selvalia.selvalia_extensions.string

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.textColor

class FestivalArtistMembersController(
    private val screen: FestivalArtistsScreen,
    private val realm: Realm,
    private val festival: Festival,
    private val designManager: FestivalDesignManager,
    private val listView: FestivalArtistsTabListView
) {

    private val screenView get() = screen.view
    private val context get() = screenView.context

    /**
     * These getters read the screen on each access, so filtering always uses the current artists,
     * days and chosen day.
     */
    private val artists: RealmResults<FestivalArtist> get() = screen.festivalArtistsController.artists
    private val gigs: RealmResults<FestivalGig> get() = screen.festivalArtistsController.gigs
    private val days: RealmResults<FestivalDay> get() = screen.days
    private val currentFestivalDayId: Long get() = screen.currentFestivalDayId

    /**
     * Live Realm results limited to this festival; changes to them fire the listener added in
     * viewCreated.
     */
    private val artistMembers = realm.where<FestivalArtistMember>().equalTo("festivalId", festival.id).findAll()
    private var shouldUpdateViews = false
    private val listAdapter by lazy { FestivalArtistMembersAdapter() }

    private var query = ""
    /**
     * Assigned only by updateFilteredArtistMembers, so updateItems throws if it runs before
     * viewCreated.
     */
    private lateinit var filteredArtistMembers: RealmResults<FestivalArtistMember>

    fun viewCreated() {
        updateArtistMembersTitle()
        updateFilteredArtistMembers()
        updateArtistMembersEmptyText()
        // The member list is filtered again before dataChanged, so the adapter never receives
        // results from before the change.
        artistMembers.addChangeListener { results, changeSet ->
            updateFilteredArtistMembers()
            dataChanged()
        }
        listView.searchbarEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The query must be stored first, because updateFilteredArtistMembers reads it.
                query = s.toString()
                updateArtistMembersEmptyText()
                updateFilteredArtistMembers()
                updateItems()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        listView.currentFilterTextView.setOnClickListener {
            screen.openFilterDialog()
        }
        listAdapter.emptyView = listView.emptyListTextView
        listAdapter.onItemClickListener = { screen.navigator.navigateTo(FestivalArtistMemberDetailScreen(it.id, festival.id)) }
        listView.recyclerView.adapter = listAdapter
        updateAppliedFilterView()
        updateItems()
        updateDesign()
    }

    fun onStart() {
        // The flag is cleared whether or not it was set, so pending changes trigger at most one
        // refresh.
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
        listAdapter.updateDesign(
            designManager.lineupArtistTitleColor,
            designManager.lineupArtistTitleFont,
            designManager.lineupSectionTitleColor,
            designManager.lineupSectionTitleFont
        )
    }

    fun updateArtistMembersTitle() {
        val title = festival.getArtistMembersTitleOrDefault(context)
        screenView.topTabBar.rightTabView.title = title

        listView.searchbarEditText.hint = context.getString(R.string.search_artists_hint, title.toLowerCase(Locale.ROOT))
        updateArtistMembersEmptyText()

        listAdapter.artistMembersSectionTitle = title.toUpperCase(Locale.ROOT)

    }

    private fun updateArtistMembersEmptyText() {
        // The text depends on the search box: with no search text it says the festival has no
        // members under its title, and with search text it says the search found nothing.
        if (listView.searchbarEditText.string.isEmpty()) {
            listView.emptyListTextView.text =
                context.getString(R.string.no_artists, festival.getArtistMembersTitleOrDefault(context))
        } else {
            listView.emptyListTextView.setText(R.string.festival_artists_search_no_results)
        }
    }

    private fun dataChanged() {
        // While detached, the refresh is put off until onStart.
        if (screenView.isAttachedToWindow) {
            updateItems()
        } else {
            shouldUpdateViews = true
        }
    }

    fun filterChanged() {
        // Filtering comes before updateItems so the adapter gets results that match the new
        // filter.
        updateFilteredArtistMembers()
        updateAppliedFilterView()
        updateItems()
    }

    fun updateAppliedFilterView() {
        listView.currentFilterTextView.updateTitleAndVisibility(
            days = days,
            categories = screen.categories,
            chosenDayId = currentFestivalDayId,
            chosenCategories = screen.chosenCategories
        )
    }

    /**
     * For example, with query "dj", all days and no categories, the result is every member whose
     * title contains "dj" in any case, sorted A to Z. Choosing a day also keeps only members whose
     * artistsIds include an artist that passes the screen's filter.
     */
    fun updateFilteredArtistMembers() {
        val artistMembersResults = artistMembers.where().contains(
            "title", query,
            Case.INSENSITIVE
        )
        // A day id of -10 means no specific day is chosen
        if (currentFestivalDayId != FestivalDayAdapter.ALL_ID || screen.chosenCategories.isNotEmpty()) {

            val filteredArtistIds = screen.festivalArtistsController.artistsBasedOnFilter().findAll().map { it.id }
            // oneOf adds the condition to the query itself
            artistMembersResults.oneOf("artistsIds", filteredArtistIds.toTypedArray()).findAll()
        }
        // This findAll runs the query again with every condition added above, the artist-id
        // condition included.
        filteredArtistMembers = artistMembersResults.sort("title", Sort.ASCENDING).findAll()
    }

    private fun updateItems() {
        listAdapter.updateItems(context, filteredArtistMembers)
    }

    fun onDestroy() {
        // Removes every listener on artistMembers, including the one added in viewCreated.
        artistMembers.removeAllChangeListeners()
    }

}
