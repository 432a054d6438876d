/*
 * Builds the playlist layout in code with Anko: a festival background and overlay behind a column
 * holding the toolbar, the audio player view, a 1dp white line at 30 % opacity, and the track
 * list. The screen fills audioPlayerView and trackRecyclerView, and updateStatusBarView keeps the
 * toolbar below the translucent status bar.
 */
package com.selvalia.timesquare.screens.festival.media

import android.content.Context
import android.graphics.Color
import android.view.WindowInsets
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.AudioPlayerView
import com.selvalia.timesquare.customviews.flexibledivider.HorizontalDividerItemDecoration
import com.selvalia.timesquare.extensions.festivalAppToolbar
import com.selvalia.timesquare.extensions.festivalBackgroundImageView
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.screens.base.BaseScreenView
import com.selvalia.timesquare.screens.festival.general.FestivalBackgroundImageView
import org.jetbrains.anko.UI
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view

class FestivalPlaylistScreenView(context: Context) : BaseScreenView(context) {

	lateinit var backgroundImageView: FestivalBackgroundImageView
	lateinit var audioPlayerView: AudioPlayerView
	lateinit var trackRecyclerView: RecyclerView

	init {
		setupView(context.UI {
			frameLayout {
				// The background comes first and the overlay next, so the column added last draws
				// above both.
				backgroundImageView = festivalBackgroundImageView {}.lparams(width = matchParent, height = matchParent)
				view {
					backgroundColorResource = R.color.festival_background_overlay
				}.lparams(width = matchParent, height = matchParent)

				verticalLayout {
					festivalAppToolbar()
					// Theme 0 leaves the player view's context unwrapped.
					audioPlayerView = ankoView({ AudioPlayerView(context) }, theme = 0) {}
					view {
						backgroundColor = Color.WHITE
						alpha = .3f
					}.lparams(width = matchParent, height = dip(1))
					trackRecyclerView = recyclerView {
						layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
						// 1dp dividers between rows. showLastDivider is not called, so unlike the
						// recommendations list no line follows the last track.
						addItemDecoration(HorizontalDividerItemDecoration.Builder(context).size(dip(1)).build())
					}.lparams(matchParent, matchParent)
				}
			}.lparamsMargin(width = matchParent, height = matchParent)
		}.view)

		setStatusbarTranslucent(true)
		setStatusbarColor(Color.TRANSPARENT)
	}

	override fun updateStatusBarView(windowInsets: WindowInsets?) {
		super.updateStatusBarView(windowInsets)
		// The top margin equals the status bar inset; null insets give 0.
		toolbar?.lparamsMargin?.topMargin = windowInsets?.systemWindowInsetTop ?: 0
		toolbar?.requestLayout()
	}
}
