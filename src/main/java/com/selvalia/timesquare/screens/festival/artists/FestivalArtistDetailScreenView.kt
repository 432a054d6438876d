/*
 * Builds the artist detail layout in code with Anko. It stacks a festival background, a dark
 * overlay and a scrolling column of header, gigs, text, links and members. The toolbar, a top
 * gradient and an optional bottom button are layered over that column. Every part is exposed as a
 * lateinit field set during init, and most start GONE so the owning screen reveals only what it
 * has content for. The scroll area stays above the bottom button through a RelativeLayout rule
 * that depends on the button's id, and updateStatusBarView pushes the toolbar down and grows the
 * gradient by the top inset.
 */
package com.selvalia.timesquare.screens.festival.artists

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.view.WindowInsets
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.AspectRatioFrameLayout
import com.selvalia.timesquare.customviews.AspectRatioImageView
import com.selvalia.timesquare.customviews.BorderDrawable
import com.selvalia.timesquare.customviews.ProgressWheel
import com.selvalia.timesquare.customviews.flexibledivider.HorizontalDividerItemDecoration
import com.selvalia.timesquare.extensions.festivalBackgroundImageView
import com.selvalia.timesquare.extensions.festivalPartnersLayout
import com.selvalia.timesquare.extensions.lparamsFrameLayout
import com.selvalia.timesquare.extensions.lparamsLinearLayout
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.extensions.progressWheel
import com.selvalia.timesquare.screens.base.BaseScreenView
import com.selvalia.timesquare.screens.festival.general.FestivalAppToolbar
import com.selvalia.timesquare.screens.festival.general.FestivalBackgroundImageView
import com.selvalia.timesquare.screens.festival.general.FestivalPartnersLayout

import nl.selvalia.selvalia_extensions.drawable
import nl.selvalia.selvalia_extensions.font

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.horizontalScrollView
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.linkTextColor
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * A festival artist: header image (play button, partner logos), the gigs (or the "favorite the
 * artist" bar while it has none), title, categories, bio, links and artist members; a button to
 * the festival at the bottom when opened from outside it.
 */
class FestivalArtistDetailScreenView(context: Context) : BaseScreenView(context) {

	/**
	 * Draws behind the whole screen; the darkening overlay below is layered on top of it.
	 */
	lateinit var backgroundImageView: FestivalBackgroundImageView
	lateinit var headerImageView: ImageView
	lateinit var playImageView: ImageView
	lateinit var partnersLayout: FestivalPartnersLayout
	lateinit var gigView: FestivalGigViewHolder.FestivalGigViewHolderView
	lateinit var gigRecyclerView: RecyclerView
	lateinit var titleTextView: TextView
	lateinit var categoriesContainer: LinearLayout
	lateinit var categoriesTextView: TextView
	lateinit var textTextView: TextView
	lateinit var linksScrollView: HorizontalScrollView
	lateinit var linksLinearLayout: LinearLayout
	lateinit var artistMembersRecyclerView: RecyclerView
	lateinit var linkButtonTextView: TextView
	lateinit var progressWheel: ProgressWheel
	lateinit var gradientView: View

	init {
		// AnkoContext.create without an owner builds a detached tree, which setupView receives at
		// the end of init.
		val ankoContext = AnkoContext.create(context)
		with(ankoContext) {
			frameLayout {
				backgroundImageView = festivalBackgroundImageView().lparams(matchParent, matchParent)

				relativeLayout {
					// A translucent black layer between the background image and all of the
					// content.
					backgroundColorResource = R.color.black_transparent_light

					scrollView {
						verticalLayout {
							// The header frame and the image inside it share the same 0.65 ratio
							// settings. Both are given a layout height of 0, which leaves their
							// height to those settings.
							ankoView({ AspectRatioFrameLayout(it) }, theme = 0) {
								aspectRatio = 0.65f
								isAspectRatioEnabled = true
								dominantMeasurement = 0

								headerImageView = ankoView({ AspectRatioImageView(it) }, theme = 0) {
									imageResource = R.drawable.placeholder_image
									scaleType = ImageView.ScaleType.CENTER_CROP
									aspectRatio = 0.65f
									isAspectRatioEnabled = true
									dominantMeasurement = 0
								}.lparamsFrameLayout(matchParent, dip(0))

								// Hidden at first, and centered over the header as a 65 dp square.
								playImageView = imageView {
									imageResource = R.drawable.play_round_btn
									visibility = View.GONE
								}.lparamsFrameLayout(dip(65), dip(65), Gravity.CENTER)

								// Partner logos are pinned to the bottom edge of the header image.
								partnersLayout = festivalPartnersLayout(true, 2) {
									padding = dip(8)
								}.lparamsFrameLayout(matchParent, wrapContent, Gravity.BOTTOM)
							}.lparamsLinearLayout(matchParent, dip(0))

							gigView = ankoView({ FestivalGigViewHolder.FestivalGigViewHolderView(it) }, theme = 0) {
								visibility = View.GONE
							}

							gigRecyclerView = recyclerView {
								// Nested scrolling is turned off so this wrap-content list lays
								// out all of its rows inside the ScrollView. It then scrolls with
								// the page instead of on its own.
								isNestedScrollingEnabled = false
								layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
								// A transparent 1 dp divider, which simply leaves a 1 dp gap
								// between gigs.
								addItemDecoration(HorizontalDividerItemDecoration.Builder(context).color(Color.TRANSPARENT).size(dip(1)).build())
							}.lparams(matchParent, wrapContent)

							titleTextView = textView {
								textColor = Color.WHITE
								textSize = 24f
								typeface = context.font(R.font.montserrat_bold)
							}.lparams(matchParent, wrapContent) {
								horizontalMargin = dip(16)
								topMargin = dip(16)
							}

							// Hidden until there are categories to show.
							categoriesContainer = linearLayout {
								visibility = View.GONE
								categoriesTextView = textView {
									textSize = 15f
									textColor = Color.WHITE
								}.lparams(matchParent, wrapContent)
							}.lparams(matchParent, wrapContent) {
								horizontalMargin = dip(16)
								topMargin = dip(8)
							}

							textTextView = textView {
								linkTextColor = context.getColor(R.color.festivalYellow)
								// Adds 20 px of extra spacing to each line while keeping the line
								// height multiplier at 1.
								setLineSpacing(20f, 1f)
								textSize = 16f
								textColor = Color.WHITE
								// LinkMovementMethod lets links inside the text respond to taps,
								// and linkTextColor gives them the festival yellow.
								movementMethod = LinkMovementMethod.getInstance()
							}.lparams(matchParent, wrapContent) {
								margin = dip(16)
							}

							// Hidden at first. The horizontal scroll lets a row wider than the
							// screen move sideways.
							linksScrollView = horizontalScrollView {
								visibility = View.GONE
								linksLinearLayout = linearLayout {
									horizontalPadding = dip(8)
								}.lparams(matchParent, wrapContent)
							}.lparamsMargin(matchParent, wrapContent) {
								bottomMargin = dip(16)
							}

							artistMembersRecyclerView = recyclerView {
								visibility = View.GONE
								isNestedScrollingEnabled = false
								layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
								// Unlike the gig list, this divider keeps the builder's default
								// color.
								addItemDecoration(HorizontalDividerItemDecoration.Builder(context).size(dip(1)).build())
							}.lparams(matchParent, wrapContent)
						}.lparams(matchParent, wrapContent)
					}.layoutParams = RelativeLayout.LayoutParams(matchParent, matchParent).apply {
						// Keeps the scroll area above the bottom button so the button never covers
						// content. This rule depends on the id set on linkButtonTextView.
						addRule(RelativeLayout.ABOVE, R.id.link_button)
					}

					progressWheel = progressWheel {
						visibility = View.GONE
					}

					// Darkens the top, so the toolbar stays readable over the header image.
					gradientView = view {
						background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(Color.argb(127, 0, 0, 0), Color.argb(0, 0, 0, 0)))
					}.lparams(matchParent, wrapContent)

					// Added after the scroll area and the gradient, so it is layered above both of
					// them.
					ankoView({ FestivalAppToolbar(this@relativeLayout.context) }, theme = 0) {
						background = BorderDrawable().apply { borderAlpha = 76 }
					}

					linkButtonTextView = textView {
						// This id is the anchor for the scroll area's ABOVE rule.
						id = R.id.link_button
						text = context.getString(R.string.search_link_festival)
						textColor = Color.BLACK
						gravity = Gravity.CENTER
						visibility = View.GONE
						verticalPadding = dip(10)
						isAllCaps = true
						textSize = 22f
						backgroundDrawable = context.drawable(R.drawable.search_link_button_background)
						typeface = context.font(R.font.montserrat_bold)
					}.lparams(matchParent, wrapContent) {
						// Pinned to the bottom with 16 dp margins and 8 dp on top. margin sets all
						// four sides first, and topMargin then overrides the top.
						addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
						margin = dip(16)
						topMargin = dip(8)
					}
				}.lparams(matchParent, matchParent)
			}.lparamsMargin(matchParent, matchParent)
		}
		// The tree built above is handed to the base view. The status bar is then made translucent
		// and transparent so the background image shows through it.
		setupView(ankoContext.view)
		setStatusbarTranslucent(true)
		setStatusbarColor(Color.TRANSPARENT)
	}

	override fun updateStatusBarView(windowInsets: WindowInsets?) {
		super.updateStatusBarView(windowInsets)
		// The status bar is translucent: the toolbar moves below it and the gradient grows with it.
		toolbar?.lparamsMargin?.topMargin = windowInsets?.systemWindowInsetTop ?: 0
		toolbar?.requestLayout()
		// Example: at 3x density dip(60) is 180 px, so with a 72 px top inset the gradient becomes
		// 252 px tall.
		gradientView.lparamsMargin.height = dip(60) + (windowInsets?.systemWindowInsetTop ?: 0)
		gradientView.requestLayout()
	}
}
