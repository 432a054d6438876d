/*
 * Shows a festival's votable artists, lets the user filter them by title through the search bar
 * and hands the tapped artist to the callback before going back. Queries run on the screen's own
 * Realm instance, which is opened at construction and closed in onDestroy. The text watcher stores
 * each edit in query, then rebuilds the list. Artists whose gigs the user has favorited are passed
 * to the adapter as the voted set.
 */
package com.selvalia.timesquare.screens.festival.vote

import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.models.realm.Favorite
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.models.realm.festival.FestivalArtist
import com.selvalia.timesquare.models.realm.festival.FestivalGig
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.screens.festival.general.FestivalAppToolbar

import io.realm.Case
import io.realm.RealmResults
import io.realm.Sort
import io.realm.kotlin.oneOf

import nl.selvalia.selvalia_extensions.drawable

class FestivalVoteArtistsScreen(
    val festival: Festival,
    val number: Int,
    val filterArtistsIds: List<Long>,
    val callback: (FestivalArtist) -> Unit
) : BaseScreen<FestivalVoteArtistsScreenView>() {

    /**
     * Backs gigs and every query below; results read from it are unusable once onDestroy closes
     * it.
     */
    private val realm = defaultRealm()
    private var query: String = ""
    /**
     * Loaded once at construction and reused on every refresh as the source of gig ids and artist
     * ids.
     */
    private val gigs = realm.where(FestivalGig::class.java)
        .equalTo("festivalId", festival.id).findAll()

    override fun createView(): FestivalVoteArtistsScreenView {
        return FestivalVoteArtistsScreenView(context)
    }

    override fun viewCreated() {
        super.viewCreated()
        connectAdapterToViews()
        setupToolbar(true, "")
        view.toolbar?.navigationIcon = view.context.drawable(R.drawable.ic_back_grey)
        view.toolbar?.setNavigationOnClickListener { navigator.goBack() }
        (view.toolbar as? FestivalAppToolbar)?.statusBarTitleTextView?.text = view.context.getString(R.string.votenow_title)

        view.searchbarEditText.hint = view.context.getString(R.string.search_artists_hint, festival.getLineUpTitleOrDefault(view.context))
        view.searchbarEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                //Do nothing
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                //Do nothing
            }

            override fun afterTextChanged(s: Editable?) {
                query = s.toString()
                updateFestivalVoteArtistsViews()
            }
        })
        view.backgroundImageView.setFestival(festival)

        connectAdapterToViews()
        updateFestivalVoteArtistsViews()
    }

    private fun connectAdapterToViews() {
        festivalArtistAdapter.emptyView = view.emptyListTextView
        // The chosen artist goes to callback before leaving the screen.
        festivalArtistAdapter.onItemClickListener = {
            callback(it)
            navigator.goBack()
        }
        view.festivalArtistsRecyclerView.adapter = festivalArtistAdapter
    }

    private fun updateFestivalVoteArtistsViews() {
        // Favorites count as votes only when their objectId is one of this festival's gig ids. For
        // example, a favorited gig 7 of this festival counts, while a favorite on another
        // festival's gig is ignored.
        val myVotes = realm.where(Favorite::class.java)
            .equalTo("objectType", Favorite.FESTIVAL_GIG)
            .oneOf("objectId", gigs.map { it.id }.toTypedArray())
            .findAll()

        val allArtists = getAllArtistsContainingTitle(query)
        var votedArtists: List<FestivalArtist> = emptyList()

        // Artists of the gigs the user has marked as favorite
        val votedArtistIds = gigs
            .where()
            .oneOf("id", myVotes.map { it.objectId }.toTypedArray())
            .distinct("artistId")
            .findAll().map { it.artistId }

        // Narrowed to allArtists, so a voted artist hidden by the search text or by
        // filterArtistsIds is not passed as voted.
        votedArtists = allArtists
            .where()
            .oneOf("id", votedArtistIds.toTypedArray())
            .findAll()

        festivalArtistAdapter.updateItems(allArtists, votedArtists)

        view.selectNumberTextView.text = view.context.getString(R.string.votenow_selectnumber, number)

        // The empty message shows only when nothing is listed and the search text is blank, so a
        // search with no hits does not show it.
        if (festivalArtistAdapter.isEmpty && query.isBlank()) {
            view.emptyListTextView.visibility = View.VISIBLE
        } else {
            view.emptyListTextView.visibility = View.GONE
        }
    }

    /**
     * An empty s matches every title, so a blank search lists all votable artists of this festival
     * that are not in filterArtistsIds, sorted by title. For example, "ban" matches "Urban Band"
     * in any letter case.
     */
    private fun getAllArtistsContainingTitle(s: String): RealmResults<FestivalArtist> {
        return realm.where(FestivalArtist::class.java)
            .equalTo("festivalId", festival.id)
            .equalTo("canBeVotedOn", true)
            .contains("title", s, Case.INSENSITIVE)
            .beginGroup()
                .not()
                .oneOf("id", filterArtistsIds.toTypedArray())
            .endGroup()
            .sort("title", Sort.ASCENDING)
            .findAll()
    }

    /**
     * Lazy, so the adapter is built on first use in connectAdapterToViews, once context is
     * available.
     */
    private val festivalArtistAdapter by lazy {
        FestivalArtistVoteAdapter(context)
    }

    override fun onDestroy() {
        super.onDestroy()
        view.backgroundImageView.setFestival(null)
        // Runs after super.onDestroy and after clearing the background, so the Realm is closed
        // last.
        realm.close()
    }
}
