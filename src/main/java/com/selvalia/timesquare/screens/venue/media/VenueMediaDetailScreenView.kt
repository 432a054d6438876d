/*
 * Builds the venue media detail in a frame whose later children draw over earlier ones. The order
 * is background image, scroll view with header, title, date and text, then progress wheel,
 * gradient and toolbar. The lateinit fields are assigned during that build. With the status bar
 * translucent, updateStatusBarView shifts the toolbar down by the top inset and stretches the
 * gradient over the status bar and toolbar.
 */
package com.selvalia.timesquare.screens.venue.media

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.view.WindowInsets
import android.widget.ImageView
import android.widget.TextView
import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.AspectRatioFrameLayout
import com.selvalia.timesquare.customviews.BorderDrawable
import com.selvalia.timesquare.customviews.ProgressWheel
import com.selvalia.timesquare.extensions.lparamsFrameLayout
import com.selvalia.timesquare.extensions.lparamsLinearLayout
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.extensions.progressWheel
import com.selvalia.timesquare.extensions.venueBackgroundImageView
import com.selvalia.timesquare.screens.base.BaseScreenView
import com.selvalia.timesquare.screens.venue.general.VenueBackgroundImageView
import nl.selvalia.selvalia_extensions.attrDimen
import nl.selvalia.selvalia_extensions.font
import org.jetbrains.anko.*
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.custom.ankoView

/**
 * The media detail of the venue app (text and text+image items), the twin of
 * ArtistMediaDetailScreenView: header image with a play button, title, date and HTML text over the
 * venue background, with a gradient and the toolbar on top.
 */
class VenueMediaDetailScreenView(context: Context) : BaseScreenView(context) {

	/**
	 * Assigned in init while the layout is built. The screen fills them with the media item.
	 */
	lateinit var backgroundImageView: VenueBackgroundImageView
	lateinit var headerImageView: ImageView
	lateinit var playImageView: ImageView
	lateinit var displayDateTextView: TextView
	lateinit var titleTextView: TextView
	lateinit var textTextView: TextView
	lateinit var progressWheel: ProgressWheel
	lateinit var imageAndVideoFrameLayout: AspectRatioFrameLayout
	lateinit var gradientView: View

	init {
		val ankoContext = AnkoContext.create(context)
		ankoContext.frameLayout {
			// Fills the whole frame behind the scrolling content.
			backgroundImageView = venueBackgroundImageView(R.drawable.default_background) {}.lparams(matchParent, matchParent)

			scrollView {
				// This colour covers the background image across the whole scroll view, not only
				// behind the content.
				backgroundColorResource = R.color.black_transparent_light

				verticalLayout {
					// theme = 0 applies no extra theme to the view. Its layout height is 0, so the
					// header's shown size depends on AspectRatioFrameLayout applying aspectRatio
					// 0.7 while aspectRatioEnabled is true.
					imageAndVideoFrameLayout = ankoView({ AspectRatioFrameLayout(it) }, theme = 0) {
						aspectRatio = 0.7f
						aspectRatioEnabled = true
						dominantMeasurement = 0

						headerImageView = imageView {
							imageResource = R.drawable.placeholder_image
							scaleType = ImageView.ScaleType.CENTER_CROP
						}.lparamsFrameLayout(matchParent, matchParent)

						// A 65dp button centred over the header image. It stays gone until
						// something makes it visible.
						playImageView = imageView {
							imageResource = R.drawable.play_round_btn
							visibility = View.GONE
						}.lparamsFrameLayout(dip(65), dip(65)) {
							gravity = Gravity.CENTER
						}
					}.lparamsLinearLayout(matchParent, dip(0))

					titleTextView = textView {
						typeface = context.font(R.font.montserrat_bold)
						textColor = Color.WHITE
						textSize = 21f
						setTypeface(typeface, Typeface.BOLD)
					}.lparamsMargin(matchParent, wrapContent) {
						horizontalMargin = dip(16)
						topMargin = dip(16)
					}

					displayDateTextView = textView {
						typeface = context.font(R.font.montserrat_semibold)
						textColorResource = R.color.venueYellow
						textSize = 13f
						// The date is kept to a single line.
						maxLines = 1
					}.lparams(matchParent, wrapContent) {
						horizontalMargin = dip(16)
						topMargin = dip(8)
					}

					textTextView = textView {
						linkTextColor = context.getColor(R.color.venueYellow)
						// Adds 20 pixels of extra spacing between lines and keeps the line height
						// multiplier at 1.
						setLineSpacing(20f, 1f)
						textSize = 16f
						textColor = Color.WHITE
						// Makes links in the text respond to taps. They are drawn in the venue
						// yellow from linkTextColor.
						movementMethod = LinkMovementMethod.getInstance()
					}.lparamsMargin(matchParent, wrapContent) {
						margin = dip(16)
					}
				}.lparams(matchParent, matchParent)
			}.lparamsFrameLayout(matchParent, matchParent)

			// Placed after the scroll view, so it draws over the content. It starts hidden.
			progressWheel = progressWheel {
				visibility = View.GONE
			}

			// Its height is set from the insets in updateStatusBarView.
			gradientView = view {
				// Runs from black at alpha 127 of 255 at the top to fully transparent at the
				// bottom, darkening whatever lies under the status bar and toolbar.
				background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
						intArrayOf(Color.argb(127, 0, 0, 0), Color.argb(0, 0, 0, 0)))
			}.lparams(matchParent, wrapContent)

			// Added last so it draws over everything. It keeps the action bar height, and its top
			// margin is set in updateStatusBarView.
			toolbar {
				id = R.id.toolbar
				setTitleTextColor(this.context.getColor(R.color.text))
				background = BorderDrawable().apply {
					borderAlpha = 76
				}
			}.lparams(matchParent, context.attrDimen(R.attr.actionBarSize))
		}

		// The whole frame is handed to setupView only after every field is assigned.
		setupView(ankoContext.view)
		setStatusbarTranslucent(true)
		setStatusbarColor(Color.TRANSPARENT)
	}

	override fun updateStatusBarView(windowInsets: WindowInsets?) {
		super.updateStatusBarView(windowInsets)

		// The toolbar keeps its height and moves below the status bar by the inset.
		toolbar?.lparamsMargin?.topMargin = windowInsets?.systemWindowInsetTop ?: 0
		toolbar?.requestLayout()

		// Both terms are pixels. At density 2 with a 48px inset, dip(60) is 120px and the gradient
		// is 168px tall, covering the status bar and 60dp below it.
		gradientView.lparamsMargin.height = dip(60) + (windowInsets?.systemWindowInsetTop ?: 0)
		gradientView.requestLayout()
	}
}
