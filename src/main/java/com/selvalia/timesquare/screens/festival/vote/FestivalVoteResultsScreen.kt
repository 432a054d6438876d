/*
 * Reuses FestivalVoteArtistsScreenView to show the vote results. viewCreated configures the view
 * and starts the request. On success, each result's artist id is looked up in the screen's realm
 * and the adapter is filled; on failure, a dialog offers retry or leaving. onDestroy cancels the
 * request before closing the realm.
 */
package com.selvalia.timesquare.screens.festival.vote

import android.app.Activity
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.selvalia.timesquare.R
import com.selvalia.timesquare.adapters.EmptyAdapter
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.models.realm.festival.FestivalArtist
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.screens.festival.general.FestivalAppToolbar

import nl.selvalia.selvalia_extensions.drawable

/**
 * The vote results of a festival (shown once the user has voted): its artists ranked as the
 * server sends them, each with its number of votes.
 */
class FestivalVoteResultsScreen(val festival: Festival) : BaseScreen<FestivalVoteArtistsScreenView>() {

	/**
	 * Opened with the screen and closed in onDestroy. The adapter's FestivalArtist objects come
	 * from it.
	 */
	private val realm = defaultRealm()
	private var resultsRequest: FestivalVoteResultsRequest? = null
	/**
	 * Its emptyView is set in viewCreated, so the empty text shows when no result matches a stored
	 * artist.
	 */
	private val resultsAdapter = VoteResultsAdapter()

	override fun createView() = FestivalVoteArtistsScreenView(context)

	override fun viewCreated() {
		super.viewCreated()
		setupToolbar(true, "")
		view.toolbar?.navigationIcon = view.context.drawable(R.drawable.ic_clear_white)
		view.toolbar?.setNavigationOnClickListener { navigator.goBack() }
		(view.toolbar as? FestivalAppToolbar)?.statusBarTitleTextView?.text = view.context.getString(R.string.votenow_title)
		view.backgroundImageView.setFestival(festival)
		// The shared view's search field is hidden. This screen filters nothing.
		view.searchbarEditText.visibility = View.GONE
		view.selectNumberTextView.text = view.context.getString(R.string.votenow_results_title)
		view.emptyListTextView.text = view.context.getString(R.string.search_no_results)
		resultsAdapter.emptyView = view.emptyListTextView
		view.festivalArtistsRecyclerView.adapter = resultsAdapter
		requestResults()
	}

	private fun requestResults() {
		// Each call replaces resultsRequest, so after a retry only the newest request is cancelled
		// in onDestroy.
		resultsRequest = FestivalVoteResultsRequest(RequestManager.getInstance(), festival).apply {
			callback = object : FestivalVoteResultsRequest.Callback {
				override fun onSuccess(results: List<FestivalVoteResultsRequest.Result>) {
					// Results of artists that are not stored are left out.
					resultsAdapter.updateItems(results.mapNotNull { result ->
						realm.where(FestivalArtist::class.java).equalTo("festivalId", festival.id).equalTo("id", result.artistId).findFirst()?.let { it to result.votes }
					})
				}

				override fun onFailure() {
					// No dialog once the view is detached or the activity is finishing. A context
					// that is not an Activity passes the check, since null is not true.
					if (view.isAttachedToWindow && (context as? Activity)?.isFinishing != true) {
						AlertDialog.Builder(context).apply {
							// The dialog cannot be dismissed. The user must either leave or start
							// a new request.
							setCancelable(false)
							setTitle(R.string.request_error_title)
							setMessage(R.string.request_error)
							setNegativeButton(context.getString(R.string.cancel)) { _, _ -> navigator.goBack() }
							setPositiveButton(context.getString(R.string.retry)) { _, _ -> requestResults() }
						}.show()
					}
				}
			}
			enqueue()
		}
	}

	override fun onDestroy() {
		super.onDestroy()
		view.backgroundImageView.setFestival(null)
		// Cancelled before the realm the results are read from closes.
		resultsRequest?.cancelRequest()
		realm.close()
	}

	/**
	 * Rows in the style of the vote form's choices: rank, artist image and title, votes.
	 */
	private class VoteResultsAdapter : EmptyAdapter<RecyclerView.ViewHolder>() {
		private var items = listOf<Pair<FestivalArtist, Int>>()

		fun updateItems(items: List<Pair<FestivalArtist, Int>>) {
			this.items = items
			notifyDataSetChanged()
		}

		override fun getItemCount() = items.size

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
				object : RecyclerView.ViewHolder(FestivalVoteScreenView.VoteChoiceItemView(parent.context)) {}

		override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
			val view = holder.itemView as FestivalVoteScreenView.VoteChoiceItemView
			val (artist, votes) = items[position]
			// The rank is the 1-based position in the server's order. The list is not sorted by
			// votes here.
			view.numberTextView.text = "${position + 1}"
			view.setArtist(artist)
			// Appended after setArtist, so the votes line follows the text titleTextView already
			// holds.
			view.titleTextView.append("\n" + view.context.getString(R.string.votenow_results_votes, votes))
		}
	}
}
