/*
 * Runs a debounced remote search as the user types, lists the matching items and opens a detail
 * screen when one is tapped. Each text change cancels any pending search. A trimmed query of three
 * or more characters is stored in query and scheduled on a main-thread handler to run after 500
 * ms, while a shorter one clears the list. The scheduled runnable builds a SearchItemRequest whose
 * callback either fills the adapter or shows an error dialog, and both paths refresh the result
 * views and the loader through updateSearchViews and setLoading. onDestroy cancels the pending
 * runnable and request, dismisses the dialog and closes the realm.
 */
package com.selvalia.timesquare.screens.search

import android.app.Activity
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.extensions.openKeyboard
import com.selvalia.timesquare.extensions.setEnableLightStatusBar
import com.selvalia.timesquare.models.SearchItem
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.BaseRequest
import com.selvalia.timesquare.screens.artist.tabbar.ArtistAppScreen
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.screens.festival.artists.FestivalArtistDetailScreen
import com.selvalia.timesquare.screens.festival.tabbar.FestivalAppScreen
import com.selvalia.timesquare.screens.venue.event.VenueEventDetailScreen
import com.selvalia.timesquare.screens.venue.tabbar.VenueAppScreen
import kotlin.text.trim

class SearchScreen : BaseScreen<SearchScreenView>() {
    private val realm = defaultRealm()
    private var searchRequest: SearchItemRequest? = null
    private val searchItemAdapter: SearchItemAdapter by lazy { SearchItemAdapter() }
    /**
     * Tracks whether the loader is shown, so setLoading calls showLoader or hideLoader only on a
     * real change; two setLoading(true) calls in a row start the wheel once.
     */
    private var isLoading = false

    /**
     * Bound to the main looper, so the delayed searchRunnable runs on the UI thread and may touch
     * views.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Holds the latest query of at least three characters; searchRunnable reads it when it fires,
     * so the text typed last is what gets searched.
     */
    private var query = ""

    private var errorDialog: AlertDialog? = null

    private fun setLoading(value: Boolean) {
        if (isLoading != value) {
            isLoading = value
            if (value) {
                showLoader()
            } else {
                hideLoader()
            }
        }
    }

    override fun createView(): SearchScreenView {
        return SearchScreenView(context)
    }

    override fun viewCreated() {
        super.viewCreated()

        setupToolbar(true, R.string.search_toolbar_title)

        connectAdapterToViews()
        openKeyboard(context)
    }

    override fun onStart() {
        super.onStart()
        // Masks uiMode down to its night bits: day mode turns the light status bar on, night mode
        // turns it off, and an undefined mode leaves it as it is.
        when (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_NO ->  activity.window.setEnableLightStatusBar(true)
            Configuration.UI_MODE_NIGHT_YES -> activity.window.setEnableLightStatusBar(false)
            else -> {}
        }
    }

    private fun connectAdapterToViews() {
        searchItemAdapter.emptyView = view.emptyResultsTextView
        searchItemAdapter.setOnItemClickListener { item ->
            if (item.objectId < 0) return@setOnItemClickListener
            // The type is lowercased, so "ArtistEvent" and "artistevent" route the same way; an
            // unknown type ignores the tap.
            when (item.objectType.lowercase()) {
                "artist" -> {
                    navigator.navigateTo(ArtistAppScreen(item.objectId))
                }
                "festival" -> {
                    navigator.navigateTo(FestivalAppScreen(item.objectId))
                }
                "venue" -> {
                    navigator.navigateTo(VenueAppScreen(item.objectId))
                }
                "artistevent" -> {
                    // Artist events open the linked artist rather than the event, and they need a
                    // non-negative linkedObjectId.
                    if (item.searchItemDetail.linkedObjectId < 0) return@setOnItemClickListener
                    navigator.navigateTo(ArtistAppScreen(item.searchItemDetail.linkedObjectId))
                }
                "venueevent" -> {
                    if (item.searchItemDetail.linkedObjectId < 0) return@setOnItemClickListener
                    // Venue events and festival artists pass both the object id and the linked id,
                    // plus two false flags.
                    navigator.navigateTo(VenueEventDetailScreen(item.objectId, item.searchItemDetail.linkedObjectId, false, false))
                }
                "festivalartist" -> {
                    if (item.searchItemDetail.linkedObjectId < 0) return@setOnItemClickListener
                    navigator.navigateTo(
                        FestivalArtistDetailScreen(
                            item.objectId,
                            item.searchItemDetail.linkedObjectId,
                            false,
                            false
                        )
                    )
                }
                else -> {}
            }
        }

        view.searchResultRecyclerView.adapter = searchItemAdapter
        // Runs once before any typing, so the result area matches the adapter's starting contents.
        updateSearchViews()

        view.searchbarEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val currentQuery = s.toString().trim()
                // Every keystroke drops the scheduled search and cancels the request in flight, so
                // only a 500 ms pause starts a search. Typing "roc" then quickly "rock"
                // reschedules the search, and only "rock" is sent.
                handler.removeCallbacks(searchRunnable)
                searchRequest?.cancelRequest()

                if (currentQuery.length < 3) {
                    // Blanks the no-results message so it never shows for a query that is too
                    // short.
                    view.emptyResultsTextView.text = " "
                    searchItemAdapter.adapterData = ArrayList()
                    searchItemAdapter.notifyDataSetChanged()
                    updateSearchViews()
                    setLoading(false)
                } else {
                    // Debounce: search only after typing pauses
                    handler.postDelayed(searchRunnable, 500)
                    query = currentQuery
                    // The loader appears as soon as the search is scheduled, which covers the
                    // debounce wait as well.
                    setLoading(true)
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    private val searchRunnable = Runnable {
        requestSearchItems(query)
    }

    private fun requestSearchItems(searchString: String) {
        // Skip while a previous request is still running
        if (searchRequest != null && searchRequest?.state != BaseRequest.State.DONE) return
        setLoading(true)


        searchRequest = SearchItemRequest(RequestManager.instance, searchString)

        searchRequest!!.callback = object: SearchItemRequest.Callback {
            override fun onFailure() {
                setLoading(false)
                updateSearchViews()

                // Only one error dialog shows at a time; further failures while it is open just
                // reset the loader and the views.
                if (errorDialog != null && (errorDialog?.isShowing == true)) {
                    return
                }
                // The dialog is shown only when the view is attached and the context is either not
                // an Activity or an activity that is not finishing; otherwise errorDialog is set
                // to null.
                if (view.isAttachedToWindow) {
                    val activity = context as? Activity
                    errorDialog = if (activity == null || !activity.isFinishing) {
                        AlertDialog.Builder(context).apply {
                            setCancelable(false)
                            setTitle(R.string.request_error_title)
                            setMessage(R.string.request_error)
                            setPositiveButton(R.string.ok) { _, _ -> }
                        }.show()
                    } else {
                        null
                    }

                }
            }

            override fun onSuccess(allSearchItems: ArrayList<SearchItem>) {
                // The results replace the adapter data as a whole, and notifyDataSetChanged
                // redraws every row.
                searchItemAdapter.adapterData = allSearchItems
                searchItemAdapter.notifyDataSetChanged()
                updateSearchViews()
                setLoading(false)
            }
        }
        searchRequest!!.enqueue()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Stops any search still pending or running, so its callbacks are not started again after
        // destruction.
        cancelSearch()
        errorDialog?.dismiss()
        realm.close()
    }

    private fun cancelSearch() {
        handler.removeCallbacks(searchRunnable)
        searchRequest?.cancelRequest()
    }

    // Update search views based on whether results were found
    private fun updateSearchViews() {
        // The two branches cover every case. With "ab" typed and no results, the list hides and
        // the minimal-characters hint shows. With "abc" and zero results, the no-results message
        // shows and the count text is blanked.
        when {
            // Case 1: No search results
            searchItemAdapter.isEmpty -> {
                view.searchResultRecyclerView.visibility = View.GONE
                view.searchResultTextView.visibility = View.VISIBLE
                view.searchResultTextView.text = context.getString(R.string.search_minimal_characters)

                if (view.searchbarEditText.text.toString().trim().length >= 3) {
                    view.emptyResultsTextView.text = context.getString(R.string.search_no_results)
                    view.searchResultTextView.text = " "
                }
            }

            // Case 2: Search results found
            !searchItemAdapter.isEmpty -> {
                view.searchResultRecyclerView.visibility = View.VISIBLE
                // With 4 results, the text reads "4 " followed by the found-results string.
                view.searchResultTextView.text = "${searchItemAdapter.itemCount} ${context.getString(R.string.searchresults_found)}"
                view.searchResultTextView.visibility = View.VISIBLE
            }
        }
    }

    fun showLoader() {
        // The wheel spins before it becomes visible; hideLoader reverses both steps.
        view.progressWheel.spin()
        view.progressWheel.visibility = View.VISIBLE
    }

    fun hideLoader() {
        view.progressWheel.stopSpinning()
        view.progressWheel.visibility = View.GONE
    }
}
