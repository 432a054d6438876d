/*
 * Builds the festival info detail screen in code. Every lateinit field is assigned while init
 * builds the tree, so the fields can be used as soon as the view is constructed. The screen's
 * text, images and visibility are left for a caller to fill in. The status bar is made
 * translucent, so content runs under it. updateStatusBarView then pushes the toolbar below the
 * inset and stretches the top gradient over it.
 */
package com.selvalia.timesquare.screens.festival.info

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.github.chrisbanes.photoview.PhotoView
import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.AspectRatioFrameLayout
import com.selvalia.timesquare.customviews.AspectRatioImageView
import com.selvalia.timesquare.customviews.BorderDrawable
import com.selvalia.timesquare.customviews.ProgressWheel
import com.selvalia.timesquare.customviews.TSImageButton
import com.selvalia.timesquare.extensions.lparamsFrameLayout
import com.selvalia.timesquare.extensions.lparamsLinearLayout
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.extensions.progressWheel
import com.selvalia.timesquare.extensions.festivalBackgroundImageView
import com.selvalia.timesquare.screens.base.BaseScreenView
import com.selvalia.timesquare.screens.festival.general.FestivalAppToolbar
import com.selvalia.timesquare.screens.festival.general.FestivalBackgroundImageView

import nl.selvalia.selvalia_extensions.font
import nl.selvalia.selvalia_extensions.string

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.linkTextColor
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * Twin of VenueInfoDetailScreenView, over the festival background. Screen built in code with Anko. The root frame stacks its children in the order they are added,
 * each drawing over the ones before: background, scrolling content, fullscreen photo, progress
 * wheel, gradient, then toolbar.
 */
class FestivalInfoDetailScreenView(context: Context): BaseScreenView(context) {

	lateinit var backgroundImageView: FestivalBackgroundImageView
	lateinit var gradientView: View
	lateinit var progressWheel: ProgressWheel
	lateinit var fullscreenPhotoView: PhotoView
	lateinit var imageAndVideoFrameLayout: AspectRatioFrameLayout
	lateinit var headerImageView: ImageView
	lateinit var playImageView: ImageView

	/**
	 * The location bar starts hidden (GONE); a caller must make it visible for it to take up
	 * space.
	 */
	lateinit var locationInformationLinearLayout: LinearLayout
	lateinit var locationTitleTextView: TextView
	lateinit var locationFestivalTitleTextView: TextView
	lateinit var routeTSImageButton: TSImageButton

	lateinit var titleTextView: TextView
	lateinit var textTextView: TextView

	init {
		val ankoContext = AnkoContext.create(context)
		ankoContext.apply {

			frameLayout {

				backgroundImageView = festivalBackgroundImageView().lparams(matchParent, matchParent)
				scrollView {
					backgroundColorResource = R.color.black_transparent_light
					verticalLayout {

						// This frame and the header image inside it both get a height of 0 in
						// their layout params and the same ratio settings. Their final size is
						// therefore left to the aspect-ratio logic of AspectRatioFrameLayout and
						// AspectRatioImageView.
						imageAndVideoFrameLayout = ankoView({ AspectRatioFrameLayout(it) }, theme = 0) {
							aspectRatio = 0.65f
							aspectRatioEnabled = true
							dominantMeasurement = 0
							headerImageView = ankoView({ AspectRatioImageView(it) }, theme = 0) {
								imageResource = R.drawable.placeholder_image
								scaleType = ImageView.ScaleType.CENTER_CROP
								aspectRatio = 0.65f
								aspectRatioEnabled = true
								dominantMeasurement = 0
							}.lparamsFrameLayout(matchParent, dip(0))

							// The play button starts hidden and sits centred over the header image
							// at 65 dp square. A caller must set it visible.
							playImageView = imageView {
								imageResource = R.drawable.play_round_btn
								visibility = View.GONE
							}.lparamsFrameLayout(dip(65), dip(65)) {
								gravity = Gravity.CENTER
							}

						}.lparamsLinearLayout(matchParent, dip(0))

						locationInformationLinearLayout = linearLayout {
							gravity = Gravity.CENTER_VERTICAL
							backgroundColorResource = R.color.white_transparent
							visibility = View.GONE

							// A width of 0 with weight 1 gives this text block all the width the
							// route button leaves free.
							verticalLayout {
								horizontalPadding = dip(16)
								verticalPadding = dip(4)
								gravity = Gravity.CENTER_VERTICAL

								locationFestivalTitleTextView = textView {
									textColor = Color.WHITE
									maxLines = 1
									compoundDrawablePadding = dip(4)
									gravity = Gravity.CENTER_VERTICAL
									textSize = 16f
								}.lparamsMargin(matchParent, wrapContent) {
									bottomMargin = dip(4)
								}

								locationTitleTextView = textView {
									compoundDrawablePadding = dip(4)
								}.lparams(matchParent, wrapContent)

							}.lparamsLinearLayout(dip(0), wrapContent, 1f)

							val buttonText = context.string(R.string.venue_location_route_btn)
							// The icon is loaded with !!, so a missing ic_location drawable throws
							// while the view is built.
							routeTSImageButton = ankoView({
								TSImageButton(
									it, title = buttonText, icon = this.context.getDrawable(R.drawable.ic_location)!!
								)
							}, theme = 0) {
								backgroundColorResource = R.color.route_background
							}.lparamsMargin(wrapContent, matchParent) {
								// The 1 dp left margin leaves a strip of the bar's own background
								// between the text block and the button.
								leftMargin = dip(1)
							}
						}.lparams(matchParent, dimen(R.dimen.info_bar_height))

						titleTextView = textView {
							textColor = Color.WHITE
							textSize = 21f
							typeface = context.font(R.font.montserrat_bold)
						}.lparamsMargin(matchParent, wrapContent) { horizontalMargin = dip(16); topMargin = dip(16) }

						textTextView = textView {
							linkTextColor = context.getColor(R.color.festivalYellow)
							textSize = 16f
							// The 20 is extra spacing in pixels added to each line, with the
							// multiplier left at 1.
							setLineSpacing(20f, 1f)
							textColor = Color.WHITE
							// LinkMovementMethod makes links in the HTML text respond to taps.
							movementMethod = LinkMovementMethod.getInstance();
						}.lparamsMargin(matchParent, wrapContent) { margin = dip(16) }

					}.lparams(matchParent, matchParent)
				}.lparamsFrameLayout(matchParent, matchParent)

				// The photo view is added after the scroll view, so a zoomable photo can cover the
				// whole content.
				fullscreenPhotoView = photoView {
					scaleType = ImageView.ScaleType.CENTER_CROP
				}.lparams(matchParent, matchParent)

				progressWheel = progressWheel { visibility = View.GONE }

				// The gradient runs from black at alpha 127 (about half opaque) at the top to
				// fully clear. Its wrapContent height is replaced in updateStatusBarView.
				gradientView = view {
					background = GradientDrawable(
						GradientDrawable.Orientation.TOP_BOTTOM,
						intArrayOf(Color.argb(127, 0, 0, 0), Color.argb(0, 0, 0, 0))
					)
				}.lparams(matchParent, wrapContent)

				// The toolbar is added last so it draws over everything else. It is not stored in
				// a field; it carries the id R.id.toolbar set in FestivalAppToolbar.
				ankoView({ FestivalAppToolbar(this@frameLayout.context) }, theme = 0) {
					background = BorderDrawable().apply {
						borderAlpha = 76
					}
				}
			}.lparamsMargin(matchParent, matchParent)
		}

		// The built root is handed over before the status bar is made translucent and transparent.
		// From then on, content draws under the status bar, so insets must be applied.
		setupView(ankoContext.view)
		setStatusbarTranslucent(true)
		setStatusbarColor(Color.TRANSPARENT)
	}

	// Builds a PhotoView in the Anko manner and adds it to this group
	fun ViewGroup.photoView(init: PhotoView.() -> Unit = {}): PhotoView {
		// Theme 0 adds no theme wrapper, matching the other ankoView calls in this view.
		val view = PhotoView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0))
		view.init()
		AnkoInternals.addView(this, view)
		return view
	}

	override fun updateStatusBarView(windowInsets: WindowInsets?) {
		super.updateStatusBarView(windowInsets)

		// The toolbar's top margin equals the status bar inset, so the toolbar sits just below the
		// status bar. With null insets the margin falls back to 0.
		toolbar?.lparamsMargin?.topMargin = windowInsets?.systemWindowInsetTop ?: 0
		toolbar?.requestLayout()

		// The gradient covers the toolbar area plus the inset. For example, at density 3 with a 72
		// px inset it becomes 180 + 72 = 252 px tall.
		gradientView.lparamsMargin.height = dip(60) + (windowInsets?.systemWindowInsetTop ?: 0)
		gradientView.requestLayout()
	}
}
