/*
 * Lets the user pick three ranked artists for a festival vote, plus a code when the festival
 * requires one, and submits them. Each of three numbered choice rows opens an artist list, and
 * that list's callback stores the picked artist's id in the row's slot. The vote button checks the
 * code and the slots before sending. A single request field keeps a new vote from starting while
 * an earlier one is not DONE. On success, the festival settings are marked as voted in Realm and
 * this screen is replaced by the results screen.
 */
package com.selvalia.timesquare.screens.festival.vote

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.WindowInsets
import androidx.appcompat.app.AlertDialog
import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.cancelIfTransaction
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.extensions.obtainFestivalSettings
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.BaseRequest
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.screens.festival.general.FestivalAppToolbar
import io.realm.Realm
import nl.selvalia.selvalia_extensions.drawable

class FestivalVoteScreen(festival: Festival) : BaseScreen<FestivalVoteScreenView>() {
    var festival: Festival = festival

    /**
     * Tracks whether the progress wheel is showing, so repeated setLoading calls with the same
     * value do nothing.
     */
    private var isLoading = false
    private var voteRequest: FestivalVoteNowRequest? = null

    private val realm: Realm = defaultRealm()

    /**
     * Fixes the number of choice rows built in viewCreated and the length of the id array.
     */
    private val AMOUNT_OF_CHOICE = 3
    /**
     * Holds one artist id per ranked slot; 0L means the slot is still empty, since a new LongArray
     * starts zeroed.
     */
    private val selectedArtistsIds = LongArray(AMOUNT_OF_CHOICE)

    private fun setLoading(value: Boolean) {
        if (isLoading != value) {
            this.isLoading = value
            if (value) {
                showLoader()
            } else {
                hideLoader()
            }
        }
    }

    override fun createView(): FestivalVoteScreenView {
        return FestivalVoteScreenView(context)
    }

    override fun viewCreated() {
        super.viewCreated()

        // Gives the background image view the festival; onDestroy clears it again.
        view.backgroundImageView.festival = festival

        connectAdapterToViews()

        setupToolbar(true, "")

        view.toolbar?.let {
            it.navigationIcon = view.context.drawable(R.drawable.ic_clear_white)
        }

        view.toolbar?.setNavigationOnClickListener {
            navigator.goBack()
        }

        // Removes any inherited menu items so the toolbar shows only the clear icon and the title.
        view.toolbar?.menu?.clear()
        (view.toolbar as? FestivalAppToolbar)?.let {
            it.statusBarTitleTextView?.text = view.context.getString(R.string.votenow_title)
        }

        // Builds the rows in order, so row i is labelled i + 1 and writes to
        // selectedArtistsIds[i]; for example, the second row shows "2" and fills index 1.
        for (i in 0 until AMOUNT_OF_CHOICE) {
            val choiceView = FestivalVoteScreenView.VoteChoiceItemView(view.context)

            choiceView.numberTextView.text = "" + (i + 1)

            choiceView.setOnClickListener {
                // The position is passed 1-based along with a snapshot of the current selections.
                // The callback fills slot i and shows the artist; the artist list pops itself.
                navigator.navigateTo(FestivalVoteArtistsScreen(festival, i + 1, selectedArtistsIds.toList()) { artist ->
                    selectedArtistsIds[i] = artist.id

                    choiceView.setArtist(artist)
                })
            }

            view.voteChoicesLinearLayout.addView(choiceView)
        }

        view.voteButtonTextView.setOnClickListener {
            // The code check comes first, so a blank code is reported even when slots are also
            // empty.
            if (festival.enableVoteCode && view.codeEditText.text.toString().isBlank()) {
                // Dialogs are shown only while the view is attached and the activity is not
                // finishing, which avoids showing them on a screen that is going away.
                if (view.isAttachedToWindow) {
                    val screenActivity: Context? = activity
                    if ((screenActivity as? Activity)?.isFinishing != true) {
                        val builder = AlertDialog.Builder(screenActivity!!)
                        builder.setCancelable(true)
                        builder.setTitle(R.string.votenow_dialog_code_title)
                        builder.setMessage(R.string.votenow_dialog_code_text)
                        builder.setPositiveButton(builder.context.getString(R.string.ok)) { _, _ -> }
                        builder.show()
                    }
                }
            } else if (selectedArtistsIds[0] == 0L || selectedArtistsIds[1] == 0L || selectedArtistsIds[2] == 0L) {
                if (view.isAttachedToWindow) {
                    val screenActivity: Context? = activity
                    if ((screenActivity as? Activity)?.isFinishing != true) {
                        val builder = AlertDialog.Builder(screenActivity!!)
                        builder.setCancelable(true)
                        builder.setTitle(R.string.votenow_dialog_unselected_title)
                        builder.setMessage(R.string.votenow_dialog_unselected_text)
                        builder.setPositiveButton(builder.context.getString(R.string.ok)) { _, _ -> }
                        builder.show()
                    }
                }
            } else {
                // The code text is sent only when the festival enables vote codes; otherwise the
                // request gets null.
                if (festival.enableVoteCode)
                    sendVotes(true)
                else
                    sendVotes()
            }
        }

        // Runs again after the listeners are set up; it only refreshes whether the code field is
        // visible.
        connectAdapterToViews()
    }

    private fun sendVotes(sendCode: Boolean = false) {
        // Only start a new request when none is running
        if (voteRequest == null || voteRequest?.state == BaseRequest.State.DONE) {
            setLoading(true)

            // The three ids go in slot order, so the first row's artist is the first choice.
            voteRequest = FestivalVoteNowRequest(RequestManager.getInstance(),
                    festival,
                    if (sendCode) view.codeEditText.text.toString() else null,
                    selectedArtistsIds[0],
                    selectedArtistsIds[1],
                    selectedArtistsIds[2])

            voteRequest?.setCallback(object : FestivalVoteNowRequest.Callback {
                override fun onSuccess() {
                    setLoading(false)

                    // The hasVoted write runs in its own transaction; on any exception an open
                    // transaction is cancelled, and the screen still moves on to the results.
                    try {
                        realm.beginTransaction()
                        realm.obtainFestivalSettings(festival.id).hasVoted = true
                        realm.commitTransaction()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        realm.cancelIfTransaction()
                    }

                    navigator.replaceCurrentScreen(FestivalVoteResultsScreen(festival))
                }

                // The request supplies the string resource ids for the error dialog's title and
                // message.
                override fun onFailure(titleId: Int, textId: Int) {
                    setLoading(false)

                    if (view.isAttachedToWindow) {
                        val screenActivity: Context? = activity
                        if ((screenActivity as? Activity)?.isFinishing != true) {
                            val builder = AlertDialog.Builder(screenActivity!!)
                            builder.setCancelable(true)
                            builder.setTitle(titleId)
                            builder.setMessage(textId)
                            builder.setPositiveButton(builder.context.getString(R.string.ok)) { _, _ -> }
                            builder.show()
                        }
                    }
                }
            })

            voteRequest?.enqueue()
        }
    }

    /**
     * Keeps the left, top and right system insets but zeroes the bottom one; for example, insets
     * of 0, 24, 0, 48 become 0, 24, 0, 0.
     */
    override fun onWindowInsetsChanged(windowInsets: WindowInsets): WindowInsets {
        return super.onWindowInsetsChanged(windowInsets)
                .replaceSystemWindowInsets(
                        windowInsets.systemWindowInsetLeft,
                        windowInsets.systemWindowInsetTop,
                        windowInsets.systemWindowInsetRight,
                        0
                )
    }

    override fun onStart() {
        super.onStart()

        // Refreshes the code field's visibility each time the screen starts, from the festival's
        // current enableVoteCode value.
        updateFestivalVoteViews()
    }

    private fun connectAdapterToViews() {
        updateFestivalVoteViews()
    }

    override fun onDestroy() {
        super.onDestroy()

        view.backgroundImageView.festival = null

        // Any running vote request is cancelled before the screen's Realm is closed, which happens
        // last.
        voteRequest?.cancelRequest()

        realm.close()
    }

    private fun updateFestivalVoteViews() {
        // The code field is shown only when the festival enables vote codes, and it is removed
        // from the layout otherwise.
        view.codeEditText.visibility = if (festival.enableVoteCode) View.VISIBLE else View.GONE
    }

    /**
     * Called through setLoading, which only calls it when the loading state changes to true.
     */
    fun showLoader() {
        view.progressWheel.spin()
        view.progressWheel.visibility = View.VISIBLE
    }

    fun hideLoader() {
        view.progressWheel.stopSpinning()
        view.progressWheel.visibility = View.GONE
    }
}
